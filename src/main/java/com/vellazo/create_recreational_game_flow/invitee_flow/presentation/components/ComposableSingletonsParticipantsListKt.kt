/*
 * Supplies two sample composable lambdas that render ParticipantsList with the same viewer id
 * "fds" and the same cap of five users. They differ only in the size of the member list, so
 * together they cover a list that exactly fills the cap and one that overflows it. Each lambda is
 * stored as a val on an object, so it is built once and the same instance is reused wherever it is
 * referenced.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components

import androidx.compose.runtime.Composable
import com.vellazo.LucraUser

// Sample content used to preview ParticipantsList.
internal object ComposableSingletonsParticipantsListKt {

    /**
     * Passes exactly five members, each with a profile image, so the member count equals
     * visibleCount = 5 with nothing beyond the cap. The currentUserId "fds" matches none of the
     * member ids "1" to "5".
     */
    internal val participantsFillingTheCap: @Composable () -> Unit = {
        ParticipantsList(
            currentUserId = "fds",
            participants = listOf(
                LucraUser(
                    id = "1",
                    name = "Alex P.",
                    profile_image_url = "https://example.com/avatar1.jpg"
                ),
                LucraUser(
                    id = "2",
                    name = "Chris B.",
                    profile_image_url = "https://example.com/avatar2.jpg"
                ),
                LucraUser(
                    id = "3",
                    name = "Taylor K.",
                    profile_image_url = "https://example.com/avatar3.jpg"
                ),
                LucraUser(
                    id = "4",
                    name = "Morgan S.",
                    profile_image_url = "https://example.com/avatar4.jpg"
                ),
                LucraUser(
                    id = "5",
                    name = "Casey W.",
                    profile_image_url = "https://example.com/avatar5.jpg"
                )
            ),
            visibleCount = 5,
        )
    }

    /**
     * Passes nine members against a cap of five, so this sample exercises ParticipantsList when
     * participants exceed visibleCount by four. Members 6 to 9 omit profile_image_url and take
     * whatever default LucraUser declares for it, so the list mixes users with and without images.
     */
    internal val participantsBeyondTheCap: @Composable () -> Unit = {
        ParticipantsList(
            currentUserId = "fds",
            participants = listOf(
                LucraUser(
                    id = "1",
                    name = "Alex P.",
                    profile_image_url = "https://example.com/avatar1.jpg"
                ),
                LucraUser(
                    id = "2",
                    name = "Chris B.",
                    profile_image_url = "https://example.com/avatar2.jpg"
                ),
                LucraUser(
                    id = "3",
                    name = "Taylor K.",
                    profile_image_url = "https://example.com/avatar3.jpg"
                ),
                LucraUser(
                    id = "4",
                    name = "Morgan S.",
                    profile_image_url = "https://example.com/avatar4.jpg"
                ),
                LucraUser(
                    id = "5",
                    name = "Casey W.",
                    profile_image_url = "https://example.com/avatar5.jpg"
                ),
                LucraUser(id = "6", name = "User 6"),
                LucraUser(id = "7", name = "User 7"),
                LucraUser(id = "8", name = "User 8"),
                LucraUser(id = "9", name = "User 9")
            ),
            visibleCount = 5,
        )
    }
}

/*
 * Holds two fixed message composables, each drawing one centred, full-width line of medium body
 * text inside an AnimatedVisibilityScope so it can be shown through an animated visibility block.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.vellazo.core.designsystem.theme.BodyFont
import com.vellazo.core.designsystem.theme.electric_Green
import com.vellazo.core.designsystem.theme.error_Main
import com.vellazo.core.designsystem.theme.medium

internal object ComposableSingletonsCreateRecreationalGameRouteKt {

    /**
     * Confirmation text in electric_Green. As a val of an object, this lambda is built once and
     * reused.
     */
    internal val inviteLinkCopiedMessage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Invite link copied to clipboard!",
            style = BodyFont().medium(),
            color = electric_Green,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }

    /**
     * Same layout as the copied-link message; only the text and the error_Main colour differ.
     */
    internal val insufficientFundsMessage: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "You have insufficient funds",
            style = BodyFont().medium(),
            color = error_Main,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

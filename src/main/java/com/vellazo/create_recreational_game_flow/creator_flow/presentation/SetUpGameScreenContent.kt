/*
 * Renders the set-up step of creating a recreational game. It shows a centered game name and
 * format subtitle, an optional stake toggle, a format toggle, how-to-win and payout rows, and two
 * info dialogs. The composable does not hold the selections itself: gameFormat and atStakeFormat
 * come in from the caller, and toggle changes go back out through the callbacks, so the screen
 * changes only when the caller passes new values. The only local state is two dialog-visibility
 * flags, set by the rows' trailing-icon taps and cleared by each dialog's dismiss request. The two
 * private toggles share the size constants and differ only in the options they map.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.vellazo.core.designsystem.component.ToggleButton
import com.vellazo.core.designsystem.component.dialog.PayoutInfoDialog
import com.vellazo.core.designsystem.component.dividers.LucraHorizontalDivider
import com.vellazo.core.designsystem.component.lists.InformationRow
import com.vellazo.core.designsystem.theme.H2Font
import com.vellazo.core.designsystem.theme.H4Font
import com.vellazo.core.designsystem.theme.BodyFont
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.medium
import com.vellazo.core.designsystem.theme.normal
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor
import com.vellazo.create_recreational_game_flow.common.state.AtStakeFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat.Companion.toPayoutInfoFormat
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.components.HowToWinInfoDialog
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameScreenState
import com.vellazo.create_recreational_game_flow.creator_flow.state.ScreenSubState

/**
 * Both toggles use these values, so they share the same 220 by 44 dp footprint and line up in
 * their rows.
 */
private val toggleWidth: Dp = 220.dp
private val toggleHeight: Dp = 44.dp

@Composable
fun SetUpGameScreenContent(
    gameFormat: GameFormat,
    atStakeFormat: AtStakeFormat,
    state: ScreenSubState.SetUpGame,
    onGameFormatSelected: (GameFormat) -> Unit = {},
    onAtStakeFormatSelected: (AtStakeFormat) -> Unit = {}
) {
    // Both flags are held with remember, so they survive recomposition but reset when this
    // composable leaves composition. Both start false, so no dialog shows on first draw.
    var showPayOutInfoDialog by remember { mutableStateOf(false) }
    var showHowToWinInfoDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(16.dp))

        Text(
            text = state.gameName,
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundColor(),
            textAlign = TextAlign.Center,
            style = H2Font().medium()
        )
        Text(
            text = gameFormat.displayName,
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundVariantColor(),
            textAlign = TextAlign.Center,
            style = H4Font().medium()
        )

        Spacer(Modifier.height(24.dp))

        // The stake row and its divider are drawn only when free-to-play is enabled. Even when the
        // row is hidden, the atStakeFormat passed in still decides which payout row is shown
        // below.
        if (state.freeToPlayEnabled) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "At Stake",
                    color = onBackgroundColor(),
                    style = BodyFont().medium()
                )
                // The weighted spacer takes all leftover width, which pushes the toggle against
                // the row's right edge.
                Spacer(Modifier.weight(1f))
                AtStakeToggle(
                    atStakeFormat = atStakeFormat,
                    onFormatSelected = onAtStakeFormatSelected,
                )
            }

            LucraHorizontalDivider(Modifier.padding(vertical = 16.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Format",
                color = onBackgroundColor(),
                style = BodyFont().medium()
            )
            Spacer(Modifier.weight(1f))
            FormatToggle(
                selectedFormat = gameFormat,
                onFormatSelected = onGameFormatSelected,
            )
        }

        LucraHorizontalDivider(Modifier.padding(vertical = 16.dp))

        // Tapping the trailing icon only flips the local flag. The dialog itself is emitted after
        // the Column, further down.
        InformationRow(
            leftText = "How to win",
            rightText = state.howToWin,
            showInfoIcon = true,
            infoTapOnClick = { showHowToWinInfoDialog = true },
        )

        LucraHorizontalDivider(Modifier.padding(vertical = 16.dp))

        // Both branches show the same payout text, built by state.payoutDescription from the
        // current game and stake formats. Only the Cash branch adds the trailing icon that opens
        // the payout dialog, so with Reward there is no way to open it.
        when (atStakeFormat) {
            AtStakeFormat.Cash -> {
                InformationRow(
                    leftText = "Payout",
                    rightText = state.payoutDescription(
                        gameFormat = gameFormat,
                        atStakeFormat = atStakeFormat
                    ),
                    showInfoIcon = true,
                    infoTapOnClick = { showPayOutInfoDialog = true },
                )
            }
            AtStakeFormat.Reward ->{
                InformationRow(
                    leftText = "Payout",
                    rightText = state.payoutDescription(
                        gameFormat = gameFormat,
                        atStakeFormat = atStakeFormat
                    ),
                )
            }
        }
    }

    // The dialogs are placed outside the Column, so they are not laid out as column children. Each
    // one resets its own flag on dismiss, which removes it on the next recomposition.
    if (showPayOutInfoDialog) {
        // The dialog content is derived from gameFormat through toPayoutInfoFormat, so it reflects
        // whatever format is current while the dialog is open.
        PayoutInfoDialog(
            format = gameFormat.toPayoutInfoFormat(),
            onDismissRequest = { showPayOutInfoDialog = false },
        )
    }
    if (showHowToWinInfoDialog) {
        // The dialog's title and message both come from the SetUpGame sub-state, and the title is
        // the same text the how-to-win row shows.
        HowToWinInfoDialog(
            title = state.howToWin,
            description = state.howToWinDescription,
            onDismiss = { showHowToWinInfoDialog = false },
        )
    }
}

/**
 * A two-option toggle for the stake, with Cash labelled on the left and Reward on the right. The
 * left side is shown as selected exactly when atStakeFormat is Cash. The boolean that ToggleButton
 * reports is turned into an AtStakeFormat and handed to onFormatSelected. Nothing is stored here,
 * so the thumb moves only when the caller passes a new atStakeFormat back in.
 */
@Composable
private fun AtStakeToggle(
    atStakeFormat: AtStakeFormat,
    onFormatSelected: (AtStakeFormat) -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    val thumbShape = RoundedCornerShape(9.dp)
    val selectedTextStyle = BodySmallFont().normal()

    ToggleButton(
        leftOptionText = AtStakeFormat.Cash.displayName,
        rightOptionText = AtStakeFormat.Reward.displayName,
        width = toggleWidth,
        height = toggleHeight,
        shape = shape,
        thumbShape = thumbShape,
        isLeftSelected = atStakeFormat == AtStakeFormat.Cash,
        backgroundColor = onBackgroundVariantColor(),
        thumbColor = onBackgroundColor(),
        selectedTextStyle = selectedTextStyle,
        onSelectionChanged = { isLeftSelected ->
            val format = if (isLeftSelected) AtStakeFormat.Cash else AtStakeFormat.Reward
            onFormatSelected(format)
        },
    )
}

/**
 * The same toggle layout as AtStakeToggle, but for the game format, with FreeForAll on the left
 * and TeamVTeam on the right. The left side is selected exactly when selectedFormat is FreeForAll.
 * The reported boolean is mapped to a GameFormat and passed up, and what is displayed depends
 * entirely on the selectedFormat supplied by the caller.
 */
@Composable
private fun FormatToggle(
    selectedFormat: GameFormat,
    onFormatSelected: (GameFormat) -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    val thumbShape = RoundedCornerShape(9.dp)
    val selectedTextStyle = BodySmallFont().normal()

    ToggleButton(
        leftOptionText = GameFormat.FreeForAll.displayName,
        rightOptionText = GameFormat.TeamVTeam.displayName,
        width = toggleWidth,
        height = toggleHeight,
        shape = shape,
        thumbShape = thumbShape,
        isLeftSelected = selectedFormat == GameFormat.FreeForAll,
        backgroundColor = onBackgroundVariantColor(),
        thumbColor = onBackgroundColor(),
        selectedTextStyle = selectedTextStyle,
        onSelectionChanged = { isLeftSelected ->
            val format = if (isLeftSelected) GameFormat.FreeForAll else GameFormat.TeamVTeam
            onFormatSelected(format)
        },
    )
}

/**
 * The preview builds a CreateRecreationalGameScreenState with a SetUpGame sub-state and
 * free-to-play turned on, so the stake row appears. The gameFormat and atStakeFormat it shows come
 * from that state's own values.
 */
@Preview
@Composable
private fun PreviewSetUpGameScreenContent() {
    val state = remember {
        mutableStateOf(
            CreateRecreationalGameScreenState(
                screenSubState = ScreenSubState.SetUpGame(
                    gameName = "Tennis",
                    howToWinDescription = "How to win description",
                    howToWin = "Lowest score team wins",
                    payoutDescription = "Win your buy in",
                    freeToPlayEnabled = true,
                )
            )
        )
    }
    // The cast holds because screenSubState was just built as SetUpGame. Only onGameFormatSelected
    // writes back to the state through copy, so the format toggle updates in the preview, while
    // onAtStakeFormatSelected keeps its empty default.
    SetUpGameScreenContent(
        gameFormat = state.value.gameFormat,
        atStakeFormat = state.value.atStakeFormat,
        state = state.value.screenSubState as ScreenSubState.SetUpGame,
        onGameFormatSelected = {
            state.value = state.value.copy(gameFormat = it)
        },
    )
}

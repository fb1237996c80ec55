/*
 * Renders the invitee's join-matchup screen: team selection at the top, then the stake, format,
 * how-to-win and payout rows, with two buttons at the bottom. Every displayed value is read from
 * the JoinMatchup sub-state. The only value taken from the outer screen state is whether the
 * invite can be accepted. User actions leave through the three callbacks, while dialog visibility
 * is kept in local remembered flags. Two info dialogs open from the row info icons, and a loading
 * dialog overlays everything while the sub-state reports it is joining.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.ScrollableMinScreenWrapper
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.component.button.SecondaryButton
import com.vellazo.core.designsystem.component.contests.card.SelectedRewardCard
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.component.dialog.PayoutInfoDialog
import com.vellazo.core.designsystem.component.dividers.LucraHorizontalDivider
import com.vellazo.core.designsystem.component.lists.InformationRow
import com.vellazo.core.designsystem.component.separator.RewardOnTheLine
import com.vellazo.core.designsystem.theme.backgroundDimColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat.Companion.toPayoutInfoFormat
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.components.HowToWinInfoDialog
import com.vellazo.create_recreational_game_flow.invitee_flow.state.JoinRecreationalGameScreenState
import com.vellazo.create_recreational_game_flow.invitee_flow.state.ScreenSubState
import com.vellazo.data.model.recreational_game.RewardAtStake

/**
 * joinTeamWithId is passed straight to TeamSelectionScreenContent, and onPrimaryClick and
 * onTertiaryClick are wired unchanged to the two buttons.
 */
@Composable
fun JoinMatchupScreenContent(
    state: JoinRecreationalGameScreenState,
    currentState: ScreenSubState.JoinMatchup,
    joinTeamWithId:(String) ->Unit,
    onPrimaryClick: () -> Unit,
    onTertiaryClick: () -> Unit
) {

    // These flags live in remember, so they survive recomposition but reset to false whenever this
    // composable leaves the composition.
    var showPayOutInfoDialog by remember { mutableStateOf(false) }
    var showHowToWinInfoDialog by remember { mutableStateOf(false) }

    // Loading is not local state; it is re-read from the sub-state on each recomposition, so only
    // the caller can show or hide the loading dialog.
    val showLoading = currentState.joining

    // The wrapper supplies minHeight, and the column uses it as its minimum height. With
    // SpaceBetween, the details and buttons sit at the bottom when the content is shorter than the
    // screen, and the content scrolls when it is taller.
    ScrollableMinScreenWrapper(backgroundColor = backgroundDimColor(), mContent ={ minHeight->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minHeight)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween
            ) {
            TeamSelectionScreenContent(currentState, joinTeamWithId, modifier = Modifier.fillMaxWidth())
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // A cash stake shows a buy-in row: the amount is formatted by
                // wholeNumberOrRoundTwoDecimalString and prefixed with a dollar sign. A tenant
                // reward shows a reward card instead. Because this when is a statement, any other
                // subtype renders nothing here.
                when (currentState.atStake) {
                    is RewardAtStake.Cash -> {
                        InformationRow(
                            leftText = "Buy in",
                            rightText = "$" + currentState.atStake.cash.wholeNumberOrRoundTwoDecimalString(),
                            rightTextColor = primaryColor()
                        )
                        LucraHorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
                    }

                    is RewardAtStake.TenantReward -> {
                        RewardOnTheLine(modifier = Modifier.padding(vertical = 26.dp))
                        // Null terms become an empty description, the quantity text is
                        // always empty, and the empty trailing lambda makes tapping the card do
                        // nothing. The card's height is capped at 90dp.
                        SelectedRewardCard(
                            title = currentState.atStake.reward.title,
                            quantityRedeemedString = "",
                            description = currentState.atStake.reward.terms ?: "",
                            image = currentState.atStake.reward.bannerIconUrl,
                            false,
                            modifier = Modifier
                                .padding(bottom = 26.dp)
                                .heightIn(max = 90.dp),
                            false,
                        ) {}
                    }
                }
                // Tapping the info icon on the Format row opens the same how-to-win dialog as the
                // row below it.
                InformationRow(
                    leftText = "Format",
                    rightText = currentState.gameFormat.displayName,
                    showInfoIcon = true,
                    infoTapOnClick = {
                        showHowToWinInfoDialog = true
                    }
                )
                LucraHorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
                InformationRow(
                    leftText = "How to win",
                    rightText = currentState.howToWin,
                    showInfoIcon = true,
                    infoTapOnClick = {
                        showHowToWinInfoDialog = true
                    }
                )
                LucraHorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
                // The payout text is computed by the sub-state from both the game format and the
                // stake, so it can differ between cash and reward stakes.
                InformationRow(
                    leftText = "Payout",
                    rightText = currentState.payoutDescription(gameFormat = currentState.gameFormat, atStake = currentState.atStake),
                    showInfoIcon = true,
                    infoTapOnClick = {
                        showPayOutInfoDialog = true
                    }
                )
                LucraHorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
                // Each button gets weight 1f, so the two split the row's width equally with a 16dp
                // gap between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    SecondaryButton(
                        modifier = Modifier.weight(1f),
                        text = currentState.tertiaryButtonText,
                        onClick = onTertiaryClick,
                    )

                    // This is the only place the outer state is used; the button stays disabled
                    // until canAcceptInvite is true.
                    PrimaryButton(
                        modifier = Modifier.weight(1f),
                        text = currentState.primaryButtonText,
                        enabled = state.canAcceptInvite,
                        onClick = onPrimaryClick,
                    )
                }

            }
        }
    })

    // The dialogs are declared after the wrapper, so they draw over the screen. Each dismiss
    // callback clears its own flag.
    if (showPayOutInfoDialog) {
        PayoutInfoDialog(
            currentState.gameFormat.toPayoutInfoFormat(),
            onDismissRequest = {
                showPayOutInfoDialog = false
            }
        )
    }

    if (showHowToWinInfoDialog) {
        HowToWinInfoDialog(
            title = currentState.howToWin,
            description = currentState.howToWinDescription,
            onDismiss = {
                showHowToWinInfoDialog = false
            }
        )
    }

    // The message is a when expression over GameFormat, so it must be exhaustive: adding a format
    // fails to compile until it gets a branch here.
    if(showLoading){
        LoadingDialog(
            message = when(currentState.gameFormat){
                GameFormat.FreeForAll -> "Accepting Matchup"
                GameFormat.TeamVTeam -> "Joining the team..."
            }
        )
    }
}

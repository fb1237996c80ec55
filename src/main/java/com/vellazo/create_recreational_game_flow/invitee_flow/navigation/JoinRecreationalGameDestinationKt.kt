/*
 * Registers the join-game screen in a navigation graph. The route's game_id query argument is
 * declared as a string, and the screen is drawn inside the gradient background. The caller's
 * navigation callbacks pass straight through to JoinRecreationalGameRoute, and none of them is
 * invoked here.
 */
@file:JvmName("JoinRecreationalGameDestinationKt")

package com.vellazo.create_recreational_game_flow.invitee_flow.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable

import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.component.LucraGradientBackground
import com.vellazo.create_recreational_game_flow.invitee_flow.presentation.JoinRecreationalGameRoute

fun NavGraphBuilder.addJoinRecreationalGameGraph(
    onBackClick: () -> Unit,
    navigateToMatchupDetail: (gameId: String) -> Unit,
    navigateToVerifyId: (procedure: VerificationProcedure?, shouldAdvanceInviteFlowOnComplete: Boolean) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
) {
    composable(
        route = JoinRecreationalGameDestination.route,
        arguments = listOf(
            navArgument(JoinRecreationalGameDestination.gameIdConst) {
                type = NavType.StringType
                // Because of this default, a route opened without game_id gives the screen an
                // empty string rather than a missing argument.
                defaultValue = ""
            }
        )
    ) {
        LucraGradientBackground {
            JoinRecreationalGameRoute(
                onBackClick = onBackClick,
                navigateToMatchupDetails = navigateToMatchupDetail,
                navigateToAddFunds = navigateToAddFunds,
                navigateToVerifyId = navigateToVerifyId,
                navigateToCollectDemographicInfo = navigateToCollectDemographicInfo,
            )
        }
    }
}

/*
 * Registers the creator screen in a navigation graph under the destination's route pattern. It
 * passes the caller's navigation callbacks unchanged to the screen composable, so the graph owner
 * decides where each exit leads.
 */
@file:JvmName("CreateRecreationalGameDestinationKt")

package com.vellazo.create_recreational_game_flow.creator_flow.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.vellazo.VerificationProcedure
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.CreateRecreationalGameRoute

fun NavGraphBuilder.addCreateRecreationalGameGraph(
    onBackClick: () -> Unit,
    navigateToMatchupDetail: (String) -> Unit,
    navigateToVerifyId: (VerificationProcedure, Boolean?) -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
    navigateToAddFunds: () -> Unit
) {
    composable(
        route = CreateRecreationalGameDestination.route,
        arguments = listOf(
            navArgument(CreateRecreationalGameDestination.gameIdConst) { type = NavType.StringType },
        )
    ) {
        // The parameter order differs from the builder's, but named arguments keep each callback
        // bound to its matching parameter.
        CreateRecreationalGameRoute(
            onBackClick = onBackClick,
            navigateToMatchupDetails = navigateToMatchupDetail,
            navigateToAddFunds = navigateToAddFunds,
            navigateToVerifyId = navigateToVerifyId,
            navigateToCollectDemographicInfo = navigateToCollectDemographicInfo
        )
    }
}

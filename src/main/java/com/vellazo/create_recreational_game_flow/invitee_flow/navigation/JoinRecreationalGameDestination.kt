/*
 * Declares the join-game screen's route, which carries the game id as a query argument.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.navigation

import com.vellazo.LucraNavigationDestination

object JoinRecreationalGameDestination : LucraNavigationDestination {
    const val gameIdConst = "game_id"
    override val route = "join_recreational_game_route?$gameIdConst={$gameIdConst}"
    override val destination = "join_recreational_game_destination"
    /**
     * The query key must match the one in route, or the argument will not parse.
     */
    fun createRoute(gameId: String) = "join_recreational_game_route?$gameIdConst=$gameId"
}

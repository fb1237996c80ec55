/*
 * Holds the route pattern for the creator screen and builds concrete routes that fill its two
 * query arguments.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.navigation

import com.vellazo.LucraNavigationDestination

data object CreateRecreationalGameDestination : LucraNavigationDestination {
    override val destination = "create_recreational_game_destination"

    const val locationIdConst = "location_id"
    const val gameIdConst = "game_id"
    override val route = "create_recreational_game_route?$locationIdConst={$locationIdConst}&$gameIdConst={$gameIdConst}"

    fun createRoute(gameId: String, locationId: String? = null): String {
        // A null locationId becomes an empty value, e.g. createRoute("g1") gives
        // "create_recreational_game_route?location_id=&game_id=g1".
        return "create_recreational_game_route?$locationIdConst=${locationId ?: ""}&$gameIdConst=$gameId"
    }
}

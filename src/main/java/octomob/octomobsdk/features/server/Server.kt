/*
 * Sends the chosen game server to the backend, with the stored token as the Authorization header.
 * The game learns the outcome through onServerChanged or onServerChangeError, on the main thread.
 */
package octomob.octomobsdk.features.server

import api.ApiClient
import utils.handleResult

import octomob.octomobsdk.OctoMob
import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.PrefSession

class Server {
    var callBack: OctoMob.OctoMobCallBack? = null

    /** Tells the backend the game server of the signed-in account. */
    fun changeServer(serverId: String) = ApiClient.execute("https://games.") { client ->
        client.changeServer(PrefGame.gameId(), PrefSession.token, mapOf("serverId" to serverId))
            .handleResult({ callBack?.onServerChanged(serverId) }, { callBack?.onServerChangeError(it) })
    }
}

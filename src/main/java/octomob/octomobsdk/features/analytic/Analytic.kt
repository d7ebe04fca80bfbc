/*
 * Sends a named event to the events backend, with its value as text and the stored account id,
 * which is 0 without a session. Results are only logged, so failures never reach the game.
 */
package octomob.octomobsdk.features.analytic

import android.util.Log

import api.ApiClient
import utils.handleResult

import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.PrefSession

class Analytic {
    /** Sends the event, with the signed-in account, to the backend. */
    fun pubEvent(name: String, value: Any) = ApiClient.execute("https://events.") { client ->
        val event = mapOf("accountId" to PrefSession.accountId().toString(), "name" to name, "value" to value.toString())
        client.event(PrefGame.gameId(), event)
            .handleResult({ Log.i(TAG, "Event $name sent") }, { Log.e(TAG, "Event $name: ${it.message}") })
    }

    companion object {
        private const val TAG = "OctoMob.Analytic"
    }
}

/*
 * Entry point for Java callers. init stores the application context first, because every
 * preference call needs it. It then saves the server key and game tag, sets up the support
 * library, and posts the request refresher to the main thread.
 */
package octomob.octomobsdk

import android.content.Context

import app.support.RequestRefresher
import zendesk.support.Support

import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.Store

object OctoMobHelper {
    /** Sets up the SDK for the game; the application calls it before any activity starts. */
    @JvmStatic
    fun init(context: Context, serverKey: String, gameTag: String) {
        Store.context = context.applicationContext
        Store.prefs.edit().putString("gameKey", serverKey).apply()
        PrefGame.gameTag = gameTag
        Support.INSTANCE.init(Store.context)
        getInstance().mainHandler.post(RequestRefresher.refreshTask)
    }

    @JvmStatic
    fun getInstance(): OctoMob = OctoMob.getInstance()
}

/*
 * The SDK's singleton. It holds one instance of each feature, the main-thread Handler that network
 * results are posted to, and the activity the game registered. register passes the game's callback
 * to auth, pay and server. Without a registered activity, showActionsMenu and pay return without
 * doing anything. unRegister clears the activity and the callbacks. Purchases complete only when
 * the activity forwards its results to activityResult.
 */
package octomob.octomobsdk

import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import app.format.Localizer
import app.login.LoginDialog
import app.support.SupportRequestCallback
import zendesk.support.Support

import octomob.octomobsdk.features.analytic.Analytic
import octomob.octomobsdk.features.auth.Auth
import octomob.octomobsdk.features.billing.Pay
import octomob.octomobsdk.features.billing.Transaction
import octomob.octomobsdk.features.server.Server
import octomob.octomobsdk.shared.PublishType
import octomob.octomobsdk.shared.Store

class OctoMob private constructor() {
    val auth = Auth()
    val pay = Pay()
    val analytic = Analytic()
    val server = Server()

    /**
     * handleResult posts every network result here, and init posts the support refresher here, so
     * game callbacks always run on the main thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** The registered activity: the SDK's dialogs and the store's screen open on it. */
    internal var activity: FragmentActivity? = null

    fun register(activity: FragmentActivity, callBack: OctoMobCallBack) {
        this.activity = activity
        auth.callBack = callBack
        pay.callBack = callBack
        server.callBack = callBack
    }

    fun unRegister() {
        activity = null
        auth.callBack = null
        pay.callBack = null
        server.callBack = null
    }

    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pay.onActivityResult(requestCode, resultCode, data)
    }

    fun setPublishType(type: PublishType) {
        // PrefGame.platform reads this back with valueOf.
        Store.prefs.edit().putString("platform", type.name).apply()
    }

    /** A list dialog on the registered activity: the account dialog and support. */
    fun showActionsMenu() {
        val activity = activity ?: return
        val items = arrayOf(Localizer.translate("Account"), Localizer.translate("Support"))
        AlertDialog.Builder(activity).setItems(items) { _, which ->
            when (which) {
                // Index 0 is the first item, Account; any other index opens Support.
                0 -> LoginDialog().show(activity.supportFragmentManager, "LoginDialog")
                else -> Support.INSTANCE.provider()?.requestProvider()
                    ?.getAllRequests(SupportRequestCallback(activity))
            }
        }.show()
    }

    interface OctoMobCallBack {
        fun onPayError(code: Int, error: Throwable)
        fun onPurchased(transactionId: String, transaction: Transaction)
        fun onUserLogOut()
        fun onUserAuthFailure(error: Throwable)
        fun onUserAuthSuccess(uid: Long, token: String)
        fun onLanguageChanged(language: String)
        fun onServerChanged(serverId: String)
        fun onServerChangeError(error: Throwable)
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so all callers get one instance.
         */
        private val sharedInstance by lazy { OctoMob() }

        fun getInstance(): OctoMob = sharedInstance
    }
}

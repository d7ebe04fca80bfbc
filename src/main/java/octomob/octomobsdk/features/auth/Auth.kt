/*
 * Runs the sign-ins that don't go through the dialog. A provider sign-in posts to the backend and
 * passes the result to LoginCallback or ErrorCallback with a null dialog; those store the session
 * and notify callBack and stateListener. auth reuses a stored session, and logOut clears it.
 */
package octomob.octomobsdk.features.auth

import api.ApiClient
import app.login.ErrorCallback
import app.login.LoginCallback
import provider.AuthProvider
import provider.AuthResult
import utils.handleResult

import octomob.octomobsdk.OctoMob
import octomob.octomobsdk.shared.LoginState
import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.PrefSession
import octomob.octomobsdk.shared.PrefUser

class Auth {
    var callBack: OctoMob.OctoMobCallBack? = null

    /** Told of each sign-in's end: the result, or null when it failed. */
    var stateListener: ((AuthResult?) -> Unit)? = null

    /** Reports a kept session without the network, else signs in as a guest. */
    fun auth() {
        val token = PrefSession.token
        // Both a non-NONE state and a token are needed. A state left without a token falls back to
        // a guest sign-in.
        if (PrefSession.loginState() != LoginState.NONE && token != null) {
            callBack?.onUserAuthSuccess(PrefSession.accountId(), token)
        } else {
            authGuest()
        }
    }

    fun authGuest() = signIn(AuthProvider.GUEST)

    fun authFb() = signIn(AuthProvider.FACEBOOK)

    fun authVk() = signIn(AuthProvider.VK)

    fun authGoogle() = signIn(AuthProvider.GOOGLE)

    fun authGooglePlay() = signIn(AuthProvider.GOOGLE_PLAY)

    fun logOut() {
        PrefSession.save(LoginState.NONE, 0, null)
        PrefUser.loginProvider = null
        callBack?.onUserLogOut()
    }

    private fun signIn(provider: AuthProvider) {
        ApiClient.execute("https://auth.") { client ->
            client.signIn(PrefGame.gameId(), provider.name.lowercase(), PrefGame.gameKey())
                .handleResult(LoginCallback(null, provider), ErrorCallback(null))
        }
    }
}

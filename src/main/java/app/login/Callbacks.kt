/*
 * These callbacks finish the login flows. A success stores the session and notifies the listeners,
 * a failure is reported, and the registration form is checked before its request goes out.
 * handleResult runs them on the main thread. Each callback notifies the dialog's Auth when it has
 * a dialog, else the singleton's Auth, so Auth's own sign-ins use the same classes with a null
 * dialog.
 */
package app.login

import android.widget.Toast

import kotlinx.android.synthetic.main.dialog_reg_login.*

import api.AuthApi
import errors.AuthError
import provider.AuthProvider
import provider.AuthResult
import requests.LoginRequest
import utils.handleResult

import octomob.octomobsdk.OctoMob
import octomob.octomobsdk.shared.LoginState
import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.PrefSession
import octomob.octomobsdk.shared.PrefUser

/** Keeps the session of a sign-in and tells the game and the auth's listener; a null provider is e-mail. */
class LoginCallback(private val dialog: LoginDialog?, private val provider: AuthProvider?) : (AuthResult) -> Unit {
    override fun invoke(result: AuthResult) {
        val provider = provider ?: AuthProvider.EMAIL
        // Only GUEST stores the GUEST state. Every other provider, e-mail included, stores
        // LOGGED_IN.
        val state = if (provider == AuthProvider.GUEST) LoginState.GUEST else LoginState.LOGGED_IN
        // The session is saved before the listeners run, so they can already read it from
        // PrefSession.
        PrefSession.save(state, result.accountId, result.token)
        PrefUser.loginProvider = provider.name
        val auth = dialog?.auth ?: OctoMob.getInstance().auth
        auth.callBack?.onUserAuthSuccess(result.accountId, result.token)
        auth.stateListener?.invoke(result)
    }
}

/** Tells the game and the auth's listener of a failed sign-in, and shows its message in the dialog. */
class ErrorCallback(private val dialog: LoginDialog?) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val auth = dialog?.auth ?: OctoMob.getInstance().auth
        auth.callBack?.onUserAuthFailure(error)
        auth.stateListener?.invoke(null)
        // The toast needs a dialog. For Auth's own sign-ins, which pass a null dialog, the failure
        // reaches only the listeners.
        dialog?.context?.let { Toast.makeText(it, error.localizedMessage, Toast.LENGTH_LONG).show() }
    }
}

/** Creates the account from the dialog's fields, once the password is valid and confirmed. */
class AuthResultCallback(private val dialog: LoginDialog) : (AuthApi) -> Unit {
    override fun invoke(client: AuthApi) {
        val email = dialog.etEmail.text.toString()
        val pass = dialog.etPass.text.toString()
        // The checks run in order, so a short password is reported before a mismatched
        // confirmation. When either check fails, no request is sent.
        when {
            !LoginDialog.isValidPassword(pass) -> ErrorCallback(dialog)(AuthError("The password needs at least 6 characters"))
            pass != dialog.etPassConfirm.text.toString() -> ErrorCallback(dialog)(AuthError("The passwords differ"))
            else -> client.register(PrefGame.gameId(), LoginRequest(pass, email, false), PrefGame.gameKey())
                .handleResult(LoginCallback(dialog, AuthProvider.EMAIL), ErrorCallback(dialog))
        }
    }
}

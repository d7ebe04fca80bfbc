/*
 * Keeps the SDK's settings and session in one SharedPreferences file reached through Store.
 * Everything here needs Store.context, which OctoMobHelper.init sets. Toggles and the reset URL
 * let a stored value override the resource default.
 */
package octomob.octomobsdk.shared

import android.content.Context
import android.content.SharedPreferences

import java.util.Locale

import octomob.octomobsdk.R

enum class PublishType { GOOGLE }

enum class LoginState { NONE, GUEST, LOGGED_IN }

/** The app's context and the SDK's SharedPreferences file; settings fall back to res/values/settings.xml. */
internal object Store {
    lateinit var context: Context

    /**
     * Each access looks the file up again; Android caches the instance for a name.
     */
    val prefs: SharedPreferences
        get() = context.getSharedPreferences("octomob", Context.MODE_PRIVATE)

    fun bool(key: String, default: Int) = prefs.getBoolean(key, context.resources.getBoolean(default))

    fun string(key: String, default: Int): String? = prefs.getString(key, context.getString(default))
}

class PrefGame {
    companion object Prefs {
        var gameTag: String
            get() = Store.prefs.getString("gameTag", "")!!
            set(value) = Store.prefs.edit().putString("gameTag", value).apply()

        val forgotPasswordUrl: String?
            get() = Store.string("forgotPasswordUrl", R.string.forgotPasswordUrl)

        fun gameId(): String = Store.context.getString(R.string.app_id)

        fun gameKey(): String = Store.prefs.getString("gameKey", "")!!

        /**
         * GOOGLE is used when nothing is stored. valueOf throws on an unknown stored name.
         */
        fun platform(): PublishType =
            PublishType.valueOf(Store.prefs.getString("platform", PublishType.GOOGLE.name)!!)

        fun languages(): List<String> = Store.context.resources.getStringArray(R.array.languages).toList()

        /** The chosen language, else the device's when the game has it, else the game's first. */
        fun language(): String = Store.prefs.getString("language", null)
            ?: Locale.getDefault().language.takeIf { it in languages() } ?: languages().first()

        fun language(code: String) = Store.prefs.edit().putString("language", code).apply()
    }
}

object PrefSession {
    val token: String?
        get() = Store.prefs.getString("token", null)

    /**
     * 0 means no account; logOut saves 0.
     */
    fun accountId(): Long = Store.prefs.getLong("accountId", 0)

    fun loginState(): LoginState =
        LoginState.valueOf(Store.prefs.getString("loginState", LoginState.NONE.name)!!)

    /**
     * The state, account id and token go in one edit, so they change together. apply writes to
     * disk later but updates the in-memory values at once, so reads right after see the new
     * session.
     */
    fun save(state: LoginState, accountId: Long, token: String?) = Store.prefs.edit()
        .putString("loginState", state.name).putLong("accountId", accountId).putString("token", token).apply()
}

object PrefUser {
    var loginProvider: String?
        get() = Store.prefs.getString("loginProvider", null)
        set(value) = Store.prefs.edit().putString("loginProvider", value).apply()
}

object PrefUI {
    val googlePlayEnabled: Boolean
        get() = Store.bool("googlePlayEnabled", R.bool.googlePlayEnabled)

    val huaweiEnabled: Boolean
        get() = Store.bool("huaweiEnabled", R.bool.huaweiEnabled)

    fun facebookEnabled() = Store.bool("facebookEnabled", R.bool.facebookEnabled)

    fun googleEnabled() = Store.bool("googleEnabled", R.bool.googleEnabled)

    fun vkEnabled() = Store.bool("vkEnabled", R.bool.vkEnabled)
}

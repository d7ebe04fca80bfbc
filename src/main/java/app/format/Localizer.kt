/*
 * Translates UI texts by looking up the English text under the current language in a JSON resource
 * that is read once, on first use.
 */
package app.format

import org.json.JSONObject

import octomob.octomobsdk.R
import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.Store

object Localizer {
    /** res/raw/translations.json: for each language but English, its text for each English text. */
    private val translations by lazy {
        // Reading the resource needs Store.context, so nothing can translate before
        // OctoMobHelper.init.
        JSONObject(Store.context.resources.openRawResource(R.raw.translations).bufferedReader().use { it.readText() })
    }

    /** The text in the chosen language; English, or a text with no translation, stays as given. */
    fun translate(text: String): String =
        translations.optJSONObject(PrefGame.language())?.optString(text, text) ?: text
}

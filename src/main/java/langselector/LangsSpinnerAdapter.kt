/*
 * Feeds the language spinner. Each entry wraps a language code and is shown through toString, in
 * its own language: the code "de" shows in German. Positions follow PrefGame.languages(), which
 * lets the listener map a position back to its code.
 */
package langselector

import android.content.Context
import android.widget.ArrayAdapter

import java.util.Locale

import octomob.octomobsdk.shared.PrefGame

class Lang(val code: String) {
    override fun toString(): String = Locale(code).let { it.getDisplayLanguage(it) }
}

/** The game's languages, each named in itself. */
class LangsSpinnerAdapter(context: Context, val items: List<Lang> = PrefGame.languages().map { Lang(it) }) :
    ArrayAdapter<Lang>(context, android.R.layout.simple_spinner_dropdown_item, items)

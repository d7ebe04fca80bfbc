/*
 * Handles the dialog's language spinner. It reads the picked code from the adapter's items, and
 * only when the code differs from the stored language does it save the code, redraw the dialog and
 * notify the game.
 */
package app.login

import android.view.View
import android.widget.AdapterView

import langselector.LangsSpinnerAdapter

import octomob.octomobsdk.shared.PrefGame

/** Keeps the language picked in the dialog, redraws the dialog in it and tells the game. */
class LangSelectListener(private val dialog: LoginDialog) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val code = (parent.adapter as LangsSpinnerAdapter).items[position].code
        // Android fires a selection for the spinner's initial item too. Returning on the current
        // language keeps that event from redrawing or notifying.
        if (code == PrefGame.language()) return
        PrefGame.language(code)
        dialog.refreshUi()
        dialog.auth.callBack?.onLanguageChanged(code)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}

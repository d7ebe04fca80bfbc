/*
 * Base for the SDK's dialogs. It provides a log tag taken from the runtime class name, and a
 * dismiss that does nothing once the fragment is detached.
 */
package base

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {
    val logTag: String
        get() = javaClass.simpleName

    /** Closes the dialog; a dialog already closed is left alone. */
    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }
}

/*
 * Opens a URL by sending an ACTION_VIEW intent through the fragment, which lets the system choose
 * the viewer.
 */
package app.format

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment

object UrlLauncher {
    fun open(fragment: Fragment, url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/*
 * Builds a support request's subject from the app's label and the stored account id, which is 0
 * without a session.
 */
package util

import android.content.Context

import octomob.octomobsdk.shared.PrefSession

object RequestSubject {
    /** The subject of a new support request: the app and the signed-in account. */
    @JvmStatic
    fun of(context: Context): String =
        "${context.applicationInfo.loadLabel(context.packageManager)}, account ${PrefSession.accountId()}"
}

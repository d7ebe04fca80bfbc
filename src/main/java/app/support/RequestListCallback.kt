/*
 * Logs how fetching the user's support requests ended. A null list counts as zero, and on failure
 * only the error's reason is logged.
 */
package app.support

import android.util.Log

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request

/** The refresher's callback: logs how many requests the user has. */
class RequestListCallback : ZendeskCallback<List<Request>>() {
    override fun onSuccess(requests: List<Request>?) {
        Log.i(TAG, "Support requests: ${requests?.size ?: 0}")
    }

    override fun onError(error: ErrorResponse?) {
        Log.e(TAG, "Support requests failed: ${error?.reason}")
    }

    companion object {
        private const val TAG = "OctoMob.Support"
    }
}

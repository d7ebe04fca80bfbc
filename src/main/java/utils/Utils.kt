/*
 * Shared helpers. They include input patterns, the bridge that turns every API result into a
 * main-thread callback, and visibility shortcuts in which hidden means GONE.
 */
package utils

import android.view.View

import java.util.regex.Pattern

import errors.AuthError
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import octomob.octomobsdk.OctoMob

object InputPatterns {
    @JvmField
    val EMAIL: Pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

    @JvmField
    val PASSWORD: Pattern = Pattern.compile("\\S+")
}

/** Runs the call and delivers its body, or an AuthError with the server's message, on the main thread. */
fun <T> Call<T>.handleResult(success: (T) -> Unit, error: (Throwable) -> Unit) {
    val handler = OctoMob.getInstance().mainHandler
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                handler.post { success(response.body() as T) }
            } else {
                // The error body must be JSON with a message field. A missing body, or any other
                // shape, falls back to text such as "HTTP 404".
                val message = runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }
                    .getOrDefault("HTTP ${response.code()}")
                handler.post { error(AuthError(message)) }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network failures arrive as they are, not wrapped in AuthError.
            handler.post { error(t) }
        }
    })
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setHidden(hidden: Boolean) = setVisible(!hidden)

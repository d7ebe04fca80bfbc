/*
 * The backend's answer to a sign-in, and the sign-in methods the SDK knows.
 */
package provider

/** The backend's answer to a sign-in. */
data class AuthResult(val accountId: Long, val token: String)

enum class AuthProvider { EMAIL, GUEST, FACEBOOK, GOOGLE, GOOGLE_PLAY, VK, HUAWEI }

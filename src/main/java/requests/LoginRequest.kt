/*
 * The body Gson sends for e-mail login and registration.
 */
package requests

data class LoginRequest(val password: String, val email: String, val rememberMe: Boolean)

/*
 * Carries a readable auth failure, from form validation or a server's error message.
 */
package errors

class AuthError(message: String) : Exception(message)

/*
 * The three modes of the login dialog: log in, register and log out.
 */
package app.login

enum class DialogMode { LOGIN, REGISTER, LOGOUT }

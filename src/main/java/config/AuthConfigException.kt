/*
 * The exception AuthConfigurator throws when a provider's setting is missing.
 */
package config

class AuthConfigException(message: String) : Exception(message)

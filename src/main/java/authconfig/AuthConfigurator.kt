/*
 * Checks before a sign-in that the provider's configuration is present. For HUAWEI, the app id is
 * read from the SDK's preferences with the string resource as fallback, and a null or blank id
 * throws AuthConfigException.
 */
package authconfig

import config.AuthConfigException
import provider.AuthProvider

import octomob.octomobsdk.R
import octomob.octomobsdk.shared.Store

object AuthConfigurator {
    /** Throws while the provider lacks the app id it needs; only Huawei needs one. */
    fun verify(provider: AuthProvider) {
        if (provider == AuthProvider.HUAWEI && Store.string("huaweiAppId", R.string.huaweiAppId).isNullOrBlank()) {
            throw AuthConfigException("No Huawei app id is set")
        }
    }
}

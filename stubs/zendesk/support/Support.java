package zendesk.support;

import android.content.Context;

/**
 * Stand-in for Zendesk's Support SDK (not served): init gives it a ProviderStore whose
 * RequestProvider keeps the requests made in memory. Before init, provider() is null.
 */
public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    /** Sets Support up anew, with no requests; a null context leaves it not set up. */
    public void init(Context context) {
        // The real SDK's init takes a Zendesk instance, not a Context.
        providerStore = context == null ? null : new ProviderStore();
    }

    public ProviderStore provider() {
        return providerStore;
    }
}

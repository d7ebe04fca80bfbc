/*
 * Runnable that asks Zendesk Support for all of the user's requests, then posts itself on the SDK
 * main handler to run again after 60 seconds.
 */
package app.support;

import octomob.octomobsdk.OctoMob;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.Support;

public final class RefreshTask implements Runnable {
    @Override
    public final void run() {
        RequestProvider requestProvider;
        ProviderStore providerStore = Support.INSTANCE.provider();
        if (providerStore != null) {
            requestProvider = providerStore.requestProvider();
        } else {
            requestProvider = null;
        }
        if (requestProvider != null) {
            requestProvider.getAllRequests(new RequestListCallback());
        }
        // Rescheduling runs even without a provider, so polling continues until Support is ready.
        OctoMob.Companion
                .getInstance().getMainHandler$octomobsdk_gmsRelease().postDelayed(this, 60000L);
    }
}

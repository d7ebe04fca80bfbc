package app.support;

/**
 * RequestRefresher, refreshes the user's Zendesk Support requests every minute
 */
public final class RequestRefresher {
    /**
     * Periodically fetches all of the user's requests
     */
    public static final RefreshTask refreshTask = new RefreshTask();
}

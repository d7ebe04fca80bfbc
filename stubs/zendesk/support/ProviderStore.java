package zendesk.support;

/** Stand-in for Zendesk's ProviderStore. */
public class ProviderStore {
    /**
     * Offers only requestProvider, while Zendesk's ProviderStore also offers helpCenterProvider
     * and uploadProvider.
     */
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}

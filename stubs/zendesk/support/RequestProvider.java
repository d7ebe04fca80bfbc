package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Zendesk's RequestProvider: the requests made so far, kept in memory. */
public class RequestProvider {
    private final List<Request> requests = new ArrayList<>();
    private String failure;

    public void createRequest(Request request) {
        requests.add(request);
    }

    /**
     * This calls back before returning, unlike Zendesk's provider, which answers after a network
     * fetch.
     */
    public void getAllRequests(ZendeskCallback<? super List<Request>> callback) {
        if (failure != null) {
            callback.onError(new ErrorResponse(failure));
        } else {
            callback.onSuccess(new ArrayList<>(requests));
        }
    }

    /** For tests: getAllRequests answers this error from now on. */
    public void failWith(String reason) {
        failure = reason;
    }
}

package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.Request;
import zendesk.support.Support;

/** Stand-in for Zendesk's screen of the user's requests: one line a subject. */
public class RequestListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        // This reads the in-memory store, whereas the real SDK fetches the user's requests from
        // Zendesk's servers.
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                for (Request request : requests) {
                    text.append(request.getSubject() + "\n");
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                text.setText(error.getReason());
            }
        });
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}

package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.support.Request;
import zendesk.support.Support;

/** Stand-in for Zendesk's new-request screen: it files the request with its subject and tags. */
public class RequestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subject = getIntent().getStringExtra("subject");
        // This stub files the request on every onCreate, recreation included, with no message,
        // whereas the real screen files it only when the user sends one.
        Support.INSTANCE.provider().requestProvider()
                .createRequest(new Request(subject, getIntent().getStringArrayExtra("tags")));
        TextView text = new TextView(this);
        text.setText(subject);
        setContentView(text);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String subject;
        private String[] tags = new String[0];

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class)
                    .putExtra("subject", subject).putExtra("tags", tags));
        }
    }
}

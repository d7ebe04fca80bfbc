package zendesk.support;

import java.util.Arrays;
import java.util.List;

/** Stand-in for a Zendesk support request: its subject and tags. */
public class Request {
    private final String subject;
    private final List<String> tags;

    public Request(String subject, String[] tags) {
        this.subject = subject;
        this.tags = Arrays.asList(tags);
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTags() {
        return tags;
    }
}

/*
 * Zendesk callback that routes the user, with the stored context, to the request list when
 * requests exist, or else to a new request form.
 */
package app.support;

import android.content.Context;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Collection;
import java.util.List;

import octomob.octomobsdk.shared.PrefGame;

import util.RequestSubject;

import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public final class SupportRequestCallback extends ZendeskCallback {

    public final Context context;


    @Override
    public final void onSuccess(Object object) {
        Collection requests = (List)object;
        // A null result counts as empty, so it also leads to a new request form.
        boolean isEmpty = requests == null || requests.isEmpty();
        // No existing requests: open a new request, otherwise show the list
        if (isEmpty) {
            // New requests take their subject from the context and are tagged android plus the
            // game tag.
            RequestActivity.builder().withRequestSubject(RequestSubject.of(this.context)).withTags(new String[]{"android", PrefGame.Prefs.getGameTag()}).show(this.context);
        } else {
            RequestListActivity.builder().show(this.context);
        }

    }

    @Override
    public final void onError(ErrorResponse responseErr) {
        // Any lookup failure still opens a new request form rather than nothing.
        RequestActivity.builder().withRequestSubject(RequestSubject.of(this.context)).withTags(new String[]{"android", PrefGame.Prefs.getGameTag()}).show(this.context);
    }

    public SupportRequestCallback(Context context) {
        this.context = context;
    }
}

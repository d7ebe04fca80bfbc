/*
 * Robolectric tests for the support entry of the actions menu and the timed request fetch.
 * openSupport shows the menu, taps its second item and returns the intent the activity started;
 * which screen that is depends on the requests RequestProvider holds. requests() reads those back
 * through the provider's callback, so a request filed in one step is seen by the next within a
 * test.
 */
package com.cydemex.rpg.forlands;

import static com.cydemex.rpg.forlands.AppTestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import octomob.octomobsdk.OctoMobHelper;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only the activity started by this open.
     */
    private Intent openSupport() {
        OctoMobHelper.getInstance().showActionsMenu();
        tapMenu(1);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The one-slot array lets the anonymous callback hand its result out, since it can only
     * capture effectively final locals. This relies on getAllRequests calling back before it
     * returns. If the provider fails, onError leaves answer[0] null and Arrays.asList throws
     * NullPointerException.
     */
    private List<Request> requests() {
        Request[][] answer = new Request[1][];
        requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                answer[0] = requests.toArray(new Request[0]);
            }

            @Override
            public void onError(ErrorResponse error) {
            }
        });
        return Arrays.asList(answer[0]);
    }

    private static RequestProvider requestProvider() {
        return Support.INSTANCE.provider().requestProvider();
    }

    @Test
    public void supportWithNoRequestsFilesANewOne() {
        Intent intent = openSupport();
        assertEquals(RequestActivity.class.getName(), intent.getComponent().getClassName());
        // Setting up RequestActivity with that intent is expected to file one request; no sign-in
        // happens in this test, and its subject is expected to name account 0.
        Robolectric.buildActivity(RequestActivity.class, intent).setup();
        Request request = requests().get(0);
        assertEquals("Forlands, account 0", request.getSubject());
        assertEquals(Arrays.asList("android", "studio.example"), request.getTags());
    }

    @Test
    public void supportWithARequestOpensTheListUnlessTheServiceFails() {
        // Files a first request so the next open finds one and goes to the list; after failWith,
        // the failed lookup is expected to lead back to a new request screen.
        Robolectric.buildActivity(RequestActivity.class, openSupport()).setup();
        assertEquals(RequestListActivity.class.getName(), openSupport().getComponent().getClassName());
        requestProvider().failWith("offline");
        assertEquals(RequestActivity.class.getName(), openSupport().getComponent().getClassName());
    }

    @Test
    public void refresherFetchesEveryMinuteAlsoBeforeSupportIsSetUp() {
        // runToNextTask advances the paused main looper's clock to the next queued task and runs
        // it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int fetched = ShadowLog.getLogsForTag("OctoMob.Support").size();
        // After init with a null context, the next task must add no "OctoMob.Support" log.
        Support.INSTANCE.init(null);
        looper.runToNextTask();
        assertEquals(fetched, ShadowLog.getLogsForTag("OctoMob.Support").size());

        // With the application, the next task is expected to lie exactly 60000 ms ahead and add
        // one log, that is, one fetch a minute.
        Support.INSTANCE.init(RuntimeEnvironment.getApplication());
        long skipped = SystemClock.uptimeMillis();
        looper.runToNextTask();
        assertEquals(60000, SystemClock.uptimeMillis() - skipped);
        assertEquals(fetched + 1, ShadowLog.getLogsForTag("OctoMob.Support").size());
    }
}

/*
 * Helpers for the app tests. Loading the class starts a local BackendServer and points ApiClient
 * at it through the system property, so the class must be touched before any SDK call. await and
 * tapMenu drive Robolectric's main looper, which is where handleResult posts results.
 * unityMessages reads the log entries tagged Unity. answerStore plays the purchase screen that the
 * SDK started.
 */
package com.cydemex.rpg.forlands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import backend.BackendServer;
import store.PurchaseActivity;

/** The backend stand-in, started once and set as the SDK's address, and waits on the main looper. */
public final class AppTestSupport {
    public static final BackendServer backend = start();

    private static BackendServer start() {
        try {
            BackendServer server = BackendServer.start();
            // ApiClient.execute reads this property on every call, so later calls in the run all
            // use this server.
            System.setProperty(ApiClient.URL_SETTING, server.url());
            return server;
        } catch (IOException e) {
            // A failed start fails class loading, so every test that uses this class errors.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs what was posted, such as handleResult's callbacks, before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives Retrofit's background thread time to finish a request
                // before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the entry of the latest list dialog, such as the SDK's actions menu. */
    public static void tapMenu(int which) {
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // which is passed as both position and id. Idling afterwards runs whatever the tap posted.
        list.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game received through UnitySendMessage, as "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    /** Answers the store's purchase screen that the activity started, as Android would. */
    public static void answerStore(Activity activity) {
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        // Hands the screen's result code and intent to the requesting activity as its result for
        // that request.
        shadowOf(activity).receiveResult(purchase, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}

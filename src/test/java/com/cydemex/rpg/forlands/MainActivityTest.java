/*
 * Robolectric tests that drive MainActivity by clicking its buttons, then check toasts, log lines
 * under fixed tags, the purchase intent it starts, and the events and server choices the backend
 * records. Each test builds a fresh activity in start. State that lives outside it, such as
 * PrefSession's account and PurchaseActivity's pending order, is read at run time rather than
 * assumed. Results that arrive later are checked through await conditions, and the purchase
 * screen's answer is fed back with answerStore.
 */
package com.cydemex.rpg.forlands;

import static com.cydemex.rpg.forlands.AppTestSupport.answerStore;
import static com.cydemex.rpg.forlands.AppTestSupport.await;
import static com.cydemex.rpg.forlands.AppTestSupport.backend;
import static com.cydemex.rpg.forlands.AppTestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import app.login.LoginDialog;
import octomob.octomobsdk.OctoMob;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.features.billing.Transaction;
import octomob.octomobsdk.shared.PrefSession;
import store.PurchaseActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and making it visible, so its
        // buttons accept clicks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * True when any entry under the tag has exactly this message; equals, not contains, so a
     * message with extra text does not count.
     */
    private boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * Waits for a non-zero account id and a toast naming that same id in one condition, so callers
     * can rely on both being in place together.
     */
    private void logIn() {
        press(R.id.button);
        await(() -> PrefSession.INSTANCE.accountId() != 0
                && ("User logged by " + PrefSession.INSTANCE.accountId()).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginSignsInAsGuestAndTheMenuOpensTheDialogInLogInMode() {
        logIn();
        long id = PrefSession.INSTANCE.accountId();
        int toasts = ShadowToast.shownToastCount();
        // A second click while signed in is expected to show exactly one new toast with the same
        // id, meaning no new account was made.
        press(R.id.button);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("User logged by " + id, ShadowToast.getTextOfLatestToast());
        // The first menu item is expected to open LoginDialog, found by its fragment tag; llFull
        // visible with llShort gone is the log-in layout the test name refers to.
        tapMenu(0);
        LoginDialog dialog = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(octomob.octomobsdk.R.id.llFull).getVisibility());
        assertEquals(View.GONE, dialog.requireView().findViewById(octomob.octomobsdk.R.id.llShort).getVisibility());
    }

    @Test
    public void payAsksTheStoreForTheProductAndReportsItsAnswer() {
        // With no payNext pending, PurchaseActivity answers RESULT_CANCELED with USER_CANCELED
        // (1), which the activity is expected to log under "Octomob".
        press(R.id.button5);
        assertEquals("com.emagroups.ea2.60",
                shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(PurchaseActivity.EXTRA_PRODUCT));
        answerStore(activity);
        assertTrue(logged("Octomob", "errorCode=" + PurchaseActivity.USER_CANCELED));

        // payNext makes only the next purchase screen answer RESULT_OK with this order id; it is
        // cleared after one use, so each paid run sets it again.
        PurchaseActivity.payNext("order-7");
        press(R.id.button5);
        answerStore(activity);
        assertTrue(logged("INFO", "purchase done "));

        Object[] purchased = new Object[2];
        // A Proxy implements OctoMobCallBack without writing out every method; only onPurchased is
        // recorded, and every other call just returns null.
        OctoMobHelper.getInstance().register(activity, (OctoMob.OctoMobCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OctoMob.OctoMobCallBack.class}, (proxy, method, args) -> {
                    // Keeps the first two arguments, the order id and the Transaction, for the
                    // assertions below.
                    if (method.getName().equals("onPurchased")) System.arraycopy(args, 0, purchased, 0, 2);
                    return null;
                }));
        PurchaseActivity.payNext("order-8");
        press(R.id.button5);
        answerStore(activity);
        Transaction transaction = (Transaction) purchased[1];
        assertEquals("order-8", purchased[0]);
        assertEquals("com.emagroups.ea2.60", transaction.getProductId());
        assertEquals(9004, transaction.getTransitData().getData().get("platform"));
    }

    @Test
    public void shopAsksTheStoreWithNoProduct() {
        // Shop starts the same purchase screen as pay but with no product extra; the canceled
        // answer is logged the same way.
        press(R.id.button2);
        Intent purchase = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertNull(purchase.getStringExtra(PurchaseActivity.EXTRA_PRODUCT));
        answerStore(activity);
        assertTrue(logged("Octomob", "errorCode=" + PurchaseActivity.USER_CANCELED));
    }

    @Test
    public void eventReachesTheBackend() {
        // Button3 is expected to post a game.levelUp event with value "9"; the condition rereads
        // the backend's events on each check until the event appears.
        press(R.id.button3);
        await(() -> backend.events().stream().anyMatch(event -> "game.levelUp".equals(event.get("name"))
                && "9".equals(event.get("value"))));
    }

    @Test
    public void serverChangeNeedsASession() {
        // With no sign-in there is no session token, so the backend's server call answers 401 with
        // "No session", which the activity is expected to log.
        press(R.id.button4);
        await(() -> logged("Octomob", "server error = No session"));

        logIn();
        press(R.id.button4);
        await(() -> "Server was changed 9".equals(ShadowToast.getTextOfLatestToast()));
        // The backend stores the chosen server per account, so it is looked up with the session's
        // current account id.
        assertEquals("9", backend.server(PrefSession.INSTANCE.accountId()));
    }
}

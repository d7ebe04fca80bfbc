/*
 * Robolectric tests for MainSDKActivity's methods that the game calls, checking the replies it
 * sends through UnityPlayer.UnitySendMessage as "node.method(message)" strings from unityMessages.
 * start clears the static UserToken and NODE_PATH so a value left by another test does not carry
 * over. It then builds a focused activity and calls ReInitSDK, so every reply is expected under
 * SDKInterface. Sign-in goes through the shared auth and PrefSession, and replies are waited for
 * with await.
 */
package com.norlavik.mmo;

import static com.cydemex.rpg.forlands.AppTestSupport.answerStore;
import static com.cydemex.rpg.forlands.AppTestSupport.await;
import static com.cydemex.rpg.forlands.AppTestSupport.backend;
import static com.cydemex.rpg.forlands.AppTestSupport.tapMenu;
import static com.cydemex.rpg.forlands.AppTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import app.login.LoginDialog;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.R;
import octomob.octomobsdk.shared.PrefSession;
import store.PurchaseActivity;

@RunWith(RobolectricTestRunner.class)
public class MainSDKActivityTest {
    private static final String NODE = "SDKInterface";
    /**
     * Passed unchanged to Pay, PayFixed and doShop; its last entry is the product id the test
     * expects in the purchase intent.
     */
    private static final String[] ORDER = {"3", "role-1", "USD", "0.99", "gems", "1", "cp-1", "1700000000", "sig", "com.example.gems"};
    private ActivityController<MainSDKActivity> controller;
    private MainSDKActivity sdk;

    @Before
    public void start() {
        MainSDKActivity.UserToken = "";
        MainSDKActivity.NODE_PATH = null;
        // windowFocusChanged(true) gives the window focus, which userActionsReachTheGame later
        // drops and restores.
        controller = Robolectric.buildActivity(MainSDKActivity.class).setup().windowFocusChanged(true);
        sdk = controller.get();
        sdk.ReInitSDK(NODE);
    }

    private void awaitMessage(String method, String message) {
        await(() -> unityMessages().contains(NODE + "." + method + "(" + message + ")"));
    }

    /**
     * True only when the latest dialog is showing with two items, which these tests take to be the
     * actions menu.
     */
    private boolean menuShown() {
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return menu != null && menu.isShowing() && menu.getListView().getCount() == 2;
    }

    /**
     * UserCenter is expected to open the actions menu, and its first item the account LoginDialog.
     */
    private LoginDialog accountDialog() {
        sdk.UserCenter();
        tapMenu(0);
        return (LoginDialog) sdk.getSupportFragmentManager().findFragmentByTag("LoginDialog");
    }

    /**
     * Waits for a session token, then builds the text OnAuthLogin must carry, userid=<account
     * id>&token=<token>&type=1, and waits for that exact message.
     */
    private String signIn() {
        OctoMobHelper.getInstance().getAuth().auth();
        await(() -> PrefSession.INSTANCE.getToken() != null);
        String login = "userid=" + PrefSession.INSTANCE.accountId() + "&token=" + PrefSession.INSTANCE.getToken() + "&type=1";
        awaitMessage("OnAuthLogin", login);
        return login;
    }

    @Test
    public void reInitSendsInitSuccess() {
        // A message addressed to "null." would come from a node name still null when sent; none
        // may appear.
        assertTrue(unityMessages().stream().noneMatch(message -> message.startsWith("null.")));
        awaitMessage("OnSDKInitSuccess", "");
        assertTrue(sdk.IsInitSuccess());
    }

    @Test
    public void loginOpensTheMenuThenSendsAndResendsTheSignIn() {
        // The first Login only shows the menu; after signIn, a second Login is expected to resend
        // the identical OnAuthLogin, so it occurs twice.
        sdk.Login(NODE);
        assertTrue(menuShown());
        String login = signIn();
        sdk.Login(NODE);
        assertEquals(2, Collections.frequency(unityMessages(), NODE + ".OnAuthLogin(" + login + ")"));

        // An e-mail the backend never registered fails its password check, so the refusal "Wrong
        // e-mail or password" should reach the game as OnUserAuthFailure.
        LoginDialog dialog = accountDialog();
        ((EditText) dialog.requireView().findViewById(R.id.etEmail)).setText("nobody@example.com");
        ((EditText) dialog.requireView().findViewById(R.id.etPass)).setText("secret1");
        dialog.requireView().findViewById(R.id.btLogin).performClick();
        awaitMessage("OnUserAuthFailure", "error=Wrong e-mail or password");
    }

    @Test
    public void payReportsTheStoresAnswer() {
        sdk.Pay(ORDER);
        assertEquals("com.example.gems",
                shadowOf(sdk).peekNextStartedActivityForResult().intent.getStringExtra(PurchaseActivity.EXTRA_PRODUCT));
        answerStore(sdk);
        // With no order paid, the failure is expected to carry orderid=0 and USER_CANCELED's
        // value, giving "orderid=0&errorCode=1".
        awaitMessage("OnPayFail", "orderid=0&errorCode=" + PurchaseActivity.USER_CANCELED);

        // After payNext, PayFixed is answered paid and should report OnPaySuccess with an empty
        // message.
        PurchaseActivity.payNext("order-9");
        sdk.PayFixed(ORDER);
        answerStore(sdk);
        awaitMessage("OnPaySuccess", "");

        sdk.doShop(ORDER);
        // doShop is expected to start the purchase screen with no product, unlike Pay; its answer
        // is never read.
        assertNull(shadowOf(sdk).peekNextStartedActivityForResult().intent.getStringExtra(PurchaseActivity.EXTRA_PRODUCT));
    }

    @Test
    public void enterServerAndUpgradeRoleReachTheBackend() {
        signIn();
        // The first entry is expected to become the account's server ("7") and the third
        // ("Knight") the value of both events.
        String[] role = {"7", "role-1", "Knight", "", "", "12"};
        sdk.UploadOnEnterServer(role);
        awaitMessage("OnServerChanged", "");
        assertEquals("7", backend.server(PrefSession.INSTANCE.accountId()));
        sdk.UpgradeRole(role);
        // Each event must also carry the signed-in account id, so both names are checked one after
        // the other.
        for (String name : new String[]{"game.entrance", "game.levelUp"}) {
            await(() -> backend.events().stream().anyMatch(event -> name.equals(event.get("name"))
                    && "Knight".equals(event.get("value"))
                    && String.valueOf(PrefSession.INSTANCE.accountId()).equals(event.get("accountId"))));
        }
    }

    @Test
    public void userActionsReachTheGame() {
        sdk.Logout();
        awaitMessage("OnLogoutSuccess", "");
        sdk.Exit();
        awaitMessage("ConfirmExit", "");

        LoginDialog dialog = accountDialog();
        ((Spinner) dialog.requireView().findViewById(R.id.spLangs)).setSelection(1);
        // Choosing the second language in the account dialog's spinner is expected to be reported
        // at once as OnLanguageChanged with an empty message.
        awaitMessage("OnLanguageChanged", "");

        controller.pause().windowFocusChanged(false);
        // Nothing so far, not even the focus gained in start, may have sent focus=1 to the node;
        // only the resume below should.
        assertFalse(unityMessages().contains(NODE + ".OnWindowFocusChanged(IS_WindowFocusChanged=1)"));
        controller.resume().windowFocusChanged(true);
        awaitMessage("OnWindowFocusChanged", "IS_WindowFocusChanged=1");
    }
}

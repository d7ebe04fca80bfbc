/*
 * Drives the login dialog against the local backend. Each test opens the dialog through the
 * actions menu, types into fields, taps buttons, and waits on the main looper for a session state,
 * a toast or the dialog closing. The view helpers search the currently open dialog, so openDialog
 * must run before them and again each time the dialog closes.
 */
package com.cydemex.rpg.forlands;

import static com.cydemex.rpg.forlands.AppTestSupport.await;
import static com.cydemex.rpg.forlands.AppTestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginDialog;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.R;
import octomob.octomobsdk.shared.LoginState;
import octomob.octomobsdk.shared.PrefGame;
import octomob.octomobsdk.shared.PrefSession;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private MainActivity activity;
    private LoginDialog dialog;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openDialog() {
        OctoMobHelper.getInstance().showActionsMenu();
        // Entry 0 is Account, which shows LoginDialog under the tag looked up below.
        tapMenu(0);
        dialog = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog");
    }

    private boolean dialogClosed() {
        // A closed dialog's fragment is removed, so a null lookup means the dialog dismissed
        // itself.
        return activity.getSupportFragmentManager().findFragmentByTag("LoginDialog") == null;
    }

    private <T extends View> T view(int id) {
        // requireView throws while the dialog has no view, for example after it closed and before
        // openDialog runs again.
        return dialog.requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    private void createAccount(String email, String password, String confirmation) {
        openDialog();
        // The form switches to registration before the fields are filled and the create button is
        // tapped.
        tap(R.id.btRegister);
        type(R.id.etEmail, email);
        type(R.id.etPass, password);
        type(R.id.etPassConfirm, confirmation);
        tap(R.id.btCreateAcc);
    }

    @Test
    public void emailLogInClosesTheDialogOnlyWithTheRightPassword() {
        createAccount("ann@example.com", "secret1", "secret1");
        // The account must exist before the log-in can be tried. Its id is kept to prove the same
        // account signs back in.
        await(() -> PrefSession.INSTANCE.loginState() == LoginState.LOGGED_IN);
        long id = PrefSession.INSTANCE.accountId();
        // Logging out clears the session, so the log-in below starts from NONE.
        OctoMobHelper.getInstance().getAuth().logOut();

        openDialog();
        type(R.id.etEmail, "ann@example.com");
        type(R.id.etPass, "wrong-1");
        tap(R.id.btLogin);
        // The backend rejects the wrong password. The error shows as a toast, the dialog stays
        // open, and the progress bar is hidden again.
        awaitToast("User login error Wrong e-mail or password");
        assertEquals(View.GONE, view(R.id.pb).getVisibility());
        assertNotNull(dialog.getDialog());

        type(R.id.etPass, "secret1");
        tap(R.id.btLogin);
        // The right password closes the dialog and restores the account id saved above.
        await(this::dialogClosed);
        assertEquals(id, PrefSession.INSTANCE.accountId());
    }

    @Test
    public void createAccountRefusesADifferentConfirmationAndCreatesNothing() {
        createAccount("bob@example.com", "secret1", "secret2");
        // The mismatch is caught before any request, so no session is stored.
        awaitToast("User login error The passwords differ");
        assertEquals(LoginState.NONE, PrefSession.INSTANCE.loginState());

        // The dialog is still open with its other fields filled, so only the confirmation needs
        // fixing.
        type(R.id.etPassConfirm, "secret1");
        tap(R.id.btCreateAcc);
        await(() -> PrefSession.INSTANCE.loginState() == LoginState.LOGGED_IN && dialogClosed());
        // The success toast includes the new account's id.
        awaitToast("User logged by " + PrefSession.INSTANCE.accountId());
    }

    @Test
    public void guestAndSocialSignInsShowTheirAccount() {
        openDialog();
        tap(R.id.btGuest);
        // A guest sign-in stores GUEST and closes the dialog. Reopened, the dialog no longer
        // offers the guest button.
        await(() -> PrefSession.INSTANCE.loginState() == LoginState.GUEST && dialogClosed());
        openDialog();
        assertEquals(View.GONE, view(R.id.btGuest).getVisibility());

        // Buttons and provider names share indexes. Each round signs in, checks that the signed-in
        // view names the account and that provider, then logs out and reopens, so the next round
        // starts from the login buttons.
        int[] buttons = {R.id.btFb, R.id.btGoogle, R.id.btGooglePlay, R.id.btVK};
        String[] providers = {"FACEBOOK", "GOOGLE", "GOOGLE_PLAY", "VK"};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            await(this::dialogClosed);
            openDialog();
            assertEquals(View.VISIBLE, view(R.id.llShort).getVisibility());
            assertEquals("Account: " + PrefSession.INSTANCE.accountId(), text(R.id.tvAccount));
            assertEquals("Logged in by: " + providers[i], text(R.id.tvLoggedBy));
            tap(R.id.btLogOut);
            await(this::dialogClosed);
            openDialog();
        }

        // Storing huaweiEnabled overrides the resource default. The dialog is closed and reopened
        // so it reads the new value.
        activity.getSharedPreferences("octomob", Context.MODE_PRIVATE).edit().putBoolean("huaweiEnabled", true).apply();
        dialog.dismiss();
        openDialog();
        tap(R.id.btHuawei);
        // No HUAWEI app id is configured, so the sign-in ends in an error toast.
        awaitToast("User login error Huawei auth is not configured!");
    }

    @Test
    public void loggedInViewCopiesTheAccountIdAndLogsOut() {
        openDialog();
        tap(R.id.btFb);
        await(() -> PrefSession.INSTANCE.loginState() == LoginState.LOGGED_IN);
        openDialog();
        // Tapping the account line copies only the bare id to the clipboard.
        tap(R.id.tvAccount);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(PrefSession.INSTANCE.accountId()), clipboard.getPrimaryClip().getItemAt(0).getText());

        tap(R.id.btLogOut);
        // Log-out clears the session at once. The game's onUserLogOut is seen through a log entry
        // tagged INFO.
        assertEquals(LoginState.NONE, PrefSession.INSTANCE.loginState());
        await(() -> ShadowLog.getLogsForTag("INFO").stream().anyMatch(item -> item.msg.equals("onUserLogOut")));
    }

    @Test
    public void forgotPasswordLinkShowsOnlyWithAUrlAndOpensIt() {
        openDialog();
        // With no forgotPasswordUrl, the resource default here, the link stays hidden.
        assertEquals(View.GONE, view(R.id.tvForgotPassword).getVisibility());
        dialog.dismiss();

        // The stored URL overrides the resource default that PrefGame.forgotPasswordUrl reads, and
        // the dialog is reopened so it shows the link.
        activity.getSharedPreferences("octomob", Context.MODE_PRIVATE).edit()
                .putString("forgotPasswordUrl", "https://example.com/reset").apply();
        openDialog();
        tap(R.id.tvForgotPassword);
        // Robolectric records a started activity instead of launching it, so the view intent can
        // be inspected.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/reset", intent.getDataString());
    }

    @Test
    public void pickingTheSecondLanguageTranslatesTheDialog() {
        openDialog();
        // Nothing is stored and Robolectric's default locale is English, so the title is the
        // untranslated text.
        assertEquals("Account login", text(R.id.tvTitle));
        ((Spinner) view(R.id.spLangs)).setSelection(1);
        // The selection runs LangSelectListener, so the test waits until the title is redrawn in
        // the new language.
        await(() -> "Вход в аккаунт".equals(text(R.id.tvTitle)));
        // The game's second language is expected to be "ru", and picking it stores it as the
        // chosen language.
        assertEquals("ru", PrefGame.Prefs.language());
        assertEquals("Войти", text(R.id.btLogin));
    }

    @Test
    public void fieldsTurnValidAndBackAsTheyAreTyped() {
        openDialog();
        tap(R.id.btRegister);
        int valid = activity.getColor(R.color.etValidText);
        int plain = activity.getColor(R.color.colorBlack);
        // Each row holds an invalid and a valid text for the field at the same index. Fields are
        // filled in order and left valid, so the confirmation is compared against the password
        // typed just before it.
        String[][] typed = {{"ann@", "ann@example.com"}, {"abc", "secret1"}, {"secret", "secret1"}};
        int[] fields = {R.id.etEmail, R.id.etPass, R.id.etPassConfirm};
        for (int i = 0; i < fields.length; i++) {
            EditText field = view(fields[i]);
            type(fields[i], typed[i][1]);
            // A valid text turns the field's text to the etValidText color; going back to an
            // invalid text restores black.
            assertEquals(valid, field.getCurrentTextColor());
            type(fields[i], typed[i][0]);
            assertEquals(plain, field.getCurrentTextColor());
            type(fields[i], typed[i][1]);
        }
    }
}

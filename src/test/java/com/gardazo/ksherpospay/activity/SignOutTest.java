/*
 * Checks the two ways a session ends: a forced password change and an explicit sign-out, started
 * either from the drawer or from a page's JavaScript bridge. assertSignedOut is the shared check.
 * It takes the next started Intent, expects LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, and
 * expects login_time, login_data and cookies to be empty. getNextStartedActivity removes that
 * Intent from the queue, so each test calls it once, after waiting for login_time to drop to 0.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stub.gateway.Gateway;

/** J04 forced password change, J05 sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends ScreenTest {

    /** The sign-in screen came back and the local session is gone. */
    private static void assertSignedOut(Activity from) {
        // Pops the Intent from the queue of the activity passed in, so that activity must be the
        // one that started the sign-in screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Application app = Application.getInstance();
        assertEquals(0, Pref.getLong(app, "login_time", 0));
        assertEquals("", Pref.getString(app, "login_data", ""));
        assertEquals("", Pref.getString(app, "cookies", ""));
    }

    @Test
    public void forcedPasswordChangeOpensThePasswordPageThenSignsOut() throws IOException {
        // The force_modify_password flag on merchant M001 makes the home screen open a dialog that
        // cannot be cancelled.
        gateway.merchant("M001").flags.put("force_modify_password", "Y");
        MainActivity main = home(Gateway.MANAGER);
        String sid = Pref.getString(main, "cookies", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the WebActivity start from the dialog button is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        String url = shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(gateway.hostUrl() + "/KsherBoss/alter_passwd_of_cashier?mch_id=M001&operator_id=1001&lang=en", url);
        // Posts the change using the session from before, so the gateway ties the new password to
        // that signed-in operator.
        assertTrue(postPage(url, sid, "old_password", Gateway.PASSWORD, "new_password", "654321").contains("Password changed."));
        web.onBackPressed();
        assertTrue(web.isFinishing());

        shadowOf(main).receiveResult(page, Activity.RESULT_CANCELED, null);
        waitFor(() -> Pref.getLong(main, "login_time", 0) == 0);
        assertSignedOut(main);
        home(Gateway.MANAGER, "654321");
        assertFalse(LoginManager.getInstance().isNeedModifyPassword());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSessionAndKeepsWhatPrefClearKeeps() {
        MainActivity main = home(Gateway.MANAGER);
        Application app = Application.getInstance();
        String sid = Pref.getString(app, "cookies", "");
        waitFor(() -> Pref.getBoolean(app, "receipt_signature", false));
        Pref.putString(app, "google_push_id", "token-1");
        Pref.putString(app, "language", "en");
        Pref.putString(app, "refund_password", "e14fcd72fc01736928c70c08a0328de5");
        Pref.putBoolean(app, "one_qrcode", true);

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        waitFor(() -> Pref.getLong(app, "login_time", 0) == 0);
        assertFalse(gateway.sessionActive(sid));
        assertSignedOut(main);
        // Sign-out clears refund_password and one_qrcode, but keeps the push id, language,
        // receipt_signature and the last account shown on the new login screen.
        assertEquals("", Pref.getString(app, "refund_password", ""));
        assertFalse(Pref.getBoolean(app, "one_qrcode", false));
        assertEquals("token-1", Pref.getString(app, "google_push_id", ""));
        assertEquals("en", Pref.getString(app, "language", ""));
        assertTrue(Pref.getBoolean(app, "receipt_signature", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Gateway.MANAGER, ((EditText) login.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void signOutFromAPageGoesThroughTheBridge() {
        MainActivity main = home(Gateway.MANAGER);
        String sid = Pref.getString(main, "cookies", "");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_cashier_management, 0);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/KsherBoss/cashier_management?mch_id=M001"));

        ((JavaScriptinterface) shadowOf(web).getJavascriptInterface("AndroidClient")).logout();
        waitFor(() -> Pref.getLong(main, "login_time", 0) == 0);
        assertFalse(gateway.sessionActive(sid));
        // The sign-in screen is started from the WebActivity that received the logout call, so its
        // Intent is read from that page, not from main.
        assertSignedOut(page);
    }
}

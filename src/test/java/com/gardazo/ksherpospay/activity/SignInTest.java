/*
 * Drives the sign-in screen end to end against the stub gateway that ScreenTest provides as
 * `gateway`. The tests cover a successful sign-in, input checks and a refused password, a bad
 * signature and an offline network error, a forced upgrade that downloads an APK, the new-merchant
 * registration page, and the triple-tap push check. Each test builds its own LoginActivity with
 * Robolectric and then asserts on the next started Intent, the toasts and the Pref values. A
 * `login_time` of 0 is the sign that no login was saved.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.service.MyFirebaseMessagingService;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.appdownload.DownloadItem;
import com.gardazo.ksherpospay.utils.appdownload.FileManager;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stub.gateway.Gateway;

/** J01 sign in, J02 registration page, J45 push check, J46 network error. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ScreenTest {

    @Test
    public void signInSavesTheLoginAndOpensHome() {
        // The Intent that signIn returns is the one that would start the home screen, so its
        // component identifies where a successful login leads.
        Intent home = signIn(Gateway.MANAGER, Gateway.PASSWORD);

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Application app = Application.getInstance();
        assertEquals(Gateway.MANAGER, Pref.getString(app, "last_account", ""));
        assertTrue(Pref.getString(app, "login_data", "").contains(Gateway.MANAGER));
        assertTrue(Pref.getLong(app, "login_time", 0) > 0);
        // The stored `cookies` value must be a session id that the gateway maps back to the
        // signed-in mobile, so the saved cookie is a live server session.
        assertEquals(Gateway.MANAGER, gateway.sessionMobile(Pref.getString(app, "cookies", "")));
        assertTrue(LoginManager.getInstance().isManager());
    }

    @Test
    public void emptyFieldsAreToastedAndARefusedPasswordShowsTheGatewaysMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String sid = loadCookiePage(login);
        EditText account = login.findViewById(R.id.account), password = login.findViewById(R.id.password);
        Button button = login.findViewById(R.id.btn_login);
        // The login button is enabled only while both fields are non-empty, as the toggling below
        // shows: enabled with both filled, disabled as soon as either is cleared.
        assertFalse(button.isEnabled());
        password.setText("654321");
        account.setText(Gateway.MANAGER);
        assertTrue(button.isEnabled());
        account.setText("");
        assertFalse(button.isEnabled());
        // performClick still reaches the click handler of a disabled button, so the app's own
        // empty-field check runs and shows a toast instead of sending a request.
        button.performClick();
        assertEquals(login.getString(R.string.tip_input_mobile), ShadowToast.getTextOfLatestToast());
        account.setText(Gateway.MANAGER);
        password.setText("");
        assertFalse(button.isEnabled());
        button.performClick();
        assertEquals(login.getString(R.string.tip_input_password), ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        // The password 654321 is not Gateway.PASSWORD, so the gateway refuses it, and its message
        // text is shown in the errinfo view instead of a toast.
        button.performClick();
        TextView error = login.findViewById(R.id.errinfo);
        waitFor(() -> error.length() > 0);
        assertEquals("Wrong account or password", error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(gateway.sessionMobile(sid));
        assertEquals(0, Pref.getLong(login, "login_time", 0));
    }

    @Test
    public void aBadSignatureOrNoAnswerIsANetworkErrorAndOfflineOpensItsScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loadCookiePage(login);
        ((EditText) login.findViewById(R.id.account)).setText(Gateway.MANAGER);
        ((EditText) login.findViewById(R.id.password)).setText(Gateway.PASSWORD);
        // Sets a public key taken from a separate Gateway instance, which the test expects not to
        // match the running gateway's signatures; the reply is then rejected with the
        // verify_sign_error toast and nothing is saved.
        System.setProperty("ksher.public_key", new Gateway().publicKeyBase64());
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.verify_sign_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Points the host at loopback port 1 and clears the active network so the next request
        // cannot reach the gateway; the app must then open NetworkErrorActivity rather than show a
        // toast.
        System.setProperty("ksher.host", "http://127.0.0.1:1");
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NetworkErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, Pref.getLong(login, "login_time", 0));

        NetworkErrorActivity error = Robolectric.buildActivity(NetworkErrorActivity.class, next).setup().get();
        ViewHeader header = error.findViewById(R.id.viewHeader);
        assertEquals(error.getString(R.string.app_name), header.getCenterTitle().getText().toString());
        // The header's left icon acts as a back button, and pressing it finishes the error screen.
        header.getLeftIcon().performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void aForcedNewerVersionStopsSignInAndInstallsTheDownloadedApk() throws IOException {
        // With a required version of 1.1, the sign-in reply forces an upgrade dialog before any
        // login is saved or any activity is started.
        gateway.requiredVersion = "1.1";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loadCookiePage(login);
        ((EditText) login.findViewById(R.id.account)).setText(Gateway.MANAGER);
        ((EditText) login.findViewById(R.id.password)).setText(Gateway.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.new_version_required, "1.1"), dialogMessage());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, Pref.getLong(login, "login_time", 0));

        // button1 is the dialog's positive button; pressing it downloads the APK and then starts
        // an ACTION_VIEW Intent with the package-archive MIME type.
        press(android.R.id.button1);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, gateway.calls("/apk/app.apk"));
        // The APK is looked up under the app cache root in DownloadItem.folder, using the last
        // path segment of the install URI, and the stub gateway served the bytes "APK 1.1".
        File apk = new File(FileManager.getInstance().getAppCacheRoot(), DownloadItem.folder + "/" + install.getData().getLastPathSegment());
        assertEquals("APK 1.1", new String(Files.readAllBytes(apk.toPath())));
        // The dialog is still showing after the install starts, so sign-in stays blocked until the
        // required version changes.
        assertEquals(login.getString(R.string.new_version_required, "1.1"), dialogMessage());

        // Lowering the required version to 1.0 lets the same account sign in normally.
        gateway.requiredVersion = "1.0";
        signIn(Gateway.MANAGER, Gateway.PASSWORD);
    }

    @Test
    public void newMerchantOpensTheRegistrationPageInTheAppLanguage() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_new_merchant).performClick();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The registration URL uses the app language, which is en in these tests, and the
        // WebActivity hides its native header for this page.
        assertEquals(gateway.hostUrl() + "/th?lang=en", url);
        assertEquals(View.GONE, page.findViewById(R.id.viewHeader).getVisibility());

        // Submits the registration form directly to the stub so the new mobile and password can
        // then sign in as the manager of the new shop.
        postPage(url, null, "shop", "New Shop", "mobile", "0855555555", "password", "654321");
        signIn("0855555555", "654321");
        assertEquals("New Shop", LoginManager.getInstance().getMerchName());
        assertTrue(LoginManager.getInstance().isManager());

        // A load error of -2 replaces the page with the app's built-in network-error HTML.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", url);
        assertEquals(Constants.getNetworkErrorHtml(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tripleTapOnTheVersionTellsWhetherPushIsAvailable() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("short");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View version = login.findViewById(R.id.tv_version);
        version.performClick();
        version.performClick();
        // Two taps show nothing; only the third tap in a row shows the push status toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        version.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google push is unavailable\n-"));

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(new String(new char[150]).replace('\0', 'x'));
        for (int i = 0; i < 3; i++) version.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google push is available\n-"));
    }
}

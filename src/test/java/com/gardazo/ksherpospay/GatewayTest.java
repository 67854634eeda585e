package com.gardazo.ksherpospay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardazo.ksherpospay.activity.LoginActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.ksher.ksherboss.pro.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import stub.gateway.Gateway;

/** Base of the tests: a fresh stand-in gateway, with the app's host and key settings pointed at it. */
public abstract class GatewayTest {

    protected Gateway gateway;

    @Before
    public void startGateway() throws Exception {
        // A test that ended right after a ButterKnife click leaves its clicks switched off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // ButterKnife turns this static flag off on a click and back on from a posted runnable. If
        // a test ends before the looper runs, the next test would start with clicks ignored.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        gateway = new Gateway();
        gateway.start();
        // Set before any screen is built, so the app reaches this test's gateway and verifies with
        // its key.
        System.setProperty("ksher.host", gateway.hostUrl());
        System.setProperty("ksher.public_key", gateway.publicKeyBase64());
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Plays the cookie page the sign-in screen loads: it sets a new session id, then finishes loading. */
    protected String loadCookiePage(Activity login) {
        String sid = gateway.newSession();
        WebView webView = login.findViewById(R.id.webview);
        // The cookie must be set before onPageFinished, because finishing the page is what makes
        // the sign-in screen read it.
        CookieManager.getInstance().setCookie(Constants.getCookieUrl(), "webpy_session_id=" + sid);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return sid;
    }

    /** Signs in on the sign-in screen as a user would; answers the home screen it opens. */
    protected Intent signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loadCookiePage(login);
        ((EditText) login.findViewById(R.id.account)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The reply arrives on another thread, so the test waits until the sign-in screen
        // finishes.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        // Any other next screen fails the test, and the intent is shown in the message.
        if (!MainActivity.class.getName().equals(home.getComponent().getClassName())) throw new AssertionError(home);
        return home;
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets OkHttp's threads deliver replies between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything the final reply posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.gardazo.ksherpospay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zbar.Result;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.gateway.Gateway;

/** Screen helpers: home after sign-in, the next screen started, dialogs, scans, web pages. */
public abstract class ScreenTest extends GatewayTest {

    /** FileProvider keeps the file roots of the first test that shared a file; each test has its own. */
    @Before
    public void forgetFileRoots() throws Exception {
        // sCache is a static map, so clearing it makes FileProvider read the roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected MainActivity home(String mobile) {
        return home(mobile, Gateway.PASSWORD);
    }

    protected MainActivity home(String mobile, String password) {
        // Camera is granted up front, so no permission request interrupts screens that scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class, signIn(mobile, password)).setup().get();
    }

    /** Starts the next activity the given one started, which must be of the given class. */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the clock until the activity has started one of the given class, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return next(from, cls, true);
    }

    /** As next; without the clock (waitFor) when clock is false. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls, boolean clock) {
        Intent[] got = new Intent[1];
        BooleanSupplier started = () -> {
            Intent i;
            // Started intents of other classes are consumed and dropped until one of the given
            // class appears. The array lets the lambda keep the match between calls.
            while (got[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) got[0] = i;
            }
            return got[0] != null;
        };
        if (clock) until(started);
        else waitFor(started);
        return Robolectric.buildActivity(cls, got[0]).setup().get();
    }

    /** Like waitFor, but lets delayed messages run too. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the clock 100 ms on each pass, so delayed and repeated posts run. Gives up
            // after 20 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the clock until the gateway has answered the given number of order queries and the next one waits. */
    protected void untilQueried(int queries) {
        // Needs a dialog to have been shown already; getLatestDialog is read without a null check.
        until(() -> gateway.calls("/order_query_edc_by_order_code") == queries && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until no request is in flight and every reply has reached the screens. */
    protected static void settle() {
        try {
            // Reads NetworkAPI's client by reflection to see its running calls.
            Field f = NetworkAPI.class.getDeclaredField("mOkHttpClient");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(NetworkAPI.getInstance());
            waitFor(() -> {
                // Idles first, so replies already posted reach the screens before the count is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                return client.dispatcher().runningCallsCount() == 0;
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The connection drops: no network, and the gateway is out of reach. */
    protected static void offline(Activity a) {
        // Port 1 refuses connections, and a null active network makes NetUtil report TYPE_NONE.
        System.setProperty("ksher.host", "http://127.0.0.1:1");
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The latest showing dialog of the given kind. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(Class<T> kind) {
        Dialog[] got = new Dialog[1];
        until(() -> {
            // Later entries win, so the most recently shown matching dialog is returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (kind.isInstance(d) && d.isShowing()) got[0] = d;
            return got[0] != null;
        });
        return (T) got[0];
    }

    protected static String dialogMessage() {
        return ((TextView) dialog(com.gardazo.ksherpospay.dialog.Dialog.class).findViewById(R.id.message)).getText().toString();
    }

    /** Presses a button of the app's message dialog (android.R.id.button1/2), or a channel of the pay dialog. */
    protected static void press(int button) {
        // button1 and button2 belong to the app's message dialog. Any other id is looked up in the
        // pay dialog.
        Class<? extends Dialog> kind = button == android.R.id.button1 || button == android.R.id.button2
                ? com.gardazo.ksherpospay.dialog.Dialog.class : com.gardazo.ksherpospay.dialog.PayDialog.class;
        dialog(kind).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses yes (button1) or no (button2) on the latest dialog. */
    protected static void answer(boolean yes) {
        // Does not idle afterwards; the caller runs the looper.
        ShadowDialog.getLatestDialog().findViewById(yes ? android.R.id.button1 : android.R.id.button2).performClick();
    }

    protected static void scan(ScanViewActivity screen, String code) {
        Result r = new Result();
        r.setContents(code);
        screen.handleResult(r);
    }

    /** Clicks as a user does, one at a time: ButterKnife drops a click until the main looper has run. */
    protected static void type(Activity a, int... keys) {
        for (int k : keys) {
            a.findViewById(k).performClick();
            // Without this idle, ButterKnife would drop the next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            // Searches children from last to first, so the topmost web view is found.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The web view of a WebActivity or of the first WebViewFragment. */
    protected static WebView webView(Activity a) {
        // Assumes the web view is the container's first child.
        return (WebView) ((ViewGroup) a.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    protected static String loaded(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /** The page the web view would show, fetched with the app's session. */
    protected static String get(String url) throws Exception {
        // The stored "cookies" value is the session id itself.
        String sid = Pref.getString(RuntimeEnvironment.getApplication(), "cookies", "");
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", "webpy_session_id=" + sid).build()).execute().body().string();
    }

    /** What a page's form does: posts its fields, with the session cookie when given. */
    protected static String postPage(String url, String sid, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // fields come in name, value pairs; an odd count throws.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (sid != null) request.header("Cookie", "webpy_session_id=" + sid);
        // try-with-resources closes the response after the body is read.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}

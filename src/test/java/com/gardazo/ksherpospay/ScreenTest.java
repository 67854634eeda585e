package com.gardazo.ksherpospay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.utils.Pref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zbar.Result;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Screen helpers: home after sign-in, the next screen started, dialogs, scans, web pages. */
public abstract class ScreenTest extends GatewayTest {

    protected MainActivity home(String mobile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class, signIn(mobile, stub.gateway.Gateway.PASSWORD)).setup().get();
    }

    /** Runs the clock until the activity has started one of the given class, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] got = new Intent[1];
        until(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) got[0] = i;
            return got[0] != null;
        });
        return Robolectric.buildActivity(cls, got[0]).setup().get();
    }

    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The latest showing dialog of the given kind. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(Class<T> kind) {
        Dialog[] got = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (kind.isInstance(d) && d.isShowing()) got[0] = d;
            return got[0] != null;
        });
        return (T) got[0];
    }

    protected static String dialogMessage() {
        return ((TextView) dialog(com.gardazo.ksherpospay.dialog.Dialog.class).findViewById(api.qcloud.R.id.message)).getText().toString();
    }

    /** Presses a button of the app's message dialog (android.R.id.button1/2), or a channel of the pay dialog. */
    protected static void press(int button) {
        Class<? extends Dialog> kind = button == android.R.id.button1 || button == android.R.id.button2
                ? com.gardazo.ksherpospay.dialog.Dialog.class : com.gardazo.ksherpospay.dialog.PayDialog.class;
        dialog(kind).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void scan(ScanViewActivity screen, String code) {
        Result r = new Result();
        r.setContents(code);
        screen.handleResult(r);
    }

    protected static void type(Activity a, int... keys) {
        for (int k : keys) a.findViewById(k).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The page the web view would show, fetched with the app's session. */
    protected static String get(String url) throws Exception {
        String sid = Pref.getString(RuntimeEnvironment.getApplication(), "cookies", "");
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", "webpy_session_id=" + sid).build()).execute().body().string();
    }
}

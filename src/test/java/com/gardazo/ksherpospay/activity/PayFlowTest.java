package com.gardazo.ksherpospay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.ksherpospay.GatewayTest;
import com.gardazo.ksherpospay.activity.base.BasePayActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.ksher.ksherboss.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zbar.Result;
import stub.gateway.Gateway;

/** Helpers of the payment tests: home, the collection screen, keys, dialogs, the next screen. */
public abstract class PayFlowTest extends GatewayTest {

    protected MainActivity home(String mobile) {
        return Robolectric.buildActivity(MainActivity.class, signIn(mobile, Gateway.PASSWORD)).setup().get();
    }

    protected CollectionActivity collection(String mobile, int tile) {
        MainActivity home = home(mobile);
        home.findViewById(tile).performClick();
        return Robolectric.buildActivity(CollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The scan screen as every caller opens it: MDR first. */
    protected static PayScanActivity scanScreen(Activity from, PayChannel channel, double amount) {
        BasePayActivity.showPay(from, amount, channel, false);
        return next(from, PayScanActivity.class);
    }

    protected static void scan(PayScanActivity screen, String code) {
        Result r = new Result();
        r.setContents(code);
        screen.handleResult(r);
    }

    /** Clicks as a user does, one at a time: ButterKnife drops a click until the main looper has run. */
    protected static void type(Activity a, int... keys) {
        for (int k : keys) {
            a.findViewById(k).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void enter(Activity a, String... boxes) {
        int[] ids = {R.id.et_num1, R.id.et_num2, R.id.et_num3, R.id.et_num4, R.id.et_num5};
        for (int i = 0; i < boxes.length; i++) ((EditText) a.findViewById(ids[i])).setText(boxes[i]);
    }

    protected static void touch(Activity a, int id) {
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void answer(boolean yes) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(yes ? android.R.id.button1 : android.R.id.button2).performClick();
    }

    /** Runs the clock until the activity has started one of the given class, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return next(from, cls, true);
    }

    protected static <T extends Activity> T next(Activity from, Class<T> cls, boolean clock) {
        Intent[] got = new Intent[1];
        BooleanSupplier started = () -> {
            Intent i;
            while (got[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) got[0] = i;
            }
            return got[0] != null;
        };
        if (clock) until(started);
        else waitFor(started);
        return Robolectric.buildActivity(cls, got[0]).setup().get();
    }

    /** Lets the clock and the wall clock run for a while. */
    protected static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Like waitFor, but lets delayed messages run too. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
}

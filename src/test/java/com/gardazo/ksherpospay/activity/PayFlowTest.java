package com.gardazo.ksherpospay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.base.BasePayActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.ksher.ksherboss.pro.R;

import org.robolectric.Robolectric;

/** Helpers of the payment tests: the collection screen, the scan screen, code boxes. */
public abstract class PayFlowTest extends ScreenTest {

    protected CollectionActivity collection(String mobile, int tile) {
        MainActivity home = home(mobile);
        // The tile picks the currency tab the collection screen opens on.
        home.findViewById(tile).performClick();
        return Robolectric.buildActivity(CollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The scan screen as every caller opens it: MDR first. */
    protected static PayScanActivity scanScreen(Activity from, PayChannel channel, double amount) {
        BasePayActivity.showPay(from, amount, channel, false);
        return next(from, PayScanActivity.class);
    }

    protected static void enter(Activity a, String... boxes) {
        // At most five boxes can be filled; more arguments run past the id table.
        int[] ids = {R.id.et_num1, R.id.et_num2, R.id.et_num3, R.id.et_num4, R.id.et_num5};
        for (int i = 0; i < boxes.length; i++) ((EditText) a.findViewById(ids[i])).setText(boxes[i]);
    }

    protected static void touch(Activity a, int id) {
        // A raw touch-up is sent instead of a click, for views that react to touch events rather
        // than to clicks.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Lets the clock and the wall clock run for a while. */
    protected static void pass(long ms) {
        // The end is fixed before waiting, so real threads get at least this much wall time.
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }
}

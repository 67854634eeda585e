/*
 * Sets an activity's status bar either to a solid colour, optionally darkened, or, through the
 * builder, to transparent with the content laid out beneath it.
 */
package com.gardazo.ksherpospay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour, 0 keeps it as given.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // a is the fraction of each channel kept: alpha 51 gives a = 0.8, so a red of 200 becomes
        // 160.5 and is cut to 160.
        float a = 1 - alpha / 255f;
        Window window = activity.getWindow();
        // The system bar background flag must be on and translucent status off, or
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5)));
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity mActivity;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * Transparent status bar with the layout drawn under it.
         */
        public void init() {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // These flags lay the content out behind the status bar while keeping insets stable,
            // so the layout shows through the transparent bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}

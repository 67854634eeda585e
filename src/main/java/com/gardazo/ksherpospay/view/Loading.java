/*
 * Keeps one app-wide spinning progress dialog behind a lazily created singleton, so any screen can
 * show, relabel or dismiss the same dialog. Each show call dismisses the previous dialog first, so
 * the field holds at most one dialog at a time. The Activity overloads post the work onto that
 * activity's UI thread. dismiss clears the reference, which makes later setMessage and
 * setCancellable calls do nothing.
 */
package com.gardazo.ksherpospay.view;

import android.app.Activity;
import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ksher.ksherboss.pro.R;

public class Loading {

    public static Loading getInstance() {
        return Holder.instance;
    }

    private KProgressHUD dialog;

    public void show(Context activity, String message, boolean cancelable) {
        try {
            // Dismissing first keeps an older dialog from staying on screen with no reference left
            // to close it.
            dismiss();
            dialog = KProgressHUD
                    .create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(cancelable)
                    .show();
        } catch (Throwable e) {
            // Any failure while building or showing is only printed; dialog then stays null,
            // because dismiss above already cleared it.
            e.printStackTrace();
        }
    }


    public void show(Context activity, String message) {
        show(activity, message, true);
    }

    public void show(Context activity) {
        // Uses the default loading string and leaves the dialog cancelable.
        show(activity, activity.getString(R.string.loading));

    }

    public void setMessage(String message) {
        if (dialog != null) {
            dialog.setLabel(message);
        }
    }

    public void showOnUiThread(Activity activity, String message) {
        if (activity != null) {
            activity.runOnUiThread(() -> show(activity, message));
        }
    }

    public void dismiss(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(this::dismiss);
        }
    }

    public void setCancellable(boolean cancellable) {
        if (dialog != null) {
            dialog.setCancellable(cancellable);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The holder class is loaded only on the first getInstance call, so class initialization
     * creates the single instance lazily and once.
     */
    private static class Holder {
        private static Loading instance = new Loading();
    }
}

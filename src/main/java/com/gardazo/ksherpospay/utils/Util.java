/*
 * Static helpers shared by the screens: logout and navigation, error feedback, money conversion
 * between major and minor units, bitmap and URL handling, and thin wrappers over system services.
 * Logout shows the Loading dialog and asks NetworkAPI to end the session; whatever the reply, it
 * hands over to toLogin, which dismisses that dialog, clears Constants' cache and restarts at the
 * sign-in screen on the main thread.
 */
package com.gardazo.ksherpospay.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.LoginActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.NetworkErrorActivity;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

import java.io.File;
import java.util.List;

public class Util {

    private static final String LINE_ADD_FRIEND_URL = "https://line.me/R/ti/p/@example";

    /**
     * notifyServer: a user's own logout tells the server first; a forced one (session gone) does
     * not. Then the session is cleared and the login screen replaces every screen. activity may
     * be null.
     */
    public static void logout(Activity activity, boolean notifyServer) {
        if (!notifyServer) {
            toLogin(activity);
            return;
        }
        if (activity != null) {
            Loading.getInstance().show(activity, activity.getString(R.string.loading), false);
        }
        // The stored push id tells the server which device to drop; an empty value is sent when
        // none was saved. Success and error both continue to the sign-in screen, so a failed
        // request never blocks logout.
        NetworkAPI.getInstance().logoutFromAndroid(Pref.getString(Application.getInstance(), "google_push_id", ""), new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                toLogin(activity);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                toLogin(activity);
            }
        });
    }

    private static void toLogin(Activity activity) {
        // Posting to the main looper lets this run from a network callback thread, since dialogs
        // and activity starts need the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            Loading.getInstance().dismiss();
            Constants.clearCache();
            // With no activity the application context is used, which needs NEW_TASK; CLEAR_TASK
            // then removes every screen of the task, so Back cannot return to a signed-in one.
            Context context = activity != null ? activity : Application.getInstance();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        });
    }

    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tab", MainActivity.TAB_HOME);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, closing the screens above it,
        // and delivers the tab extra to it instead of creating a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Offline: the network error screen; otherwise the error text. Leaves any loading dialog up.
     */
    public static void showNetworkError(Activity activity, String msg) {
        if (NetUtil.isConnected(activity)) {
            toast(activity, msg);
        } else {
            // isConnected looks only at the active network, so a connected device with an
            // unreachable server still gets the toast.
            NetworkErrorActivity.show(activity);
        }
    }

    public static void toast(Activity activity, String msg) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    public static void dismissLoading(Activity activity) {
        Loading.getInstance().dismiss(activity);
    }

    /**
     * Major to minor units, e.g. 12.5 gives 1250.
     */
    public static long Yuan2Fen(double yuan) {
        // Rounding rather than casting matters: 0.29 * 100 is 28.999999999999996 in double, which
        // a cast would cut to 28 instead of 29.
        return Math.round(yuan * 100);
    }

    public static double changeF2Y(long fen) {
        // Dividing by 100.0 keeps the fraction: 1250 gives 12.5, and 5 gives 0.05.
        return fen / 100.0;
    }

    /**
     * Estimates the CNY value of a local amount with the merchant-to-wallet rate (local units per
     * CNY) of the login or the latest payment; 0 when unknown.
     */
    public static double localmoney2rmb(double money) {
        double rate = LoginManager.getInstance().getLoginResult().mch_to_cash;
        // A rate of 0 or below yields 0 instead of dividing by zero; with a rate of 5, 100 gives
        // 20.
        return rate > 0 ? money / rate : 0;
    }

    /**
     * Accepts plain Base64 or a data URL.
     */
    public static Bitmap base64ToBitmap(String base64) {
        // indexOf gives -1 when there is no comma, so plain Base64 is decoded whole; for a data
        // URL everything up to the comma is dropped. decodeByteArray returns null when the bytes
        // are not an image.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * URL-encodes each query value, since callers build URLs from raw values.
     */
    public static String paramsEncoder(String url) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url.substring(0, q + 1));
        String[] params = url.substring(q + 1).split("&");
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            builder.append(i > 0 ? "&" : "");
            // Only the value after the first '=' is encoded, so x=1 2 becomes x=1%202; keys, and
            // parameters without '=', are copied as they are.
            builder.append(eq < 0 ? params[i] : params[i].substring(0, eq + 1) + Uri.encode(params[i].substring(eq + 1)));
        }
        return builder.toString();
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /**
     * Black text on white, one line, for raster printing.
     */
    public static Bitmap textAsBitmap(String text, int sizePx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(sizePx);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The width is at least 1 because a bitmap cannot be created 0 wide, which empty text
        // would give; the height spans descent minus the negative ascent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                (int) Math.ceil(fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so it is filled white first.
        canvas.drawColor(Color.WHITE);
        // Putting the baseline at -ascent puts the tops of the tallest glyphs at the top edge.
        canvas.drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    public static void recycleBmp(Bitmap bitmap) {
        // Skipping null and already recycled bitmaps lets callers call this more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as in front; a lower importance such as
                    // IMPORTANCE_VISIBLE is reported as in background.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list, or no entry for this package, the app is treated as in background.
        return true;
    }

    /**
     * Plays the system notification sound.
     */
    public static void notification(Context context) {
        android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Offers the saved image to other apps; false when it cannot be shared.
     */
    public static boolean shareImage(Context context, String title, String imagePath) {
        try {
            File file = new File(imagePath);
            if (!file.exists()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The authority must match this app's FileProvider, named as the package name plus
            // .fileprovider; a file outside the provider's paths makes getUriForFile throw, and
            // the catch turns that into false.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            // The grant lets the chosen app read the content URI without a storage permission of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void addLineFriend(Context context) {
        open(context, LINE_ADD_FRIEND_URL);
    }

    /**
     * Opens the URL outside the app.
     */
    public static void open(Context context, String url) {
        // When no app can handle the URL, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The system settings page of this app, e.g. to grant a permission.
     */
    public static void showSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

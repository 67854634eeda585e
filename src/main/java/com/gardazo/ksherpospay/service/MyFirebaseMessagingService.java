/*
 * Turns incoming push data into either a system notification or an in-app message, and then may
 * speak the amount aloud. onMessageReceived reads the data payload, parses its body into a PushMsg
 * and picks a branch. If the app is in the background, or a reward push arrives while a payment
 * screen is on top, it posts a notification. Otherwise it hands the message to MessageManager.
 * onNewToken stores the refreshed push token in preferences for other code to read.
 */
package com.gardazo.ksherpospay.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.gardazo.ksherpospay.utils.MessageManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ksher.ksherboss.pro.R;
import com.ksher.pushvoice.VoicePlay;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Japan builds drop every push here, before anything is logged or parsed.
        if (Constants.isJapan()) {
            return;
        }

        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        String title = "";
        String message = "";

        // Only the data payload is read, and title and body stay "" when their keys are absent.
        Map<String, String> dataMap = remoteMessage.getData();

        if (dataMap.containsKey("title")) {
            title = dataMap.get("title");
        }

        if (dataMap.containsKey("body")) {
            message = dataMap.get("body");
        }

        Logger.d(TAG, "title: " + title);
        Logger.d(TAG, "message: " + message);

        Context ctx = getApplicationContext();


        // Only the body is parsed; the title is used just as the notification text, and a body
        // that fails to parse ends handling with no notification, dispatch or voice.
        PushMsg msg = new PushMsg(message);

        if (!msg.isParseOK()) {
            return;
        }

        // The notification path is taken when the app is backgrounded, or for a reward push while
        // canShowRewardPop says a payment screen is showing; every other push goes to the in-app
        // dispatcher.
        if (Util.isAppInBackground(ctx) || (msg.isReward() && !canShowRewardPop())) {
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("tab", MainActivity.TAB_TRANSACTIONS);
            intent.putExtra("push_type", msg.pushType);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each push
            // overwrites the tab and push_type extras of the previous one.
            PendingIntent pi = PendingIntent.getActivity(
                    ctx,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ksherboos_notify")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(title)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the id given to the builder; calling
                // createNotificationChannel again with an existing id does not add a second
                // channel.
                NotificationChannel channel = new NotificationChannel("ksherboos_notify",
                        "ksherboos_notify",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            // The fixed id 1000 makes each new push replace the shown notification instead of
            // stacking.
            manager.notify(1000, notificationBuilder.build());

            // Sound defaults to on and vibration (300 ms) to off when the user has never set these
            // preferences.
            if (Pref.getBoolean(ctx, "message_alert_sound", true)) {
                Util.notification(ctx);
            }

            if (Pref.getBoolean(ctx, "message_vibrate", false)) {
                Util.vibrate(ctx, 300L);
            }
        } else {
            MessageManager.getInstance().dispatchOnNewMessage(msg);
        }

        // Voice runs whichever branch was taken above, but never for reward pushes and only when
        // country_id is COUNTRY_TH.
        if (!msg.isReward() &&
                msg.country_id == PushMsg.COUNTRY_TH) {
            playVoice(msg);
        }
    }

    /**
     * Speaks "refund" for refund-success pushes and "collection" otherwise, with the pay channel
     * name and amount, unless the message_voice preference (default true) is off.
     */
    private void playVoice(PushMsg msg) {
        if (Pref.getBoolean(Application.getInstance(), "message_voice", true)) {
            String thpayVoiceChannel = "collection";
            if (msg.isRefundSuccess()) {
                thpayVoiceChannel = "refund";
            }
            VoicePlay.with(Application.getInstance()).play(thpayVoiceChannel, PayChannel.from(msg.channel).toString(), msg.amount);
        }

    }

    @Override
    public void onNewToken(String s) {
        Logger.d(TAG, "Refreshed token: " + s);
        Pref.putString(this, "google_push_id", s);
    }

    /**
     * Looks at the top activity of the first running task and returns false only when its class
     * name contains one of three payment screen names. It returns true when no task info comes
     * back.
     */
    private boolean canShowRewardPop() {
        ActivityManager aManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = aManager.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String className = componentInfo.getClassName();

            if (className.contains("CollectionActivity") || className.contains("PayActivity") || className.contains("PayScanActivity")) {
                return false;
            } else {
                return true;
            }
        }

        // 默认弹
        return true;
    }
}

/*
 * Feeds pushes to MyFirebaseMessagingService.onMessageReceived as data maps holding a title and a
 * JSON body, then checks what the app does with each one. The checks cover spoken text collected
 * in VoicePlay.SPOKEN, screens started from home, a notification with id 1000 while the process is
 * reported as backgrounded, and a check of a waiting payment. Each test reaches a signed-in state
 * through the ScreenTest helpers and sets foreground or background with background(). After
 * pushing, it runs later() so that screens started with a delay have appeared before it asserts.
 */
package com.gardazo.ksherpospay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.PayFailActivity;
import com.gardazo.ksherpospay.activity.PayTimeoutActivity;
import com.gardazo.ksherpospay.activity.PushMsgActivity;
import com.gardazo.ksherpospay.activity.RewardPopActivity;
import com.gardazo.ksherpospay.activity.TransactionActivity;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.firebase.messaging.RemoteMessage;
import com.ksher.ksherboss.pro.R;
import com.ksher.pushvoice.VoicePlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stub.gateway.Gateway;

/** J35: pushes handed to MyFirebaseMessagingService as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ScreenTest {

    /**
     * An order-success body. Tests build variants with String.replace, such as pushType to
     * refundSuccess, operator_id 1002 to 1001, kon KO77 to KO55, or an extra field before the
     * closing brace, so each of those substrings must occur exactly once.
     */
    private static final String ORDER = "{\"pushType\":\"orderSuccess\",\"kon\":\"KO77\",\"won\":\"4200000077\",\"amount\":\"100.00\","
            + "\"transType\":\"Ksher Boss\",\"transTime\":\"2024-03-05 14:07:09\",\"operator\":\"Cashier A\",\"m_name\":\"Test Shop\","
            + "\"channel\":\"wechat\",\"operator_id\":\"1002\"}";

    private Application app;
    /**
     * Counts MediaPlayer instances created while the test runs, so notification sounds can be
     * counted; JUnit makes a new test instance per test, so it starts at 0 each time.
     */
    private int sounds;

    @Before
    public void quiet() {
        app = Application.getInstance();
        // SPOKEN is static, so phrases spoken in an earlier test would otherwise still be in it.
        VoicePlay.SPOKEN.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
    }

    private void push(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        // A new service instance is set up for every push, so nothing kept on the service instance
        // carries from one push to the next.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    private static void later() {
        // Runs main-looper tasks due within the next 1.6 seconds; screens the service posts with a
        // delay show up only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private void background(boolean inBackground) {
        // The shadow ActivityManager then lists only this process, with IMPORTANCE_CACHED for
        // background and IMPORTANCE_FOREGROUND for foreground; the tests depend on the service
        // reading the difference from this list.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        me.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }

    @Test
    public void orderPushIsSpokenAndShownOnHome() {
        MainActivity main = home(Gateway.MANAGER);
        background(false);
        push("Payment received", ORDER);
        // Speech happens during onMessageReceived itself, before the looper runs, and is phrased
        // from type, channel and amount: orderSuccess on wechat for 100.00 gives "collection
        // wechat 100.00".
        assertEquals(Collections.singletonList("collection wechat 100.00"), VoicePlay.SPOKEN);
        later();
        PushMsgActivity shown = open(main, PushMsgActivity.class);
        assertEquals("KO77", text(shown, R.id.ksher_order_no));
        assertEquals("4200000077", text(shown, R.id.wechat_order_no));
        // The order-number title comes from the channel, here the wechat channel's label.
        assertEquals(PayChannel.WECHAT.getOrderNoString(), text(shown, R.id.title_order_no));
        assertEquals("100.00", text(shown, R.id.trans_amount));
        assertEquals("Cashier A", text(shown, R.id.operator));
        assertEquals("Test Shop", text(shown, R.id.merchant));
        assertEquals("orderSuccess", text(shown, R.id.message));
        assertEquals(shown.getString(R.string.transaction_amount_), text(shown, R.id.trans_amount_title));
        assertEquals(PayChannel.WECHAT.toDisplayString(), text(shown, R.id.channel));
        shown.findViewById(R.id.btn_close).performClick();
        assertTrue(shown.isFinishing());
        // In the foreground the push is shown on screen without creating any MediaPlayer.
        assertEquals(0, sounds);
    }

    @Test
    public void inTheBackgroundANotificationOpensTheTransactions() {
        home(Gateway.MANAGER);
        background(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        push("Payment received", ORDER);
        // Both pushes use notification id 1000, so the second replaces the first instead of adding
        // one.
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("Payment received", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ksherboos_notify", n.getChannelId());
        // With no settings written, a background push plays one sound, does not vibrate and is
        // spoken once.
        assertEquals(1, sounds);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, VoicePlay.SPOKEN.size());

        // Turning the alert sound and voice off and vibration on: the next push adds no sound and
        // no speech but vibrates for 300 ms.
        Pref.putBoolean(app, "message_alert_sound", false);
        Pref.putBoolean(app, "message_vibrate", true);
        Pref.putBoolean(app, "message_voice", false);
        push("Refunded", ORDER.replace("orderSuccess", "refundSuccess"));
        assertEquals("Refunded", shadowOf(nm).getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(nm).size());
        assertEquals(1, sounds);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, VoicePlay.SPOKEN.size());

        // Tapping the notification delivers its saved intent to MainActivity, which passes
        // straight on to TransactionActivity.
        Intent tap = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(TransactionActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownRefundAndCurrentOrderAreNotShownAndOthersSpeakRefund() {
        MainActivity main = home(Gateway.MANAGER);
        background(false);
        // Operator 1001 makes this the signed-in operator's own refund, as the test's name puts
        // it; it is still spoken, as "refund", but no screen opens.
        push("Refunded", ORDER.replace("orderSuccess", "refundSuccess").replace("1002", "1001"));
        assertEquals(Collections.singletonList("refund wechat 100.00"), VoicePlay.SPOKEN);
        later();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A push whose kon equals CURRENT_KSHER_ORDER_NO opens no screen; the static is reset
        // right away so that later pushes and tests are not suppressed.
        Constants.CURRENT_KSHER_ORDER_NO = "KO77";
        push("Payment received", ORDER);
        later();
        Constants.CURRENT_KSHER_ORDER_NO = "";
        assertNull(shadowOf(main).getNextStartedActivity());

        // A refund by operator 1002 does open PushMsgActivity, and the amount and time titles
        // switch to their refund labels.
        push("Refunded", ORDER.replace("orderSuccess", "refundSuccess"));
        later();
        PushMsgActivity shown = open(main, PushMsgActivity.class);
        assertEquals(shown.getString(R.string.refund_amount_), text(shown, R.id.trans_amount_title));
        assertEquals(shown.getString(R.string.refund_time_), text(shown, R.id.trans_time_title));

        // Neither a body carrying country_id 1 nor a body that is not JSON is spoken; the count of
        // 3 is the own refund, the current-order push and the other operator's refund.
        push("Other country", ORDER.replace("}", ",\"country_id\":1}"));
        push("Broken", "not json");
        assertEquals(3, VoicePlay.SPOKEN.size());
    }

    @Test
    public void rewardPopsOnHomeButWaitsBehindAPayment() {
        MainActivity main = home(Gateway.MANAGER);
        background(false);
        // A reward body with an empty kon and amount 50.
        String reward = "{\"pushType\":\"reward\",\"kon\":\"\",\"amount\":\"50\"}";
        push("Reward", reward);
        later();
        RewardPopActivity pop = open(main, RewardPopActivity.class);
        assertTrue(text(pop, R.id.tv_reward_amount).endsWith(" 50"));
        // Rewards are shown but never spoken.
        assertTrue(VoicePlay.SPOKEN.isEmpty());

        // With CollectionActivity reported as the top activity, the reward is not shown on top of
        // it; it goes to notification 1000, whose tap intent carries push_type "reward" and makes
        // MainActivity open RewardPopActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.gardazo.ksherpospay.activity.CollectionActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("Reward", reward);
        later();
        assertNull(shadowOf(main).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        assertEquals("reward", tap.getStringExtra("push_type"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(RewardPopActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushForTheWaitingOrderChecksIt() {
        signIn(Gateway.MANAGER, Gateway.PASSWORD);
        background(false);
        // A timeout screen waiting on order KO55 for 100, built through
        // PayResultBaseActivity.writeExtra.
        Intent wait = new Intent(app, PayTimeoutActivity.class);
        PayResultBaseActivity.writeExtra(wait, PayChannel.WECHAT, "M1", "KO55", "", 100, "2024-03-05 14:07:09", "", "", null);
        PayTimeoutActivity timeout = Robolectric.buildActivity(PayTimeoutActivity.class, wait).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        push("Payment received", ORDER);
        later();
        // A push for another order (KO77) opens no dialog on the waiting screen.
        assertSame(before, ShadowDialog.getLatestDialog());
        push("Payment received", ORDER.replace("KO77", "KO55"));
        // A push for the waited-on order opens a dialog straight away, without later(); the screen
        // then finishes and moves on to PayFailActivity.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        waitFor(timeout::isFinishing);
        assertEquals(PayFailActivity.class.getName(), shadowOf(timeout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenIsKeptAndSentAtSignInAndJapanIgnoresPushes() {
        // A new push token is stored under "google_push_id", and signing in then sends it to the
        // gateway for that account.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", Pref.getString(app, "google_push_id", ""));
        // A merchant priced in JPY gets no speech and no screen from pushes, even in the
        // foreground.
        gateway.merchant("M001").info.put("price_fee_type", "JPY");
        MainActivity main = home(Gateway.MANAGER);
        assertEquals("token-42", gateway.pushId(Gateway.MANAGER));

        background(false);
        push("Payment received", ORDER);
        later();
        assertTrue(VoicePlay.SPOKEN.isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

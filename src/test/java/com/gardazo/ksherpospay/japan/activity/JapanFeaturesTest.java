/*
 * Drives the Japan-related screens under Robolectric against the gateway stub, starting from a
 * logged-in home screen and going through settings, collection, scan and result screens. The
 * helpers settings, payByTrueMoney and oneQrRetry walk the shared opening steps of each flow and
 * return the screen that a test continues from. Each test checks what the screens show and also
 * what the gateway recorded: stored settings, fields of the last order, and counts of calls to
 * named endpoints. Gateway orders and call counts build up over a test, so later checks in the
 * same test read running totals.
 */
package com.gardazo.ksherpospay.japan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.CollectionActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.PayFailActivity;
import com.gardazo.ksherpospay.activity.PayScanActivity;
import com.gardazo.ksherpospay.activity.PaySuccessActivity;
import com.gardazo.ksherpospay.activity.PayTimeoutActivity;
import com.gardazo.ksherpospay.activity.SettingActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.gateway.Gateway;

/** J10 one-QR pay, J14 POS number of a paid order, J41 POS-number setting, and the Japan branches. */
@RunWith(RobolectricTestRunner.class)
public class JapanFeaturesTest extends ScreenTest {

    /**
     * Login used by the POS-number tests. Its settings are read back from the gateway under
     * merchant M002, while Gateway.MANAGER's settings are read under M001.
     */
    private static final String QR_SHOP_MANAGER = "0833333333";

    /**
     * Opens settings from the navigation drawer item. next returns the SettingActivity that the
     * home screen started.
     */
    private static SettingActivity settings(MainActivity home) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_settings));
        return next(home, SettingActivity.class);
    }

    /** Pays 12.00 THB by TrueMoney from the Thai collection button; answers the success screen. */
    private static PaySuccessActivity payByTrueMoney(MainActivity home) {
        // The Thai collection button opens the keypad, where typing 1 then 2 enters 12, treated as
        // 12.00.
        home.findViewById(R.id.btn_collection_th).performClick();
        CollectionActivity collection = next(home, CollectionActivity.class);
        type(collection, R.id.btn_num1, R.id.btn_num2);
        collection.findViewById(R.id.next).performClick();
        // android.R.id.button2 is the platform's negative dialog button. The pay channel is then
        // chosen from the TrueMoney item.
        press(android.R.id.button2);
        press(R.id.truemoney);
        PayScanActivity scan = next(collection, PayScanActivity.class);
        scan(scan, "50123456789012");
        return next(scan, PaySuccessActivity.class);
    }

    @Test
    public void posNumberSettingIsSavedForTheMerchant() {
        SettingActivity settings = settings(home(QR_SHOP_MANAGER));
        settings.findViewById(R.id.item_pos_no).performClick();
        PosNoSettingActivity posNo = next(settings, PosNoSettingActivity.class);
        View box = posNo.findViewById(R.id.cb_pos_no);
        // The box must be enabled for this merchant before it is tapped.
        assertTrue(box.isEnabled());

        box.performClick();
        // Saving is asynchronous, so the test waits until the gateway's stored pos_no becomes 1
        // before checking that the Pref copy and LoginManager's flag agree with it.
        until(() -> "1".equals(gateway.setting("M002", "0", "pos_no")));
        assertEquals("1", Pref.getString(posNo, "pos_no", ""));
        assertTrue(LoginManager.getInstance().isNeedPosNo());
    }

    @Test
    public void aRefusedPosNumberSaveIsNotActedOnAtTheNextPayment() {
        MainActivity home = home(QR_SHOP_MANAGER);
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.item_pos_no).performClick();
        PosNoSettingActivity posNo = next(settings, PosNoSettingActivity.class);
        CompoundButton box = posNo.findViewById(R.id.cb_pos_no);
        // Registering the refusal before the tap makes the gateway reject the put_setting call for
        // pos_no.
        gateway.refusedSettings.add("pos_no");
        box.performClick();
        // Waits for both the put call and the box going back to unchecked, so the refused value is
        // never kept on screen.
        until(() -> gateway.calls("/KsherBoss/put_setting") > 0 && !box.isChecked());
        PaySuccessActivity success = payByTrueMoney(home);
        // Drains every activity that the success screen started for a result. None of them may be
        // the POS-number input, which a stored pos_no of 1 would have requested.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(success).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(PosNoInputActivity.class.getName(), i.intent.getComponent().getClassName());
        }
    }

    @Test
    public void posNumberIsRecordedForAPaidOrder() {
        MainActivity home = home(QR_SHOP_MANAGER);
        // Putting 1 into Pref directly skips the settings screen; with it set, the success screen
        // asks for a number.
        Pref.putString(home, "pos_no", "1");
        PaySuccessActivity success = payByTrueMoney(home);
        ShadowActivity.IntentForResult asked = shadowOf(success).getNextStartedActivityForResult();
        // The input screen is built by hand from the intent the success screen asked with, because
        // the shadow only records that start.
        PosNoInputActivity input = Robolectric.buildActivity(PosNoInputActivity.class, asked.intent).setup().get();

        type(input, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5);
        // Five digits are not enough: confirm stays disabled until the sixth digit.
        assertFalse(input.findViewById(R.id.btn_confirm).isEnabled());
        // Back is consumed (onKeyDown returns true) and the screen stays open, so the number
        // cannot be skipped.
        assertTrue(input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(input.isFinishing());
        type(input, R.id.btn_num6);
        input.findViewById(R.id.btn_confirm).performClick();
        until(input::isFinishing);

        Gateway.Order order = gateway.lastOrder();
        assertEquals("123456", order.posNo);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Passes the input's result back to the success screen by hand, which then shows the
        // number row holding 123456.
        shadowOf(success).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals(View.VISIBLE, success.findViewById(R.id.view_pos_no).getVisibility());
        assertEquals("123456", text(success, R.id.tv_pos_no));
    }

    /** With the one-QR setting on, a failed 10.00 THB WeChat payment is retried: answers the one-QR scan screen. */
    private com.gardazo.ksherpospay.japan.activity.PayScanActivity oneQrRetry(MainActivity home) {
        SettingActivity settings = settings(home);
        // Turning one-QR on raises a dialog, and android.R.id.button1 is the platform's positive
        // button. The gateway's stored one_qrcode must reach 1 before paying.
        settings.findViewById(R.id.cb_one_qrcode).performClick();
        press(android.R.id.button1);
        until(() -> "1".equals(gateway.setting("M001", "1001", "one_qrcode")));

        home.findViewById(R.id.btn_collection_cn).performClick();
        CollectionActivity collection = next(home, CollectionActivity.class);
        // Typing 1 then 0 gives 10.00. button2 then answers the next dialog with its negative
        // button before the WeChat scan screen opens.
        type(collection, R.id.btn_num1, R.id.btn_num0);
        collection.findViewById(R.id.btn_wechat_pay).performClick();
        press(android.R.id.button2);
        PayScanActivity wechat = next(collection, PayScanActivity.class);
        // This code leads to the fail screen. Retry there opens the Japan one-QR scan screen
        // rather than the ordinary PayScanActivity.
        scan(wechat, "134567890123451111");
        PayFailActivity fail = next(wechat, PayFailActivity.class);
        fail.findViewById(R.id.btn_retry).performClick();
        return next(fail, com.gardazo.ksherpospay.japan.activity.PayScanActivity.class);
    }

    @Test
    public void oneQrRetryPaysWithTheAggregatedScan() {
        com.gardazo.ksherpospay.japan.activity.PayScanActivity oneQr = oneQrRetry(home(Gateway.MANAGER));
        // The retry carries the 10.00 amount over, and the one-QR screen shows the Alipay logo.
        assertEquals("฿ 10.00", text(oneQr, R.id.tv_amount));
        assertEquals(View.VISIBLE, oneQr.findViewById(R.id.logo_alipay).getVisibility());
        scan(oneQr, "284567890123456789");
        PaySuccessActivity success = next(oneQr, PaySuccessActivity.class);

        Gateway.Order order = gateway.lastOrder();
        assertEquals("SUCCESS", order.state);
        assertEquals("alipay", order.channel);
        // 10.00 is sent in hundredths as 1000. The 20-character order number is makeOrderNo's form
        // outside Japan: 17 digits plus a 3-character device suffix.
        assertEquals(1000, order.totalFee);
        assertEquals(20, order.mchOrderNo.length());
        assertEquals(PayChannel.ALIPAY.toDisplayString(), text(success, R.id.tv_pay_channel));
        // No pos_no was stored, so the number row is hidden. The operator row is shown for this
        // THB merchant.
        assertEquals(View.GONE, success.findViewById(R.id.view_pos_no).getVisibility());
        assertEquals(View.VISIBLE, success.findViewById(R.id.view_operator).getVisibility());
    }

    @Test
    public void oneQrScreenWhileTheOrderIsChecked() {
        com.gardazo.ksherpospay.japan.activity.PayScanActivity oneQr = oneQrRetry(home(Gateway.MANAGER));
        Intent intent = oneQr.getIntent();
        // A second code while the waiting order is checked starts no payment of its own.
        scan(oneQr, "284567890123450000");
        // Waits for the first status query, so the second scan arrives while the order is still
        // being checked.
        untilQueried(1);
        scan(oneQr, "134567890123456789");
        next(oneQr, PayTimeoutActivity.class);
        assertEquals("NOTSURE", gateway.lastOrder().state);
        assertEquals(2, gateway.orders().size());  // the failed WeChat payment and this one

        // Back between two checks: the queued checks neither query nor open a screen.
        oneQr = Robolectric.buildActivity(com.gardazo.ksherpospay.japan.activity.PayScanActivity.class, intent).setup().get();
        // A fresh screen is built from the same intent. Query counts keep running across the
        // rebuilt screens, so the targets here and below are running totals.
        scan(oneQr, "284567890123450000");
        untilQueried(6);
        oneQr.onBackPressed();
        // A wall-clock wait of 1.5 s gives any still-queued check time to fire. The count must
        // stay at 6 and no screen may start.
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
        assertEquals(6, gateway.calls("/order_query_edc_by_order_code"));
        assertNull(shadowOf(oneQr).getNextStartedActivity());

        // The connection drops between two checks: the timeout screen still opens.
        oneQr = Robolectric.buildActivity(com.gardazo.ksherpospay.japan.activity.PayScanActivity.class, intent).setup().get();
        scan(oneQr, "284567890123450000");
        untilQueried(7);
        offline(oneQr);
        next(oneQr, PayTimeoutActivity.class);
    }

    @Test
    public void japaneseMerchantGetsYenAmountsAndShortOrderNumbers() {
        // Setting both fee types to JPY before home() logs in makes the merchant a yen merchant.
        gateway.merchant("M001").info.put("price_fee_type", "JPY");
        gateway.merchant("M001").info.put("fee_type", "JPY");
        home(Gateway.MANAGER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.gardazo.ksherpospay.japan.activity.PayScanActivity.class);
        // The amount extra is a double. 1200 yen is shown with a thousands separator and no
        // decimals.
        intent.putExtra("amount", 1200.0);
        com.gardazo.ksherpospay.japan.activity.PayScanActivity oneQr = Robolectric.buildActivity(
                com.gardazo.ksherpospay.japan.activity.PayScanActivity.class, intent).setup().get();
        assertEquals("¥ 1,200", text(oneQr, R.id.tv_amount));
        scan(oneQr, "134567890123456789");
        PaySuccessActivity success = next(oneQr, PaySuccessActivity.class);

        Gateway.Order order = gateway.lastOrder();
        assertEquals("JPY", order.feeType);
        // Totals are still sent in hundredths for yen, so 1200 becomes 120000.
        assertEquals(120000, order.totalFee);
        // 17 characters is makeOrderNo's Japan form, which has no device suffix. The operator row
        // is hidden for this merchant.
        assertEquals(17, order.mchOrderNo.length());
        assertEquals(View.GONE, success.findViewById(R.id.view_operator).getVisibility());
    }
}

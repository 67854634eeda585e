/*
 * Covers the shown-QR flow: for a shop whose WeChat, Alipay and PromptPay are not
 * scan-the-customer channels, typing an amount opens a PayActivity with a QR code. showQr builds
 * that screen from the collection keypad, and back sends the back key straight to onKeyDown. The
 * tests check the order the gateway created and the texts on screen. They also check that the
 * order is polled until the customer pays, and what back and a channel switch do to the open
 * order.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stub.gateway.Gateway;

/** J09 pay by showing a QR code, J12 close a shown QR order or switch its channel. */
@RunWith(RobolectricTestRunner.class)
public class PayQrTest extends PayFlowTest {

    /**
     * Mobile number that signs in to the test shop where WeChat and Alipay show a QR instead of
     * scanning the customer's code.
     */
    private static final String QR_SHOP = "0833333333";

    private PayActivity showQr(String mobile, int amountKey) {
        CollectionActivity c = collection(mobile, R.id.btn_collection_cn);
        // The digit key followed by 0 makes a two-digit baht amount; btn_num5 then btn_num0 is 50,
        // shown as ฿ 50.00.
        type(c, amountKey, R.id.btn_num0);
        type(c, R.id.btn_wechat_pay);
        // The dialog raised after the channel tap is answered with no before the QR screen is
        // picked up.
        answer(false);
        return next(c, PayActivity.class);
    }

    private static void back(PayActivity pay) {
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void shownQrIsPolledUntilTheCustomerPays() {
        AtomicInteger played = new AtomicInteger();
        // Each prepared media item is counted and given a 400 ms duration, so the test can wait
        // until a sound has played on the QR screen.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        PayActivity pay = showQr(QR_SHOP, R.id.btn_num5);
        MchConfig mc = MchConfig.getInstance();
        assertFalse(mc.isBsC(PayChannel.WECHAT) || mc.isBsC(PayChannel.ALIPAY) || mc.isBsC(PayChannel.PROMPTPAY));
        assertTrue(mc.isBsC(PayChannel.TRUEMONEY) && mc.isBsC(PayChannel.LINEPAY) && mc.isBsC(PayChannel.AIRPAY) && mc.isBsC(PayChannel.ALIPAYPLUS));

        Gateway.Order o = gateway.lastOrder();
        assertEquals("qr", o.kind);
        assertEquals("wechat", o.channel);
        assertEquals("NO." + o.ksherOrderNo, text(pay, R.id.tv_order_no));
        assertEquals("฿ 50.00", text(pay, R.id.tv_amount));
        // The CNY line follows the baht amount: 50 gives 10.87 here, and 100 gives 21.74 in the
        // scan test.
        assertTrue(text(pay, R.id.tv_amount_cny).contains("10.87"));
        assertNotNull(((BitmapDrawable) ((ImageView) pay.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        until(() -> played.get() > 0);

        // Eight seconds of looper time plus half a second of wall clock let polling run. With
        // nobody having paid yet, the screen must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        pass(500);
        assertFalse(pay.isFinishing());
        // Only after the gateway marks the order paid does polling move the screen on to the
        // success screen.
        assertTrue(gateway.customerPays(o.ksherOrderNo));
        PaySuccessActivity ok = next(pay, PaySuccessActivity.class);
        assertEquals(o.ksherOrderNo, text(ok, R.id.tv_ksher_order_no));
        assertEquals("฿ 50.00", text(ok, R.id.tv_total_amount));
        assertEquals(o.mchOrderNo, text(ok, R.id.tv_mch_order_no));
    }

    @Test
    public void promptPayQrIsNativeAndBackLeavesItOpen() {
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_th);
        type(c, R.id.btn_num2, R.id.btn_num0);
        type(c, R.id.next);
        answer(false);
        // On the Thai tab, next brings up a channel picker where PromptPay is chosen; 20 baht
        // becomes totalFee 2000.
        ShadowDialog.getLatestDialog().findViewById(R.id.promptpay).performClick();
        PayActivity pay = next(c, PayActivity.class);
        Gateway.Order o = gateway.lastOrder();
        assertEquals("bbl_promptpay", o.channel);
        assertEquals(2000, o.totalFee);
        assertEquals("฿ 20.00", text(pay, R.id.tv_amount));
        assertEquals(View.GONE, pay.findViewById(R.id.tv_amount_cny).getVisibility());

        // For PromptPay, back finishes the screen at once without asking, and the order stays
        // NOTPAY rather than being closed.
        back(pay);
        assertTrue(pay.isFinishing());
        pass(300);
        assertEquals("NOTPAY", gateway.order(o.ksherOrderNo).state);
    }

    @Test
    public void shownQrCanBeCancelledOrSwitched() {
        PayActivity pay = showQr(QR_SHOP, R.id.btn_num3);
        Gateway.Order first = gateway.lastOrder();
        back(pay);
        // Declining the close prompt keeps the screen open and the first order NOTPAY.
        answer(false);
        assertEquals("NOTPAY", first.state);

        touch(pay, R.id.rb_alipay);
        // Confirming the switch to Alipay closes the first order and opens a new one for the same
        // 30 baht, totalFee 3000.
        answer(true);
        PayActivity alipay = next(pay, PayActivity.class);
        assertEquals("CLOSED", gateway.order(first.ksherOrderNo).state);
        Gateway.Order second = gateway.lastOrder();
        assertEquals("alipay", second.channel);
        assertEquals(3000, second.totalFee);

        back(alipay);
        // Confirming the close prompt on back returns home and closes the second order.
        answer(true);
        next(alipay, MainActivity.class);
        assertEquals("CLOSED", gateway.order(second.ksherOrderNo).state);
    }

    @Test
    public void closingAPaidQrIsRefusedAndPollingGoesOn() {
        PayActivity pay = showQr(QR_SHOP, R.id.btn_num4);
        Gateway.Order o = gateway.lastOrder();
        // The customer pays before the cashier tries to close, so the close is refused with
        // ORDERPAID and polling still reaches the success screen.
        gateway.customerPays(o.ksherOrderNo);
        back(pay);
        answer(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ORDERPAID"));
        next(pay, PaySuccessActivity.class);
        assertEquals("SUCCESS", gateway.order(o.ksherOrderNo).state);
    }
}

/*
 * Covers scanning the customer's code. The manager's shop treats WeChat and the Thai wallets as
 * scan-the-customer channels, so an amount leads to PayScanActivity. A scanned or typed auth code
 * then leads to a success, failure, timeout or network-error screen. Each auth code sent to the
 * test gateway picks an outcome, and the tests check both the gateway's order and the screen the
 * app opens. scanScreen opens the scan screen straight from home for a given channel and amount,
 * and enter fills the manual code boxes.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.MessageManager;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.gateway.Gateway;

/** J08 quick pay by scanning the customer's code, J11 query after a timeout, J13 retry. */
@RunWith(RobolectricTestRunner.class)
public class PayScanTest extends PayFlowTest {

    @Test
    public void scanCustomerCodeFromHomePaysAndShowsSuccess() {
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_cn);
        // WeChat being scan-the-customer for this shop is why the keypad leads to the scan screen
        // rather than to a QR.
        assertTrue(MchConfig.getInstance().isBsC(PayChannel.WECHAT));
        type(c, R.id.btn_num1, R.id.btn_num0, R.id.btn_num0);
        type(c, R.id.btn_wechat_pay);
        answer(false);
        PayScanActivity scan = next(c, PayScanActivity.class);
        assertEquals("฿ 100.00", text(scan, R.id.tv_amount));
        assertTrue(text(scan, R.id.tv_amount_cny).contains("21.74"));
        scan(scan, "134567890123456789");
        PaySuccessActivity ok = next(scan, PaySuccessActivity.class);

        Gateway.Order o = gateway.lastOrder();
        assertEquals("SUCCESS", o.state);
        // 100 baht is 10000 in hundredths, and the payer's wallet drops by exactly that from its
        // 1000000 start.
        assertEquals(10000, o.totalFee);
        assertEquals(1000000 - 10000, gateway.wallet("134567890123456789").balance);
        assertEquals(o.ksherOrderNo, text(ok, R.id.tv_ksher_order_no));
        assertEquals(o.channelOrderNo, text(ok, R.id.tv_channel_order_no));
        assertEquals("฿ 100.00", text(ok, R.id.tv_total_amount));
        // With no fee added on top, the MDR row stays hidden.
        assertEquals(View.GONE, ok.findViewById(R.id.view_mdr).getVisibility());
    }

    @Test
    public void failedPaymentsShowTheReasonAndRetryPays() {
        MainActivity home = home(Gateway.MANAGER);
        PayScanActivity s = scanScreen(home, PayChannel.WECHAT, 20);
        // The gateway answers this code with an expired-auth-code failure, whose message the fail
        // screen shows as the reason.
        scan(s, "134567890123451111");
        PayFailActivity fail = next(s, PayFailActivity.class);
        assertEquals(fail.getString(R.string.wx_err_AUTHCODEEXPIRE), text(fail, R.id.tv_info));

        s = scanScreen(home, PayChannel.WECHAT, 20);
        // A code that fits no channel gets the wrong-QR title and the WeChat code tip instead of a
        // reason.
        scan(s, "999999999999999999");
        fail = next(s, PayFailActivity.class);
        assertEquals(fail.getString(R.string.wrong_qr_code), text(fail, R.id.tv_title));
        assertEquals(fail.getString(R.string.qr_code_wechat_tip), text(fail, R.id.tv_qrcode_tip));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.view_qrcode_tip).getVisibility());

        s = scanScreen(home, PayChannel.WECHAT, 20);
        // This wallet lacks funds, so the order ends FAIL and the reason shown is the not-enough
        // message.
        scan(s, "134567890123450000");
        fail = next(s, PayFailActivity.class);
        assertEquals(fail.getString(R.string.wx_err_NOTENOUGH), text(fail, R.id.tv_info));
        assertEquals("FAIL", gateway.lastOrder().state);

        // Retry reopens the scan screen for the same 20 baht, so the good code pays an order of
        // 2000.
        type(fail, R.id.btn_retry);
        s = next(fail, PayScanActivity.class);
        scan(s, "134567890123456789");
        next(s, PaySuccessActivity.class);
        assertEquals("SUCCESS", gateway.lastOrder().state);
        assertEquals(2000, gateway.lastOrder().totalFee);
    }

    @Test
    public void codeLengthsFollowTheChannel() {
        // The country offers WeChat but not Alipay: the CN tab becomes a label, the Thai tab stays a choice.
        gateway.merchant("M001").info.put("country_support_channel", Arrays.asList("wechat", "bbl_promptpay", "truemoney", "linepay", "airpay"));
        MainActivity home = home(Gateway.MANAGER);
        PayScanActivity wechat = scanScreen(home, PayChannel.WECHAT, 40);
        // The WeChat layout weights the fourth box wider than the first, so the box widths follow
        // the channel's code length.
        assertTrue(((LinearLayout.LayoutParams) wechat.findViewById(R.id.et_num4).getLayoutParams()).weight
                > ((LinearLayout.LayoutParams) wechat.findViewById(R.id.et_num1).getLayoutParams()).weight);
        PayScanActivity airpay = scanScreen(home, PayChannel.AIRPAY, 40);
        type(airpay, R.id.btn_switch);
        // After switching to manual entry, AirPay's boxes take text input rather than only digits.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) airpay.findViewById(R.id.et_num1)).getInputType() & InputType.TYPE_MASK_CLASS);
        PayScanActivity s = scanScreen(home, PayChannel.TRUEMONEY, 40);
        assertEquals(View.VISIBLE, s.findViewById(R.id.radioGroup).getVisibility());
        // A 13-digit code, scanned or typed across four boxes, is not accepted for TrueMoney:
        // after a second, still no order has reached the gateway.
        scan(s, "5012345678901");
        type(s, R.id.btn_switch);
        enter(s, "5012", "3456", "7890", "1");
        pass(1000);
        assertTrue(gateway.orders().isEmpty());

        touch(s, R.id.rb_linepay);
        // The switch to LINE Pay is confirmed. Its code uses three boxes of four digits, so the
        // fourth box is hidden.
        answer(true);
        assertEquals(View.GONE, s.findViewById(R.id.et_num4).getVisibility());
        enter(s, "1234", "5678", "9012");
        PaySuccessActivity ok = next(s, PaySuccessActivity.class);
        Gateway.Order o = gateway.lastOrder();
        assertEquals("linepay", o.channel);
        // The three boxes "1234", "5678" and "9012" are joined into one 12-digit auth code.
        assertEquals("123456789012", o.authCode);
        // The 40 baht amount plus the ฿ 1.00 MDR gives totalFee 4100.
        assertEquals(4100, o.totalFee);
        assertEquals("฿ 1.00", text(ok, R.id.tv_mdr));
    }

    @Test
    public void unsureOrderGoesToTimeoutScreenThenCheckAndPushDecideIt() {
        MainActivity home = home(Gateway.MANAGER);
        PayScanActivity s = scanScreen(home, PayChannel.ALIPAY, 30);
        // This Alipay code leaves the order NOTSURE, which opens the timeout screen instead of a
        // result.
        scan(s, "284567890123450000");
        PayTimeoutActivity t = next(s, PayTimeoutActivity.class);
        Gateway.Order o = gateway.lastOrder();
        assertEquals("NOTSURE", o.state);

        type(t, R.id.btn_check);
        // Checking while the order is still open only gives the user-is-paying toast.
        waitFor(() -> t.getString(R.string.user_is_paying).equals(ShadowToast.getTextOfLatestToast()));
        gateway.customerPays(o.ksherOrderNo);
        // A push naming the order's number settles it: now that the gateway holds the order as
        // paid, the timeout screen moves on to success.
        MessageManager.getInstance().dispatchOnNewMessage(new PushMsg("{\"kon\":\"" + o.ksherOrderNo + "\"}"));
        PaySuccessActivity ok = next(t, PaySuccessActivity.class, false);
        assertEquals(o.ksherOrderNo, text(ok, R.id.tv_ksher_order_no));
        assertEquals("SUCCESS", gateway.order(o.ksherOrderNo).state);
    }

    @Test
    public void aConnectionLostWhileTheOrderIsCheckedEndsOnTheTimeoutScreen() {
        gateway.setWallet("134567890123459999", "wechat", 1000000, true);
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_cn);
        type(c, R.id.btn_num3, R.id.btn_num0);
        type(c, R.id.btn_wechat_pay);
        answer(false);
        PayScanActivity s = next(c, PayScanActivity.class);
        scan(s, "134567890123459999");
        // The connection is cut once the gateway has been queried once about the order. The
        // unanswered check then ends on the timeout screen, which carries the order number.
        untilQueried(1);
        offline(s);
        PayTimeoutActivity t = next(s, PayTimeoutActivity.class);
        assertEquals(gateway.lastOrder().ksherOrderNo, t.getIntent().getStringExtra(PayTimeoutActivity.EXTRA_KSHER_ORDERNO));
    }

    @Test
    public void aPaymentSentOfflineShowsTheNetworkErrorAndDropsTheLoading() {
        PayScanActivity s = scanScreen(home(Gateway.MANAGER), PayChannel.WECHAT, 20);
        // Going offline before the scan makes the pay call itself fail.
        offline(s);
        scan(s, "134567890123456789");
        next(s, NetworkErrorActivity.class);
        settle();  // the pay call has ended (another screen may have started the first error screen)
        // The loading dialog shown during the pay call must be dismissed once the call has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

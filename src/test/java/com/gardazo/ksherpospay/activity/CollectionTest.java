/*
 * Drives the collection screen on Robolectric through the PayFlowTest helpers. collection() opens
 * the screen from a home tile, type() presses keys, next() follows the activity that was started,
 * and gateway records the orders that reach the stub server. One test runs a Thai payment that
 * goes through remarks, a wallet picker and an MDR surcharge. Others check the keypad limits and
 * the coupon question, the left-to-right calculator, and the conversion of amounts to minor units.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.fragment.RemarkInputFragment;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.Util;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.gateway.Gateway;

/** J07: start a collection from home; the keypad, the calculator, remarks, wallets and the coupon question. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends PayFlowTest {

    @Test
    public void thaiCollectionTakesRemarksAndAWalletThenPaysWithMdr() {
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_th);
        // Both flags are stored after the screen is open but before Next is pressed, and the test
        // then expects the remark dialog.
        Pref.putString(c, "collection_remark", "1");
        Pref.putString(c, "th_wallet_remark_enable", "1");
        // The keys 1, 2, point and 5 give 12.5, which is later shown as ฿ 12.50.
        type(c, R.id.btn_num1, R.id.btn_num2, R.id.btn_point, R.id.btn_num5);
        type(c, R.id.next);
        // The remark fragment is added asynchronously, so the test polls for its tag before
        // reading the dialog.
        waitFor(() -> c.getSupportFragmentManager().findFragmentByTag("RemarkInputFragment") != null);
        Dialog remark = ((RemarkInputFragment) c.getSupportFragmentManager().findFragmentByTag("RemarkInputFragment")).getDialog();
        View ok = remark.findViewById(R.id.btn_ok);
        ((EditText) remark.findViewById(R.id.et_remark_merchant)).setText("   ");
        assertFalse(ok.isEnabled());
        ((EditText) remark.findViewById(R.id.et_remark_merchant)).setText(" Table 5 ");
        ((EditText) remark.findViewById(R.id.et_remark_customer)).setText("no ice");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Runs the work posted to the main looper so that the dialog's result is handled before
        // the next prompt is answered.
        shadowOf(Looper.getMainLooper()).idle();
        // Declines the coupon question, after which the wallet picker dialog is expected.
        answer(false);

        Dialog wallets = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, wallets.findViewById(R.id.airpay).getVisibility());
        wallets.findViewById(R.id.airpay).performClick();
        // AirPay is visible in the picker, but choosing it only raises the not-open toast and
        // starts nothing.
        assertEquals(c.getString(R.string.pay_channel_not_open), ShadowToast.getTextOfLatestToast());
        wallets.findViewById(R.id.truemoney).performClick();
        PayScanActivity scan = next(c, PayScanActivity.class);
        // The scan screen shows the base 12.50 plus the 0.31 MDR, which is 12.81.
        assertEquals("฿ 12.81", text(scan, R.id.tv_amount));
        scan(scan, "50123456789012");
        PaySuccessActivity paid = next(scan, PaySuccessActivity.class);

        Gateway.Order o = gateway.lastOrder();
        assertEquals("truemoney", o.channel);
        // 1281 is 12.81 in minor units, the same conversion that Util.Yuan2Fen performs.
        assertEquals(1281, o.totalFee);
        assertEquals("Table 5", o.merchantRemark);
        assertEquals("no ice", o.consumerRemark);
        assertEquals("Table 5", text(paid, R.id.tv_remark_merchant));
        // The success screen splits the total: 12.50 + 0.31 = 12.81.
        assertEquals("฿ 12.50", text(paid, R.id.tv_trans_amount));
        assertEquals("฿ 0.31", text(paid, R.id.tv_mdr));
        assertEquals("฿ 12.81", text(paid, R.id.tv_total_amount));
    }

    /**
     * The gateway's channel list is set before the screen opens, so Alipay is missing from it and
     * WeChat Pay is present.
     */
    @Test
    public void keypadLimitsTheAmountAndCouponQuestionOpensCouponScan() {
        gateway.merchant("M001").info.put("mch_support_channel", Arrays.asList("wechat", "bbl_promptpay", "truemoney", "linepay"));
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_cn);
        View wechat = c.findViewById(R.id.btn_wechat_pay);
        // Two zeros collapse to a single 0, and a zero amount keeps WeChat Pay disabled.
        type(c, R.id.btn_num0, R.id.btn_num0);
        assertEquals("0", text(c, R.id.text_keyboard_number));
        assertFalse(wechat.isEnabled());
        // The second point is ignored and the third decimal digit is dropped, so the keys 5 . . 1
        // 2 3 give 5.12.
        type(c, R.id.btn_num5, R.id.btn_point, R.id.btn_point, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3);
        assertEquals("5.12", text(c, R.id.text_keyboard_number));
        assertTrue(wechat.isEnabled());
        type(c, R.id.btn_del);
        assertEquals("5.1", text(c, R.id.text_keyboard_number));
        // A long press on delete clears the whole amount back to 0.
        c.findViewById(R.id.btn_del).performLongClick();
        assertEquals("0", text(c, R.id.text_keyboard_number));
        assertFalse(wechat.isEnabled());
        // A point typed on 0 keeps the zero and shows "0.".
        type(c, R.id.btn_point);
        assertEquals("0.", text(c, R.id.text_keyboard_number));
        c.findViewById(R.id.btn_del).performLongClick();
        // Nine digits are typed but only eight are accepted, so the 9 is dropped.
        type(c, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7,
                R.id.btn_num8, R.id.btn_num9);
        assertEquals("12345678", text(c, R.id.text_keyboard_number));

        type(c, R.id.btn_alipay);
        assertEquals(c.getString(R.string.pay_channel_not_open), ShadowToast.getTextOfLatestToast());
        type(c, R.id.btn_wechat_pay);
        // Accepting the coupon question starts CouponScanActivity with the amount as a double and
        // the CN ordinal, and creates no order.
        answer(true);
        Intent coupon = shadowOf(c).getNextStartedActivity();
        assertEquals(CouponScanActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(12345678.0, coupon.getDoubleExtra("amount", 0), 0);
        assertEquals(Country.CN.ordinal(), coupon.getIntExtra("country", -1));
        assertTrue(gateway.orders().isEmpty());
    }

    @Test
    public void calculatorWorksLeftToRightWithPercent() {
        CollectionActivity c = collection(Gateway.MANAGER, R.id.btn_collection_cn);
        type(c, R.id.btn_num7);
        // Switching to the calculator resets the display to 0 and discards the 7 already typed.
        type(c, R.id.rb_calc);
        assertEquals("0", text(c, R.id.text_keyboard_number));
        assertEquals(View.VISIBLE, c.findViewById(R.id.calculator).getVisibility());
        // The expression is evaluated left to right: 2+3 is 5, then 5x4 is 20, not the 14 that
        // operator precedence would give.
        type(c, R.id.num_2, R.id.op_add, R.id.num_3, R.id.op_mul, R.id.num_4, R.id.op_calc);
        assertEquals("2+3x4", text(c, R.id.tv_exp));
        assertEquals("20", text(c, R.id.text_keyboard_number));
        // 200x10% gives 20, then +5 gives 25.
        type(c, R.id.clear, R.id.num_2, R.id.num_0, R.id.num_0, R.id.op_mul, R.id.num_1, R.id.num_0, R.id.percent, R.id.op_add,
                R.id.num_5, R.id.op_calc);
        assertEquals("25", text(c, R.id.text_keyboard_number));
        type(c, R.id.clear, R.id.num_1, R.id.op_sub, R.id.num_4, R.id.op_calc);
        assertEquals("-3", text(c, R.id.text_keyboard_number));
        // 1-4 gives -3, and a negative amount keeps WeChat Pay disabled.
        assertFalse(c.findViewById(R.id.btn_wechat_pay).isEnabled());
    }

    @Test
    public void amountsTravelInMinorUnits() {
        // 0.29 and 19.99 are not exact as doubles, yet they must round to exactly 29 and 1999
        // minor units; changeF2Y turns minor units back into major units.
        assertEquals(29, Util.Yuan2Fen(0.29));
        assertEquals(1999, Util.Yuan2Fen(19.99));
        assertEquals(1281, Util.Yuan2Fen(12.81));
        assertEquals(12.81, Util.changeF2Y(1281), 0);
        assertEquals(0.05, Util.changeF2Y(5), 0);
    }
}

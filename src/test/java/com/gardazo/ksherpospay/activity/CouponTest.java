/*
 * Exercises the coupon screens against the stub gateway. A code is scanned on CouponScanActivity
 * and checked into ReplaceMoneyCouponActivity. From there the coupon is redeemed directly, paid
 * through a wallet, redeemed through another channel, or sent back to the collection keypad for an
 * amount. To confirm what the app sent, the tests read the coupon records the gateway holds, such
 * as status, cashier and order number. Some tests edit those records first to force the used,
 * expired, refunded or too-early cases. The last test loads the coupon list and use-record web
 * pages and reloads the records for a date picked in a dialog.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.entity.Caller;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.dialog.DataDialog;
import com.gardazo.ksherpospay.tools.CouponUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.gateway.Gateway;

/** J16-J19: check, redeem and pay with coupons and vouchers; the coupon web pages. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends ScreenTest {

    /**
     * Codes known to the stub gateway; each constant's name states the state the tests expect the
     * gateway to report for it.
     */
    private static final String THRESHOLD = "W222001133221111", VOUCHER = "C100000000000001", USED = "C100000000000002",
            EXPIRED = "C100000000000003", FUTURE = "C100000000000004";

    /**
     * Signs in as the manager; tests that build coupon screens directly still call it first and
     * discard the result.
     */
    private MainActivity home() {
        return home(Gateway.MANAGER);
    }

    /** The scan screen as J07's "use a coupon?" opens it, with an amount. */
    private CouponScanActivity scanWithAmount(double amount) {
        // Builds the scan screen from the same intent helper the app uses, with no check response;
        // an amount of 0 is the case with no amount.
        return Robolectric.buildActivity(CouponScanActivity.class,
                CouponUtil.getCouponIntent(RuntimeEnvironment.getApplication(), CouponScanActivity.class, amount, null, Country.CN))
                .setup().get();
    }

    /**
     * Scans a code and expects the check to open the coupon detail screen.
     */
    private ReplaceMoneyCouponActivity check(CouponScanActivity scan, String code) {
        scan(scan, code);
        return next(scan, ReplaceMoneyCouponActivity.class);
    }

    /**
     * A voucher checked from home offers only the check button and leaves the right button hidden.
     */
    @Test
    public void voucherCheckedFromHomeIsRedeemedWithoutPayment() {
        MainActivity home = home();
        home.findViewById(R.id.btn_check).performClick();
        ReplaceMoneyCouponActivity coupon = check(next(home, CouponScanActivity.class), VOUCHER);

        assertEquals(coupon.getString(R.string.voucher), text(coupon, R.id.headerCenterTitle));
        assertEquals("Voucher 50", text(coupon, R.id.tv_coupon_introduce));
        assertEquals(coupon.getString(R.string.check_voucher), text(coupon, R.id.btn_left));
        assertEquals(View.GONE, coupon.findViewById(R.id.btn_right).getVisibility());

        coupon.findViewById(R.id.btn_left).performClick();
        assertEquals(coupon.getString(R.string.used_successfully), dialogMessage());
        // button1 is the positive button of the platform's alert dialog, here the one that
        // acknowledges success.
        press(android.R.id.button1);
        // After redemption, the same screen shows the code and the operator, and its left button
        // changes to "check another".
        assertEquals(VOUCHER, text(coupon, R.id.tv_coupon_code_num));
        assertEquals("Test Shop Manager", text(coupon, R.id.tv_operator_name));
        assertEquals(coupon.getString(R.string.check_another), text(coupon, R.id.btn_left));
        // The gateway's record is what proves the redemption: status 2 and the signed-in cashier's
        // name.
        Gateway.Coupon held = gateway.coupon(VOUCHER);
        assertEquals(2, held.status);
        assertEquals("Test Shop Manager", held.cashier);
    }

    @Test
    public void thresholdCouponPaysTheDiscountedAmountAndIsUsed() {
        MainActivity home = home();
        home.findViewById(R.id.btn_collection_cn).performClick();
        CollectionActivity collection = next(home, CollectionActivity.class);
        // Enters 600 before WeChat Pay raises the coupon question.
        type(collection, R.id.btn_num6, R.id.btn_num0, R.id.btn_num0);
        collection.findViewById(R.id.btn_wechat_pay).performClick();
        assertEquals(collection.getString(R.string.use_coupon_what), dialogMessage());
        press(android.R.id.button1);
        ReplaceMoneyCouponActivity coupon = check(next(collection, CouponScanActivity.class), THRESHOLD);

        assertEquals(View.VISIBLE, coupon.findViewById(R.id.ll_discount_info).getVisibility());
        // 600 subtotal minus a 100 discount leaves 500 to pay.
        assertTrue(text(coupon, R.id.tv_subtotal_money).endsWith(" 600.0"));
        assertTrue(text(coupon, R.id.tv_discount_money).endsWith(" 100.0"));
        assertTrue(text(coupon, R.id.tv_final_payment_money).endsWith(" 500.0"));

        coupon.findViewById(R.id.btn_right).performClick();
        press(R.id.wechat);
        PayScanActivity pay = next(coupon, PayScanActivity.class);
        scan(pay, "134567890123456789");
        next(pay, PaySuccessActivity.class);

        Gateway.Order order = gateway.lastOrder();
        assertEquals("SUCCESS", order.state);
        // rawFee 50000 is 500.00 in minor units, so the discounted amount is charged, not the 600.
        assertEquals(50000, order.rawFee);
        // The coupon is marked used only after the payment succeeds, so the test polls the gateway
        // until the status becomes 2.
        until(() -> gateway.coupon(THRESHOLD).status == 2);
        // The used coupon is tied to the Ksher order number of the payment.
        assertEquals(order.ksherOrderNo, gateway.coupon(THRESHOLD).orderNo);
    }

    @Test
    public void couponQrOrderSwitchedToAnotherChannelStillUsesTheCoupon() {
        // Signs in with a different account, by phone number, for the same coupon flow.
        MainActivity home = home("0833333333");
        home.findViewById(R.id.btn_collection_cn).performClick();
        CollectionActivity collection = next(home, CollectionActivity.class);
        type(collection, R.id.btn_num6, R.id.btn_num0, R.id.btn_num0);
        collection.findViewById(R.id.btn_wechat_pay).performClick();
        press(android.R.id.button1);
        ReplaceMoneyCouponActivity coupon = check(next(collection, CouponScanActivity.class), THRESHOLD);
        coupon.findViewById(R.id.btn_right).performClick();
        press(R.id.wechat);
        PayActivity wechat = next(coupon, PayActivity.class);
        // The switch to Alipay is triggered by a touch-up event sent to the radio button, and
        // answer(true) confirms it.
        wechat.findViewById(R.id.rb_alipay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        answer(true);
        PayActivity alipay = next(wechat, PayActivity.class);

        // The replacement order goes out on Alipay and still carries the discounted 50000, and the
        // coupon is used once that order is paid.
        Gateway.Order order = gateway.lastOrder();
        assertEquals("alipay", order.channel);
        assertEquals(50000, order.rawFee);
        assertTrue(gateway.customerPays(order.ksherOrderNo));
        next(alipay, PaySuccessActivity.class);
        until(() -> gateway.coupon(THRESHOLD).status == 2);
    }

    @Test
    public void otherChannelRedeemsTheCouponAndShowsTheResult() {
        home();
        ReplaceMoneyCouponActivity coupon = check(scanWithAmount(600), THRESHOLD);
        coupon.findViewById(R.id.btn_right).performClick();
        // "Other pay" redeems the coupon without creating any order; the result screen shows the
        // gateway's message.
        press(R.id.otherpay);
        CouponResultActivity result = next(coupon, CouponResultActivity.class);

        assertEquals(result.getString(R.string.used_successfully), text(result, R.id.headerCenterTitle));
        assertEquals("ok", text(result, R.id.tv_message));
        // The coupon screen finishes itself when the result screen opens.
        assertTrue(coupon.isFinishing());
        assertEquals(2, gateway.coupon(THRESHOLD).status);
        assertEquals(0, gateway.orders().size());
    }

    @Test
    public void couponStatusesWithAnAmount() {
        home();
        ReplaceMoneyCouponActivity below = check(scanWithAmount(300), THRESHOLD);
        // 300 is under the coupon's minimum, which the message states as 500.0.
        assertTrue(text(below, R.id.tv_not_why).matches("The amount is less than .* 500.0"));

        ReplaceMoneyCouponActivity used = check(scanWithAmount(300), USED);
        assertEquals(used.getString(R.string.this_coupon_has_been_used_already), text(used, R.id.tv_not_why));
        assertEquals(USED, text(used, R.id.tv_coupon_code_num));
        // A used coupon also shows when it was used and by whom, taken from the gateway record.
        assertEquals("2024-03-05 14:07:09", text(used, R.id.tv_use_time_num));
        assertEquals("Cashier A", text(used, R.id.tv_operator_name));

        ReplaceMoneyCouponActivity expired = check(scanWithAmount(300), EXPIRED);
        assertEquals(expired.getString(R.string.this_coupon_is_expired), text(expired, R.id.tv_not_why));
        assertEquals("2020-12-31", text(expired, R.id.tv_expire_time_num));

        ReplaceMoneyCouponActivity future = check(scanWithAmount(300), FUTURE);
        assertEquals(future.getString(R.string.the_date_is_ahead_of_validity_date), text(future, R.id.tv_not_why));

        // Setting status 6 on the gateway forces the refunded case; even at 600 the discount block
        // then stays hidden.
        gateway.coupon(THRESHOLD).status = 6;
        ReplaceMoneyCouponActivity refunded = check(scanWithAmount(600), THRESHOLD);
        assertEquals(refunded.getString(R.string.order_has_refunded), text(refunded, R.id.tv_not_why));
        assertEquals(View.GONE, refunded.findViewById(R.id.ll_discount_info).getVisibility());
    }

    @Test
    public void couponStatusesWithoutAnAmount() {
        home();
        // Forces the voucher into the used state (status 2) before it is scanned with no amount.
        gateway.coupon(VOUCHER).status = 2;
        ReplaceMoneyCouponActivity used = check(scanWithAmount(0), VOUCHER);
        assertEquals(used.getString(R.string.voucher_code), text(used, R.id.tv_coupon_code));
        assertEquals(used.getString(R.string.home), text(used, R.id.btn_right));
        // The left button closes the detail screen and opens a new scan screen.
        used.findViewById(R.id.btn_left).performClick();
        assertTrue(used.isFinishing());
        next(used, CouponScanActivity.class);

        // Puts the voucher back to status 1 with an end date in the past, so the expired stamp and
        // that date appear.
        gateway.coupon(VOUCHER).status = 1;
        gateway.coupon(VOUCHER).end = "2021-01-01";
        ReplaceMoneyCouponActivity expired = check(scanWithAmount(0), VOUCHER);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.img_chapter).getVisibility());
        assertEquals(expired.getString(R.string.voucher_code), text(expired, R.id.tv_coupon_code));
        assertEquals("2021-01-01", text(expired, R.id.tv_expire_time_num));
    }

    @Test
    public void thresholdCouponAsksForAnAmountAndAWrongCodeIsRefused() {
        home();
        CouponScanActivity scan = scanWithAmount(0);
        // A threshold coupon scanned with no amount does not open the detail screen; it asks for
        // an amount instead.
        scan(scan, THRESHOLD);
        assertEquals(scan.getString(R.string.coupon_input_amount_tip), dialogMessage());
        press(android.R.id.button1);
        scan(scan, "NOSUCHCODE");
        // The gateway's error text for an unknown code is shown as is, and the scan screen stays
        // open.
        assertEquals("Invalid coupon code", dialogMessage());
        press(android.R.id.button1);
        assertTrue(!scan.isFinishing());
        // Neither attempt changed the threshold coupon, which is still at status 1.
        assertEquals(1, gateway.coupon(THRESHOLD).status);
    }

    @Test
    public void orderVoucherOpensTheVoucherListAndUsesTheCheckedOnes() {
        home();
        CouponScanActivity scan = scanWithAmount(0);
        // An order-voucher code opens the voucher list instead of the coupon detail screen.
        scan(scan, "VO2024000001");
        VoucherActivity vouchers = next(scan, VoucherActivity.class);
        RecyclerView list = vouchers.findViewById(R.id.rv_voucher);
        // The RecyclerView must be measured and laid out; until then it has no child rows for
        // getChildAt to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View use = vouchers.findViewById(R.id.btn_use);
        assertTrue(use.isEnabled());
        // Each click on a row's container toggles that row. Use is disabled after each of the
        // first two toggles, and the third click toggles the first row back before Use is pressed.
        list.getChildAt(0).findViewById(R.id.container).performClick();
        assertTrue(!use.isEnabled());
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertTrue(!use.isEnabled());
        list.getChildAt(0).findViewById(R.id.container).performClick();
        vouchers.findViewById(R.id.btn_use).performClick();
        CouponResultActivity result = next(vouchers, CouponResultActivity.class);

        assertEquals(result.getString(R.string.used_successfully), text(result, R.id.headerCenterTitle));
        // The gateway records V1 as used under the scanned order-voucher number.
        assertEquals(2, gateway.coupon("V1").status);
        assertEquals("VO2024000001", gateway.coupon("V1").orderNo);
    }

    @Test
    public void amountEnteredForAThresholdCouponComesBackToTheCouponScreen() throws Exception {
        home();
        // Raises the coupon's minimum to 1050 minor units, which is 10.50, shown in the dialog
        // title below.
        gateway.coupon(THRESHOLD).toMoney = 1050;
        // Fetches the check response straight from the gateway and builds the detail screen from
        // it with amount 0, so the screen offers "input amount".
        CouponCheckResp resp = new Gson().fromJson(get(gateway.baseUrl() + "/Coupon/check_v2?coupon_code=" + THRESHOLD), CouponCheckResp.class);
        ReplaceMoneyCouponActivity coupon = Robolectric.buildActivity(ReplaceMoneyCouponActivity.class,
                CouponUtil.getCouponIntent(RuntimeEnvironment.getApplication(), ReplaceMoneyCouponActivity.class, 0, resp, Country.CN)).setup().get();
        assertEquals(coupon.getString(R.string.input_amount), text(coupon, R.id.btn_right));
        coupon.findViewById(R.id.btn_right).performClick();
        Intent i = shadowOf(coupon).getNextStartedActivity();
        // The keypad is opened with the COUPON caller, which changes what WeChat Pay does on it.
        assertEquals(Caller.COUPON.ordinal(), i.getIntExtra("caller", -1));
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, i).setup().get();

        // 10 is below the 10.50 minimum, so WeChat Pay asks whether to continue, and button2
        // (negative) goes to MainActivity.
        type(collection, R.id.btn_num1, R.id.btn_num0);
        collection.findViewById(R.id.btn_wechat_pay).performClick();
        assertEquals(collection.getString(R.string.continue_to_pay_tip), dialogMessage());
        String title = ((TextView) dialog(com.gardazo.ksherpospay.dialog.Dialog.class).findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.endsWith(" 10.50 to use this coupon"));
        press(android.R.id.button2);
        assertEquals(MainActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());

        // After clearing and entering 600, WeChat Pay closes the keypad and hands the amount back
        // to the coupon screen.
        collection.findViewById(R.id.btn_del).performLongClick();
        type(collection, R.id.btn_num6, R.id.btn_num0, R.id.btn_num0);
        collection.findViewById(R.id.btn_wechat_pay).performClick();
        assertTrue(collection.isFinishing());
        // The coupon screen fills in the discount asynchronously, so the test polls for it; 600 -
        // 100 gives 500 and the button becomes "use coupon".
        until(() -> coupon.findViewById(R.id.ll_discount_info).getVisibility() == View.VISIBLE);
        assertTrue(text(coupon, R.id.tv_final_payment_money).endsWith(" 500.0"));
        assertEquals(coupon.getString(R.string.btn_use_coupon), text(coupon, R.id.btn_right));
    }

    @Test
    public void couponListAndUseRecordsLoadByDate() throws Exception {
        MainActivity home = home();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_coupon));
        shadowOf(Looper.getMainLooper()).idle();
        // Today's date in the format the page URLs use for their date parameter.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        WebView list = webView(home.getWindow().getDecorView());
        assertEquals(gateway.hostUrl() + "/Coupon/list?operator_id=1001&mch_id=M001&lang=en&date=" + today, shadowOf(list).getLastLoadedUrl());
        ViewPager pager = home.findViewById(R.id.view_pager);
        // A fake drag by 60% of the pager's width moves it to the order tab; selecting coupon in
        // the drawer again brings it back.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals(MainActivity.TAB_ORDER, pager.getCurrentItem());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_coupon));
        assertEquals(MainActivity.TAB_COUPON, pager.getCurrentItem());

        home.findViewById(R.id.btn_check_records).performClick();
        CouponRecordActivity records = next(home, CouponRecordActivity.class);
        WebView page = webView(records.getWindow().getDecorView());
        assertEquals(gateway.hostUrl() + "/coupon/use_records_v2?saas_app_id=YOUR_SAAS_APP_ID&lang=en&local_date=" + today,
                shadowOf(page).getLastLoadedUrl());

        // Clicking the header title opens the date dialog.
        records.findViewById(R.id.headerCenterTitle).performClick();
        ((DatePicker) dialog(DataDialog.class).findViewById(R.id.dp_data)).updateDate(2024, 2, 5);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("&local_date=2024-03-05"));
        // The reloaded page, fetched from the gateway, lists the used coupon for that day.
        assertTrue(get(url).contains(USED));
    }
}

/*
 * Runs the pre-authorisation screens under Robolectric against the gateway stub. It covers
 * freezing a hold by scan, polling an uncertain freeze, capturing and releasing from the records
 * web page, searching records, and the cashier switch. Screens post delayed work, so waits go
 * through settle, which moves the main looper's clock forward. frozenHold freezes a hold and
 * returns the JSON that the records page would pass to the JavaScript bridge; capture and release
 * start from bridge calls made with that data. Amounts are checked in hundredths at the gateway
 * and as decimal text on screen, and call counts build up over a test.
 */
package com.gardazo.ksherpospay.preauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.NetworkErrorActivity;
import com.gardazo.ksherpospay.activity.SettingActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.activity.base.ScanViewActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthCaptureActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthFailActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthQueryInputActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthQueryScanActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthRecordActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthReleaseActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthScanActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthSettingActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthSuccessActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthTimeoutActivity;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stub.gateway.Gateway;

/** J20-J25: pre-authorisation (freeze, timeout check, capture, release, records, cashier setting). */
@RunWith(RobolectricTestRunner.class)
public class PreAuthTest extends ScreenTest {

    /**
     * Two scan codes the gateway stub treats differently. ALIPAY freezes at once, while
     * ALIPAY_CONFIRM leaves the freeze uncertain.
     */
    private static final String ALIPAY = "284567890123456789", ALIPAY_CONFIRM = "284567890123450000";
    /**
     * Home screen of the current test. scanScreen and records start from it, so it must be set
     * first.
     */
    private MainActivity main;

    /** Runs the main looper with its clock moving until the condition holds (the screens post delayed steps). */
    private static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /**
     * The pre-auth entry must be visible for this login, and confirm stays disabled until an
     * amount is typed.
     */
    private PreAuthScanActivity scanScreen(int... keys) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_pre_auth).getVisibility());
        click(main, R.id.btn_pre_auth);
        PreAuthActivity pad = open(main, PreAuthActivity.class);
        assertFalse(pad.findViewById(R.id.btn_confirm).isEnabled());
        click(pad, keys);
        click(pad, R.id.btn_confirm);
        return open(pad, PreAuthScanActivity.class);
    }

    private static void scanAndSettle(ScanViewActivity screen, String code) {
        scan(screen, code);
        settle(screen::isFinishing);
    }

    /** A hold of 123.00 frozen through the app; the bridge gets the page's data for it. */
    private String frozenHold() {
        main = home(Gateway.MANAGER);
        PreAuthScanActivity screen = scanScreen(R.id.btn_num1, R.id.btn_num2, R.id.btn_num3);
        scanAndSettle(screen, ALIPAY);
        open(screen, PreAuthSuccessActivity.class);
        Gateway.Order h = gateway.lastOrder();
        return "{\"alipay_preauth_no\":\"" + h.authNo + "\",\"hold_amount\":\"123.00\",\"auth_amount\":\"123.00\"}";
    }

    private PreAuthRecordActivity records() {
        click(main, R.id.btn_pre_auth_record);
        return open(main, PreAuthRecordActivity.class);
    }

    /**
     * The bridge registered on the activity's web view under JavaScriptinterface.NAME.
     */
    private static JavaScriptinterface bridge(Activity a) {
        return (JavaScriptinterface) shadowOf(webView(a)).getJavascriptInterface(JavaScriptinterface.NAME);
    }

    /**
     * Clicks confirm, then calls answer(true), then waits for the form to finish before the result
     * screen is read.
     */
    private static <T extends Activity> T trade(Activity form, Class<T> result) {
        click(form, R.id.btn_confirm);
        answer(true);
        settle(form::isFinishing);
        return open(form, result);
    }

    @Test
    public void freezeShowsTheHoldAndTheGatewayHoldsIt() {
        main = home(Gateway.MANAGER);
        PreAuthScanActivity screen = scanScreen(R.id.btn_num1, R.id.btn_num2, R.id.btn_num3);
        scanAndSettle(screen, ALIPAY);
        PreAuthSuccessActivity ok = open(screen, PreAuthSuccessActivity.class);

        Gateway.Order hold = gateway.lastOrder();
        assertEquals("SUCCESS", hold.state);
        // Typing 1, 2, 3 gives 123.00. The hold is 12300 hundredths, and the customer's wallet
        // falls by that amount from 1000000.
        assertEquals(12300, hold.rest);
        assertEquals(1000000 - 12300, gateway.wallet(ALIPAY).balance);
        assertEquals(hold.authNo, text(ok, R.id.tv_alipay_preauth_no));
        assertEquals(hold.requestNo, text(ok, R.id.tv_ksher_order_no));
        assertEquals(hold.channelOrderNo, text(ok, R.id.tv_channel_order_no));
        assertTrue(text(ok, R.id.tv_auth_amount).endsWith("123.00"));
        assertEquals(hold.expireTime, text(ok, R.id.tv_expired_time));
        assertEquals(View.VISIBLE, ok.findViewById(R.id.view_success_1).getVisibility());
    }

    @Test
    public void refusedFreezeShowsWhyAndRetryScansForTheSameAmount() {
        // A wallet holding only 500 hundredths, so a hold of 50.00 (5000) cannot be taken from it.
        gateway.setWallet("281111111111111111", "alipay", 500, false);
        main = home(Gateway.MANAGER);
        PreAuthScanActivity screen = scanScreen(R.id.btn_num5, R.id.btn_num0);
        // An unknown code gives the wrong-QR title and the QR tip.
        scanAndSettle(screen, "999999");
        PreAuthFailActivity fail = open(screen, PreAuthFailActivity.class);
        assertEquals(fail.getString(R.string.wrong_qr_code), text(fail, R.id.tv_title));
        assertEquals(View.VISIBLE, fail.findViewById(R.id.view_qrcode_tip).getVisibility());

        click(fail, R.id.btn_retry);
        PreAuthScanActivity again = open(fail, PreAuthScanActivity.class);
        // Retry reopens the scan screen with the same 50.00.
        assertTrue(text(again, R.id.tv_amount).endsWith(" 50.00"));
        scanAndSettle(again, "281111111111111111");
        fail = open(again, PreAuthFailActivity.class);
        assertEquals(fail.getString(R.string.wx_err_NOTENOUGH), text(fail, R.id.tv_info));
        // The refusal comes back as NOTENOUGH, and the balance is left unchanged.
        assertEquals("NOTENOUGH", gateway.lastOrder().errCode);
        assertEquals(500, gateway.wallet("281111111111111111").balance);
    }

    @Test
    public void uncertainFreezeStopsAfterFiveQueriesAndTheTimeoutCheckResolvesIt() {
        main = home(Gateway.MANAGER);
        PreAuthScanActivity screen = scanScreen(R.id.btn_num8);
        scanAndSettle(screen, ALIPAY_CONFIRM);
        PreAuthTimeoutActivity timeout = open(screen, PreAuthTimeoutActivity.class);
        // The uncertain freeze is queried exactly five times before the timeout screen opens.
        assertEquals(5, gateway.calls("/KsherPayPreAuth/auth_query_edc"));

        click(timeout, R.id.btn_check);
        // The first check only reports that the customer is still paying. customerPays then lets
        // the hold complete at the gateway, and the screen moves on to success with 8.00 held
        // (800).
        settle(() -> timeout.getString(R.string.user_is_paying).equals(ShadowToast.getTextOfLatestToast()));
        Gateway.Order hold = gateway.lastOrder();
        assertTrue(gateway.customerPays(hold.ksherOrderNo));
        settle(timeout::isFinishing);
        PreAuthSuccessActivity ok = open(timeout, PreAuthSuccessActivity.class);
        assertEquals(hold.authNo, text(ok, R.id.tv_alipay_preauth_no));
        assertEquals(800, hold.rest);
    }

    @Test
    public void captureFromTheRecordsPageLeavesTheRestOnHold() {
        String data = frozenHold();
        PreAuthRecordActivity records = records();
        bridge(records).captureFunds(data);
        // The page's captureFunds call posts to the main looper, so the looper is idled before
        // looking for the form.
        shadowOf(Looper.getMainLooper()).idle();
        PreAuthCaptureActivity form = open(records, PreAuthCaptureActivity.class);
        // Captures 50.00 of the 123.00 hold: 12300 - 5000 leaves 7300, shown as 73.00.
        click(form, R.id.btn_num5, R.id.btn_num0);
        PreAuthSuccessActivity ok = trade(form, PreAuthSuccessActivity.class);

        Gateway.Order capture = gateway.lastOrder();
        assertEquals("capture", capture.kind);
        assertEquals(5000, capture.totalFee);
        assertEquals(7300, gateway.order(capture.authNo).rest);
        assertEquals(ok.getString(R.string.pre_auth_capture_success), text(ok, R.id.tv_msg));
        assertTrue(text(ok, R.id.tv_auth_amount).endsWith("50.00"));
        assertTrue(text(ok, R.id.tv_current_hold_amount).endsWith("73.00"));
        // The current-hold row opens a page filtered by the hold's auth number.
        click(ok, R.id.view_current_hold);
        assertTrue(shadowOf(ok).getNextStartedActivity().getStringExtra("url")
                .contains("/KsherBoss/pre_auth_order?source_no=" + capture.authNo));
    }

    private static final String ORDER_QUERY = "/order_query_edc_by_order_code";

    @Test
    public void everyPendingCaptureIsPolledAndAFailedQueryOfflineStillEndsThePoll() {
        String data = frozenHold();
        // pendingCaptures keeps capture results pending, so the form keeps polling until it gives
        // up.
        gateway.pendingCaptures = true;
        PreAuthRecordActivity records = records();
        bridge(records).captureFunds(data);
        shadowOf(Looper.getMainLooper()).idle();
        PreAuthCaptureActivity form = open(records, PreAuthCaptureActivity.class);
        click(form, R.id.btn_num5);
        String timedOut = form.getString(R.string.request_failed);

        click(form, R.id.btn_confirm);
        answer(true);
        settle(() -> timedOut.equals(ShadowToast.getTextOfLatestToast()));
        // Five order queries come first, then the request_failed toast.
        assertEquals(5, gateway.calls(ORDER_QUERY));

        // Toasts are cleared so that the next wait cannot match the first failure's toast.
        ShadowToast.reset();
        click(form, R.id.btn_confirm);
        answer(true);
        // The count is a running total, so 6 is the first query of the second try. Dropping the
        // connection after it must still end the poll with the toast shown, the spinner closed and
        // the form left open.
        settle(() -> gateway.calls(ORDER_QUERY) == 6);
        offline(form);
        settle(() -> timedOut.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void offlineFreezeOrStatusQueryLeavesNoSpinnerAndAnUncertainHoldEndsOnTheTimeoutScreen() {
        main = home(Gateway.MANAGER);
        PreAuthScanActivity screen = scanScreen(R.id.btn_num8);
        scan(screen, ALIPAY_CONFIRM);
        // The connection drops after the first status query, and the uncertain freeze still ends
        // on the timeout screen with the spinner gone.
        settle(() -> gateway.calls("/KsherPayPreAuth/auth_query_edc") == 1);
        offline(screen);
        next(screen, PreAuthTimeoutActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // main is still the home screen, so the second freeze starts from it.
        PreAuthScanActivity again = scanScreen(R.id.btn_num8);
        scan(again, ALIPAY);
        settle(() -> shadowOf(again).peekNextStartedActivity() != null);
        settle();  // the freeze call has ended (another screen may have started the first error screen)
        // This time the freeze call itself ends on the network error screen, and the scan screen
        // stays open.
        assertEquals(NetworkErrorActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void releaseByPercentReturnsTheMoneyToTheCustomer() {
        String data = frozenHold();
        PreAuthRecordActivity records = records();
        bridge(records).releaseFunds(data);
        shadowOf(Looper.getMainLooper()).idle();
        PreAuthReleaseActivity form = open(records, PreAuthReleaseActivity.class);
        // view_percent switches entry to percent, and 50% of 123.00 is 61.5.
        click(form, R.id.view_percent, R.id.btn_num5, R.id.btn_num0);
        assertEquals("61.5", text(form, R.id.tv_amount_input));
        PreAuthSuccessActivity ok = trade(form, PreAuthSuccessActivity.class);

        Gateway.Order release = gateway.lastOrder();
        assertEquals("release", release.kind);
        // Releasing 61.50 leaves 6150 held and returns 6150 to the wallet: 1000000 - 12300 + 6150.
        assertEquals(6150, gateway.order(release.authNo).rest);
        assertEquals(1000000 - 6150, gateway.wallet(ALIPAY).balance);
        assertEquals(ok.getString(R.string.pre_auth_release_success), text(ok, R.id.tv_msg));
        assertTrue(text(ok, R.id.tv_current_hold_amount).endsWith("61.50"));
    }

    @Test
    public void amountAndPercentFollowEachOtherAndStopAtTheHold() {
        // A hold of 200.00 is passed straight in through the extra, with no gateway hold behind
        // it.
        Intent intent = new Intent(Application.getInstance(), PreAuthCaptureActivity.class)
                .putExtra(PreAuthCaptureActivity.EXTRA_DATA, "{\"alipay_preauth_no\":\"A1\",\"hold_amount\":\"200.00\"}");
        PreAuthCaptureActivity form = Robolectric.buildActivity(PreAuthCaptureActivity.class, intent).setup().get();
        click(form, R.id.btn_num2, R.id.btn_num5);
        // 25 of 200 is 12.5%. A further 0 would make 250, which is over the hold, so the amount
        // stays 25.
        assertEquals("12.5", text(form, R.id.tv_percent_input));
        click(form, R.id.btn_num0);
        assertEquals("25", text(form, R.id.tv_amount_input));
        // In percent mode four deletes clear 12.5. Typing 1000 stops at 100, which maps back to
        // the full 200.
        click(form, R.id.view_percent, R.id.btn_del, R.id.btn_del, R.id.btn_del, R.id.btn_del, R.id.btn_num1, R.id.btn_num0, R.id.btn_num0, R.id.btn_num0);
        assertEquals("100", text(form, R.id.tv_percent_input));
        assertEquals("200", text(form, R.id.tv_amount_input));
        click(form, R.id.btn_del, R.id.btn_del, R.id.btn_del);
        // With both fields emptied, confirm is disabled.
        assertFalse(form.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void recordsPageAndSearchByScannedOrTypedNumber() {
        main = home(Gateway.MANAGER);
        PreAuthRecordActivity records = records();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The records page loads for merchant M001, in English, for today's date as yyyy-MM-dd.
        assertEquals(gateway.hostUrl() + "/KsherBoss/pre_authorization_info?mch_id=M001&lang=en&date=" + today,
                shadowOf(webView(records)).getLastLoadedUrl());

        click(records, R.id.headerRightIcon);
        PreAuthQueryScanActivity scan = open(records, PreAuthQueryScanActivity.class);
        scanAndSettle(scan, "AUTH1");
        String details = gateway.hostUrl() + "/KsherBoss/get_transaction_details?operator_id=" + LoginManager.getInstance().getOperatorId() + "&order_no=";
        // A scanned number opens the transaction details for the operator, with that number as
        // order_no.
        assertTrue(shadowOf(scan).getNextStartedActivity().getStringExtra("url").startsWith(details + "AUTH1"));

        // A freshly built scan screen is used for the typed-number path.
        scan = Robolectric.buildActivity(PreAuthQueryScanActivity.class).setup().get();
        click(scan, R.id.btn_input);
        PreAuthQueryInputActivity input = open(scan, PreAuthQueryInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("  ");
        // Text of only spaces counts as empty and raises the empty-number toast. A real number
        // opens WebActivity at the same details URL.
        click(input, R.id.btn_confirm);
        assertEquals(input.getString(R.string.transaction_order_number_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input)).setText("AUTH2");
        click(input, R.id.btn_confirm);
        Intent web = shadowOf(input).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(details + "AUTH2"));
    }

    @Test
    public void cashierSettingIsStoredHereAndAtTheGatewayAndARefusedPutIsUndone() {
        main = home(Gateway.MANAGER);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.item_pre_auth);
        PreAuthSettingActivity screen = open(settings, PreAuthSettingActivity.class);
        CheckBox box = screen.findViewById(R.id.cb_enable_cashier);
        // The box's state arrives asynchronously, and it starts out checked.
        settle(box::isChecked);

        box.performClick();
        // Unchecking stores 0 both at the gateway and in Pref.
        settle(() -> "0".equals(gateway.setting("M001", "0", "pre_auth_cashier_enable")));
        assertEquals("0", Pref.getString(screen, "pre_auth_cashier_enable", ""));

        // The refused put turns the box back off and leaves both stored values at 0.
        gateway.refusedSettings.add("pre_auth_cashier_enable");
        box.performClick();
        settle(() -> !box.isChecked());
        assertEquals("0", gateway.setting("M001", "0", "pre_auth_cashier_enable"));
        assertEquals("0", Pref.getString(screen, "pre_auth_cashier_enable", ""));

        // With the switch off, a cashier login hides the pre-auth entry.
        main = home(Gateway.CASHIER);
        settle(() -> main.findViewById(R.id.rl_pre_auth).getVisibility() == View.GONE);
    }
}

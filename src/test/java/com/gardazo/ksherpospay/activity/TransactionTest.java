/*
 * Exercises the transaction screens as manager 1001 of merchant M001. It covers the day summary
 * page, search by a scanned code, the refund entry that depends on the pos_no setting, and the
 * date choice, link handling and error page of the summary WebView. Each test goes from a
 * home-screen button through open(), which builds the next started activity. It then compares the
 * URL last loaded into that screen's WebView with a URL built from the stub gateway's host.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.japan.activity.RefundSelectActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.dm7.barcodescanner.zbar.Result;
import stub.gateway.Gateway;

/** J26 the day's transactions and the search, J27 the refund entry; WebViewFragment's date choice and links. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest extends ScreenTest {

    /**
     * The URL ends with "date=" so callers can append a yyyy-MM-dd date; print_all is 0 unless the
     * receipt_any_cashier_print_all pref is set.
     */
    private String summaryUrl() {
        return gateway.hostUrl() + "/KsherBoss/summary_of_day?operator_id=1001&rule_id=1&mch_id=M001&lang=en&show_print_all=0&date=";
    }

    @Test
    public void daysTransactionsThenSearchByScan() {
        MainActivity main = home(Gateway.MANAGER);
        main.findViewById(R.id.btn_transaction).performClick();
        TransactionActivity page = open(main, TransactionActivity.class);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(summaryUrl() + today, loaded(page));
        assertEquals(today, ((TextView) page.findViewById(R.id.headerCenterTitle)).getText().toString());
        // Extracts the webpy_session_id value from the WebView cookie string for the page URL, for
        // example "a=1; webpy_session_id=abc" becomes "abc". This shows that the WebView carries
        // the app's login session.
        String sid = CookieManager.getInstance().getCookie(loaded(page)).replaceAll(".*webpy_session_id=([^;]*).*", "$1");
        assertEquals(Gateway.MANAGER, gateway.sessionMobile(sid));

        page.findViewById(R.id.headerRightIcon).performClick();
        TradeQueryScanActivity scan = open(page, TradeQueryScanActivity.class);
        assertEquals(page.getString(R.string.search_transaction), ((TextView) scan.findViewById(R.id.headerCenterTitle)).getText().toString());
        Result code = new Result();
        code.setContents("20240305123456");
        // A scanned code closes the scanner and opens the transaction details page, with the
        // scanned contents as the order_no.
        scan.handleResult(code);
        assertTrue(scan.isFinishing());
        WebActivity details = open(scan, WebActivity.class);
        assertEquals(gateway.hostUrl() + "/KsherBoss/get_transaction_details?operator_id=1001&order_no=20240305123456&lang=en", loaded(details));
    }

    @Test
    public void refundEntryFollowsThePosNumberSettingAndTypedSearch() {
        MainActivity main = home(Gateway.MANAGER);
        // With pos_no "1" the refund button goes straight to RefundSelectActivity; with "0" it
        // goes through the scan screen first.
        Pref.putString(main, "pos_no", "1");
        main.findViewById(R.id.btn_refund).performClick();
        assertEquals(RefundSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Pref.putString(main, "pos_no", "0");
        waitFor(() -> true); // ButterKnife lets the next click through once the looper has run
        main.findViewById(R.id.btn_refund).performClick();
        TradeQueryScanActivity scan = open(main, TradeQueryScanActivity.class);
        scan.findViewById(R.id.btn_input).performClick();
        assertTrue(scan.isFinishing());
        RefundSelectActivity select = open(scan, RefundSelectActivity.class);
        // Confirming with an empty order number shows a toast and starts no activity.
        select.findViewById(R.id.btn_confirm).performClick();
        assertEquals(select.getString(R.string.transaction_order_number_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        ((EditText) select.findViewById(R.id.et_input)).setText(" P01 ");
        select.findViewById(R.id.btn_confirm).performClick();
        WebActivity details = open(select, WebActivity.class);
        assertEquals(gateway.hostUrl() + "/KsherBoss/get_transaction_details?operator_id=1001&order_no=P01&lang=en", loaded(details));
        assertEquals(select.getString(R.string.transaction), details.getIntent().getStringExtra("title"));
    }

    @Test
    public void dateChoiceReloadsWithOnePrintFlagAndLinksOpenAfterTheFirstLoad() {
        MainActivity main = home(Gateway.MANAGER);
        main.findViewById(R.id.btn_transaction).performClick();
        TransactionActivity page = open(main, TransactionActivity.class);

        // Setting this pref switches the summary URL from print_all=0 to print_all=1 on the next
        // load.
        Pref.putBoolean(Application.getInstance(), "receipt_any_cashier_print_all", true);
        page.findViewById(R.id.headerCenterTitle).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_data)).updateDate(2024, 2, 5);
        assertEquals(summaryUrl().replace("print_all=0", "print_all=1") + "2024-03-05", loaded(page));
        assertEquals("2024-03-05", Constants.TRANSACTION_VIEW_DATE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.headerCenterTitle).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_data)).updateDate(2024, 1, 29);
        assertEquals(summaryUrl().replace("print_all=0", "print_all=1") + "2024-02-29", loaded(page));

        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = gateway.hostUrl() + "/KsherBoss/get_transaction_details?order_no=1";
        // Before the first onPageFinished, links are not taken over and load in place. After it, a
        // gateway link opens a new WebActivity with that url and the transaction title.
        assertFalse(client.shouldOverrideUrlLoading(web, link));
        client.onPageFinished(web, loaded(page));
        // A tel: link is never taken over, even after the first page has finished.
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:021234567"));
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(link, opened.getStringExtra("url"));
        assertEquals(page.getString(R.string.transaction), opened.getStringExtra("title"));

        // A load error swaps in the network-error HTML on this page, the same as in the other
        // WebViews.
        client.onReceivedError(web, -2, "offline", link);
        assertEquals(Constants.getNetworkErrorHtml(), loaded(page));
    }
}

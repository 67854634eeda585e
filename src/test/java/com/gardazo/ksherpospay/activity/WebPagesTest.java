/*
 * Checks the web pages reached from the home screen and drawer: order check, order records and
 * tab, parent-merchant dashboards, settlement, cashier management and the invite banner. A local
 * home() grants the camera permission, signs in with the default password and starts MainActivity
 * with optional integer extras. drawer() and title() are short helpers for menu actions and header
 * text. Most tests assert the URL last loaded into a WebView, built from the stub host and
 * merchant M001, and whether the native header is visible.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.fragment.mch.MasterMchFragment;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.dm7.barcodescanner.zbar.Result;
import stub.gateway.Gateway;

/** J28 order check, J29 order records and tab, J30 parent-merchant dashboards, J31 settlement, J32 cashiers, J33 banner. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ScreenTest {

    /**
     * extras come in name/value pairs, and each value is parsed as an int. For example,
     * home(MANAGER, "tab", "2") adds the extra tab=2, which opens the orders tab. A value that is
     * not a number makes Integer.parseInt throw.
     */
    private MainActivity home(String mobile, String... extras) {
        // Grants CAMERA before MainActivity starts, so screens with a scanner open without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = signIn(mobile, Gateway.PASSWORD);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void drawer(MainActivity main, int item) {
        main.getNavigationView().getMenu().performIdentifierAction(item, 0);
    }

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.headerCenterTitle)).getText().toString();
    }

    @Test
    public void checkOrderByScannedOrTypedCode() {
        MainActivity main = home(Gateway.MANAGER);
        main.findViewById(R.id.btn_check_order).performClick();
        OrderScanActivity scan = open(main, OrderScanActivity.class);
        Result code = new Result();
        code.setContents("TRIP42");
        scan.handleResult(code);
        WebActivity page = open(scan, WebActivity.class);
        // A scanned code opens the order status page with code, lang and client_type=android query
        // parameters.
        assertEquals(gateway.hostUrl() + "/KsherTrip/view/order_status?code=TRIP42&lang=en&client_type=android", loaded(page));
        assertEquals(scan.getString(R.string.check_order), page.getIntent().getStringExtra("title"));

        scan.findViewById(R.id.btn_input).performClick();
        OrderInputActivity input = open(scan, OrderInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("   ");
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals(input.getString(R.string.input_check_code_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.et_input)).setText(" TRIP43 ");
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals(gateway.hostUrl() + "/KsherTrip/view/order_status?code=TRIP43&lang=en&client_type=android",
                shadowOf(input).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void orderRecordsPageAndOrdersTab() {
        MainActivity main = home(Gateway.MANAGER, "tab", "2");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The orders tab creates its WebView after setup, so the test waits until it exists before
        // reading the loaded URL.
        waitFor(() -> webView(main) != null);
        assertEquals(gateway.hostUrl() + "/dishes/order/summary?mch_id=M001&lang=en&date=" + today, loaded(main));

        // Returns to the home tab so the order records button can be clicked.
        drawer(main, R.id.action_home);
        main.findViewById(R.id.btn_order_records).performClick();
        WebActivity page = open(main, WebActivity.class);
        assertEquals(gateway.hostUrl() + "/KsherTrip/view/order_list?lang=en&client_type=android", loaded(page));
        assertEquals(main.getString(R.string.orders), page.getIntent().getStringExtra("title"));
    }

    @Test
    public void parentMerchantDashboardTabsAndSettlementMenu() {
        // With is_master_mch set to Y, the first fragment is MasterMchFragment, it loads
        // trans-info, and the drawer has no home item.
        gateway.merchant("M001").info.put("is_master_mch", "Y");
        MainActivity main = home(Gateway.MANAGER);
        MasterMchFragment dashboard = (MasterMchFragment) main.getSupportFragmentManager().getFragments().get(0);
        View header = dashboard.getView();
        String pages = gateway.hostUrl() + "/KsherBoss/master_mch/";
        assertEquals(pages + "trans-info?mch_id=M001&lang=en", loaded(main));
        assertEquals(main.getString(R.string.transaction_info), title(header));
        assertNull(main.getNavigationView().getMenu().findItem(R.id.action_home));

        // The parent-merchant settlement item reloads the same dashboard WebView in place and
        // marks itself checked.
        drawer(main, R.id.action_settlement_information_pm);
        assertEquals(pages + "settlement?mch_id=M001&lang=en", loaded(main));
        assertEquals(main.getString(R.string.settlement_info), title(header));
        assertTrue(main.getNavigationView().getMenu().findItem(R.id.action_settlement_information_pm).isChecked());
        header.findViewById(R.id.headerRightIcon).performClick();
        // The right icon opens a popup menu; its calendar item opens the settlement calendar in a
        // separate WebActivity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_calendar, 0);
        WebActivity calendar = open(main, WebActivity.class);
        assertEquals(gateway.hostUrl() + "/KsherBoss/settlement/calendar?mch_id=M001&lang=en", loaded(calendar));
        assertEquals(main.getString(R.string.settlement_calendar), calendar.getIntent().getStringExtra("title"));

        ((JavaScriptinterface) shadowOf(webView(main)).getJavascriptInterface("AndroidClient")).setTab("3");
        waitFor(() -> true);
        assertEquals(main.getString(R.string.merchant_info), title(header));
        assertEquals(View.GONE, header.findViewById(R.id.headerRightIcon).getVisibility());
        assertEquals(pages + "settlement?mch_id=M001&lang=en", loaded(main));
    }

    @Test
    public void managerDrawerOpensSettlementAndCashiersAndCashierHasNeither() {
        MainActivity main = home(Gateway.MANAGER);
        assertEquals(View.GONE, main.findViewById(R.id.view_banner).getVisibility());
        drawer(main, R.id.action_settlement_information);
        WebActivity settlement = open(main, WebActivity.class);
        // The settlement URL carries navbar=h5, and this page hides the native header.
        assertEquals(gateway.hostUrl() + "/KsherBoss/settlement/settlement?mch_id=M001&lang=en&navbar=h5", loaded(settlement));
        assertEquals(View.GONE, settlement.findViewById(R.id.viewHeader).getVisibility());

        drawer(main, R.id.action_cashier_management);
        WebActivity cashiers = open(main, WebActivity.class);
        // The merchant name is URL-encoded, so "Test Shop" becomes Test%20Shop.
        assertEquals(gateway.hostUrl() + "/KsherBoss/cashier_management?mch_id=M001&mch_name=Test%20Shop&lang=en", loaded(cashiers));
        assertEquals(main.getString(R.string.cashier_management), cashiers.getIntent().getStringExtra("title"));
        String cashiersUrl = loaded(cashiers);
        WebView web = webView(cashiers);
        // After the WebView starts a page other than the cashiers list, back returns to the list
        // instead of closing.
        shadowOf(web).getWebViewClient().onPageStarted(web, gateway.hostUrl() + "/KsherBoss/cashier_detail?id=1002", null);
        cashiers.onBackPressed();
        assertEquals(cashiersUrl, loaded(cashiers));
        // Once the list page itself has started, back finishes the activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, cashiersUrl, null);
        cashiers.onBackPressed();
        assertTrue(cashiers.isFinishing());
        drawer(main, R.id.action_cashier_management);
        WebActivity notStarted = open(main, WebActivity.class);
        // A WebActivity on which no page has started also closes on the first back.
        notStarted.onBackPressed();
        assertTrue(notStarted.isFinishing());

        // Signing in as the cashier account gives a drawer without the settlement and cashier
        // management items.
        Menu cashierMenu = home(Gateway.CASHIER).getNavigationView().getMenu();
        assertNull(cashierMenu.findItem(R.id.action_settlement_information));
        assertNull(cashierMenu.findItem(R.id.action_cashier_management));
    }

    @Test
    public void inviteBannerOpensTheInvitePage() {
        // The reward_ad flag makes the banner visible. Clicking it opens the invite page with no
        // native header.
        gateway.merchant("M001").flags.put("reward_ad", "Y");
        MainActivity main = home(Gateway.MANAGER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_banner).getVisibility());
        main.findViewById(R.id.view_banner).performClick();
        WebActivity invite = open(main, WebActivity.class);
        assertEquals(gateway.hostUrl() + "/KsherBoss/invite?mch_id=M001&operator_id=1001&lang=en", loaded(invite));
        assertEquals(View.GONE, invite.findViewById(R.id.viewHeader).getVisibility());
    }
}

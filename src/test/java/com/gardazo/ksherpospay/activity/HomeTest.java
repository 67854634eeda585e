/*
 * Checks what MainActivity shows for different accounts and merchant settings. It edits the stub
 * gateway's merchant records before the home screen is built, so the config fetched at launch
 * decides the drawer items and tiles. It also checks that values fetched after launch reach Pref
 * and LoginManager. Finally it checks that resuming after the gateway has ended the session signs
 * the user out, clearing the stored session and keeping the last account.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.gateway.Gateway;

/** J03: the home screen after sign-in, its config and settings fetches and the session check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ScreenTest {

    /**
     * Returns the View visibility constant, VISIBLE or GONE, of a home view.
     */
    private static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void managerHomeShowsTheTilesAndDrawerTheMerchantAllows() {
        // The shop is renamed after sign-in but before the home screen is built, so the new name
        // can only come from the fetch made at home.
        Intent intent = signIn(Gateway.MANAGER, Gateway.PASSWORD);
        gateway.merchant("M001").info.put("mch_name", "Renamed Shop");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // Manager items that must be present; the loop after it lists items that must be absent
        // for this merchant.
        for (int id : new int[]{R.id.action_home, R.id.action_coupon, R.id.action_remote_collection, R.id.action_cashier_management,
                R.id.action_settlement_information, R.id.action_settings, R.id.action_logout}) {
            assertNotNull(menu.findItem(id));
        }
        for (int id : new int[]{R.id.action_order, R.id.action_dishes_management, R.id.action_transaction_info}) {
            assertNull(menu.findItem(id));
        }
        assertEquals(View.VISIBLE, shown(main, R.id.rl_coupon));
        assertEquals(View.VISIBLE, shown(main, R.id.rl_pre_auth));
        assertEquals(View.VISIBLE, shown(main, R.id.view_collection));
        assertEquals(View.GONE, shown(main, R.id.view_remote_collection));
        assertEquals(View.VISIBLE, shown(main, R.id.rl_order));
        assertEquals(View.GONE, shown(main, R.id.view_banner));
        String info = ((TextView) main.findViewById(R.id.tv_user_info)).getText().toString();
        assertTrue(info, info.contains("Test Shop") && info.contains("M001") && info.contains("Test Shop Manager"));

        // Both values come from background fetches, so the test polls for them; the new name must
        // also be written into the stored login data.
        waitFor(() -> Pref.getBoolean(main, "receipt_signature", false));
        waitFor(() -> "Renamed Shop".equals(LoginManager.getInstance().getMerchName()));
        assertTrue(Pref.getString(main, "login_data", "").contains("Renamed Shop"));
    }

    @Test
    public void cashierHomeHasNoManagerItemsAndFollowsTheFlags() {
        MainActivity main = home(Gateway.CASHIER);
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertNull(menu.findItem(R.id.action_cashier_management));
        assertNull(menu.findItem(R.id.action_settlement_information));
        // The pre-auth tile appears once the gateway setting is fetched, so the test waits for it
        // and then confirms the setting is "1" for M001.
        waitFor(() -> shown(main, R.id.rl_pre_auth) == View.VISIBLE);
        assertEquals("1", gateway.setting("M001", "0", "pre_auth_cashier_enable"));

        // M002's flags and channel list are changed before that account signs in, so the home
        // screen reads the new values.
        Gateway.Merchant shop = gateway.merchant("M002");
        shop.flags.put("can_use_coupon_cancellation", "N");
        shop.flags.put("reward_ad", "Y");
        shop.info.put("mch_support_channel", Arrays.asList("wechat", "promptpay2"));
        MainActivity qrShop = home("0833333333");
        LoginManager login = LoginManager.getInstance();
        // Expected outcome: AirPay is supported but not opened, PromptPay is opened and treated as
        // the promptpay2 channel, and the merchant is central without remote pay.
        assertTrue(login.channelSupport(PayChannel.AIRPAY) && !login.channelOpened(PayChannel.AIRPAY));
        assertTrue(login.channelOpened(PayChannel.PROMPTPAY) && MchConfig.getInstance().isPromptPay2Channel(PayChannel.PROMPTPAY));
        assertTrue(MchConfig.getInstance().isCentral() && !login.isAllowRemotePay());
        menu = ((NavigationView) qrShop.findViewById(R.id.navigation_view)).getMenu();
        assertNull(menu.findItem(R.id.action_remote_collection));
        assertEquals(View.GONE, shown(qrShop, R.id.rl_coupon));
        assertEquals(View.GONE, shown(qrShop, R.id.rl_pre_auth));
        assertEquals(View.VISIBLE, shown(qrShop, R.id.view_banner));

        // An online business mode hides the counter tiles and shows remote collection instead.
        gateway.merchant("M001").info.put("business_mode", "online");
        MainActivity online = home(Gateway.MANAGER);
        assertEquals(View.GONE, shown(online, R.id.view_collection));
        assertEquals(View.GONE, shown(online, R.id.rl_coupon));
        assertEquals(View.GONE, shown(online, R.id.rl_pre_auth));
        assertEquals(View.GONE, shown(online, R.id.rl_order));
        assertEquals(View.VISIBLE, shown(online, R.id.view_remote_collection));
    }

    @Test
    public void parentMerchantHomeIsTheDashboard() {
        // A parent merchant gets the dashboard: no home item, a merchant-info item, and a web page
        // for transaction info in the pager.
        gateway.merchant("M001").info.put("is_master_mch", "Y");
        MainActivity main = home(Gateway.MANAGER);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertNull(drawer.getMenu().findItem(R.id.action_home));
        assertNotNull(drawer.getMenu().findItem(R.id.action_merchant_info));
        String url = shadowOf(webView(main.findViewById(R.id.view_pager))).getLastLoadedUrl();
        assertEquals(gateway.hostUrl() + "/KsherBoss/master_mch/trans-info?mch_id=M001&lang=en", url);

        // Choosing parent-merchant settlement reloads the same web view with the settlement page
        // and marks that item as checked.
        drawer.getMenu().performIdentifierAction(R.id.action_settlement_information_pm, 0);
        url = shadowOf(webView(main.findViewById(R.id.view_pager))).getLastLoadedUrl();
        assertTrue(url, url.contains("/master_mch/settlement?mch_id=M001"));
        assertEquals(R.id.action_settlement_information_pm, drawer.getCheckedItem().getItemId());
    }

    @Test
    public void aSessionTheGatewayEndedSignsTheUserOutOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn(Gateway.MANAGER, Gateway.PASSWORD)).setup();
        Application app = Application.getInstance();
        String sid = Pref.getString(app, "cookies", "");
        // Clears the activities started at launch, so the next started activity must come from the
        // session check.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(gateway.sessionActive(sid));

        gateway.endSession(sid);
        // Pausing and resuming triggers the session check against the gateway; the check runs in
        // the background, hence the poll on login_time.
        controller.pause().resume();
        waitFor(() -> Pref.getLong(app, "login_time", 0) == 0);
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Sign-out opens LoginActivity with CLEAR_TASK, clears the cookie and login data, and
        // keeps the last account for the next sign-in.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Pref.getString(app, "cookies", ""));
        assertEquals("", Pref.getString(app, "login_data", ""));
        assertEquals(Gateway.MANAGER, Pref.getString(app, "last_account", ""));
    }
}

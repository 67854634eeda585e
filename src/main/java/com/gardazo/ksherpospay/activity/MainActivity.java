/*
 * Runs the main screen: a drawer menu pruned by role, region and merchant type, and a ViewPager
 * whose page count grows only as far as the highest tab asked for. Tab switches go setCurrentItem,
 * then onCheckedChange, then changePage, sharing mTabHasCreated as the page count and mTabCurrent
 * as the selected tab. PagerAdapter reports each instantiated page to onInstantiatePageFragment so
 * the activity can hold the coupon, order and parent-merchant fragments. Push messages pass
 * through messageCallback and reach mHandler after a delay, which opens a popup. onCreate sets the
 * role flags the menu and home page read, and registers callbacks that onDestroy removes.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.Upgrader;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.fragment.HomeFragment;
import com.gardazo.ksherpospay.fragment.LoadCouponFragment;
import com.gardazo.ksherpospay.fragment.LoadOrderFragment;
import com.gardazo.ksherpospay.fragment.WebViewFragment;
import com.gardazo.ksherpospay.fragment.mch.MasterMchFragment;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.MessageManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import java.util.List;

/**
 * Hosts the drawer menu and a lazily grown ViewPager of tabs. TAB_TRANSACTIONS holds only an
 * empty page; selecting it opens TransactionActivity instead.
 */
public class MainActivity extends ViewHeaderActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for the password-change page; onActivityResult calls Util.logout whenever a
     * result with this code comes back, whatever its result code.
     */
    public static final int REQ_MODIFY_PWD = 2000;
    /* TAB页码 */
    public static final int TAB_HOME = 0;   //首页
    public static final int TAB_TRANSACTIONS = 1;   //交易
    public static final int TAB_ORDER = 2;  //订单
    public static final int TAB_COUPON = 3; //优惠券
    /* TAB总数，新增TAB页码，在这里添加 */
    private static final int[] TABS = new int[]{TAB_HOME, TAB_TRANSACTIONS, TAB_ORDER, TAB_COUPON};

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Number of pages the adapter reports, raised by setCurrentItem and changePage to one past the
     * highest tab requested, so later pages are not built until asked for; 0 means an empty pager.
     */
    private int mTabHasCreated = 0;
    /**
     * Set by changePage and, when the user swipes, by the pager's page listener.
     */
    private int mTabCurrent = 0;
    /**
     * Both role flags are assigned only in onCreate, so they keep the values read at creation for
     * the activity's lifetime.
     */
    private boolean isManager = false;
    private boolean isParentMerchant = false;

    /**
     * Set from onInstantiatePageFragment when the pager builds or restores those pages and null
     * until then, so each use checks for null; mMerchantFragment is set only for a parent
     * merchant.
     */
    private LoadCouponFragment mLoadCouponFragment;
    private LoadOrderFragment mLoadOrderFragment;
    private MasterMchFragment mMerchantFragment;

    /**
     * Hands accepted push messages to mHandler with a 1500 ms delay; the handler opens the popup,
     * so onDestroy can cancel one still waiting by removing MSG_NEW_MSG.
     */
    private MessageManager.MessageCallback messageCallback = new MessageManager.MessageCallback() {
        @Override
        public void onNewMessage(PushMsg msg) {
            // Rewards always pass; any other message is dropped when its kon equals the order
            // number in Constants.CURRENT_KSHER_ORDER_NO.
            if (msg.isReward() || !msg.kon.equals(Constants.CURRENT_KSHER_ORDER_NO)) {

                if(msg.isRefundSuccess()) {
                    //自己发起的退款不需要提示
                    if(LoginManager.getInstance().getOperatorId().equals(msg.operator_id)) {
                        return;
                    }
                }
                // The bundle carries the message as its toString() text plus its pushType, which
                // the handler uses to pick the reward or the generic popup.
                Message handlerMessage = new Message();
                // 发送类型
                handlerMessage.what = MSG_NEW_MSG;
                //message 的数据
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_MESSAGE, msg.toString());
                bundle.putString(EXTRA_MESSAGE_TYPE, msg.pushType);
                handlerMessage.setData(bundle);
                // 发送
                mHandler.sendMessageDelayed(handlerMessage, 1500);
            }
        }
    };

    /**
     * Only a successful read acts: the fetched configs are written through updatePref with the
     * manager flag and the key that was read; failed reads and all writes are ignored.
     */
    private SettingUtils.SettingCallback mSettingCallback = new SettingUtils.SettingCallback() {
        @Override
        public void onGetSuccess(String key, List<SettingUtils.Config> list) {
            SettingUtils.getInstance().updatePref(MainActivity.this, list, isManager, key);
        }

        @Override
        public void onGetFail(String key, String result) {

        }

        @Override
        public void onPutSuccess(String key) {

        }

        @Override
        public void onPutFail(String key, String result) {

        }
    };

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no MainActivity
     * is alive; the order page's drawer callback reaches the activity through it.
     */
    private static MainActivity sInstance;

    public static MainActivity getInstance() {
        return sInstance;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sInstance = this;
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mNavigationView.setNavigationItemSelectedListener(this);
        // The adapter takes its count from getPageCount, which is 0 until setCurrentItem below
        // raises it.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Keeps the pager from taking touch events away from its children. A swipe still changes
        // the page, so the current tab follows the pager.
        mViewPager.requestDisallowInterceptTouchEvent(true);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabCurrent = position;
            }
        });
        // There are at most four pages, so no created page is ever more than three positions from
        // the current one and none is dropped once built.
        mViewPager.setOffscreenPageLimit(4);

        // These flags must be set before initNavHeader prunes the menu and before the pager builds
        // the home page, which is MasterMchFragment or HomeFragment depending on isParentMerchant.
        isManager = LoginManager.getInstance().isManager();
        isParentMerchant = MchConfig.getInstance().isParentMerchant();
        initNavHeader();
        // mTabCurrent already equals TAB_HOME, so this only raises the page count from 0 to 1,
        // letting the pager build the home page.
        setCurrentItem(TAB_HOME);
        SettingUtils.getInstance().registerSettingCallback(mSettingCallback);
        updateSettings();
        MessageManager.getInstance().registerMessageCallback(messageCallback);

        // The launch intent may ask for a push popup or a starting tab; onNewIntent routes later
        // intents the same way.
        handleIntent(getIntent());

        // The dialog's button opens the password page for a result, and onActivityResult logs out
        // once that page returns.
        if (LoginManager.getInstance().isNeedModifyPassword()) {
            Dialogs.showModifyPasswordDialog(this, (dialog, which) -> {
                dialog.dismiss();
                WebActivity.showModifyPassword(MainActivity.this, REQ_MODIFY_PWD);
            });
        }
        loadConfig();
    }

    /**
     * On a successful LoginResult the raw response is stored as login_data, fee_rate is parsed to
     * a double and stored as rate, and LoginManager.init runs; errors and unsuccessful results
     * store nothing here.
     */
    private void loadConfig() {
        NetworkAPI.getInstance().getConfig(new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                LoginResult loginResult = new LoginResult(content);
                if (loginResult.isSuccess()) {
                    Pref.putString(MainActivity.this, "login_data", content);
                    Pref.putDouble(MainActivity.this, "rate", StringUtil.getDouble(loginResult.fee_rate));
                    LoginManager.getInstance().init();
                }
            }

            @Override
            public void onError(int statusCode, String error) {
            }
        });
    }

    /**
     * Clears both receipt-copy flags on the SettingUtils singleton before asking it to reload
     * receipt and personal settings, so the reload starts with both false.
     */
    private void updateSettings() {
        SettingUtils.getInstance().mReceiptCopyManagerHasSetEnable = false;
        SettingUtils.getInstance().mReceiptCopyOrderManagerHasSetEnable = false;
        SettingUtils.getInstance().updateReceiptSetting(this);
        SettingUtils.getInstance().updateMySetting(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A push_type of reward in any letter case opens the reward popup and ignores the tab extra;
     * otherwise a missing tab (read as -1) does nothing. Example: tab=2 selects the order page and
     * checks the home menu item, while tab=1 leaves the pager untouched.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String pushType = intent.getStringExtra("push_type");
        if ("reward".equalsIgnoreCase(pushType)) {
            RewardPopActivity.showReward(this);
        } else {
            int tabId = intent.getIntExtra("tab", -1);
            if (tabId > -1) {
                if(tabId == TAB_TRANSACTIONS) {
                    //交易
                    startActivity(new Intent(MainActivity.this, TransactionActivity.class));
                } else {
                    setCurrentItem(tabId);
                    mNavigationView.setCheckedItem(R.id.action_home);
                }
            }
        }
    }

    /**
     * Fills the drawer header from LoginManager, then removes items: cashier management needs a
     * manager, settlement information a manager in the TH region, dishes and order entries are
     * always removed, remote collection needs isAllowRemotePay, and of the two groups only pm
     * stays for a parent merchant and only normal otherwise.
     */
    private void initNavHeader() {
        View headerView = mNavigationView.getHeaderView(0);
        TextView tvMerchName = (TextView) headerView.findViewById(R.id.merchant_name);
        tvMerchName.setText(LoginManager.getInstance().getMerchName());
        TextView tvMerchId = (TextView) headerView.findViewById(R.id.merchant_id);
        tvMerchId.setText("ID: " + LoginManager.getInstance().getMerchId());
        TextView tvOperatorName = (TextView) headerView.findViewById(R.id.cashier_name);
        tvOperatorName.setText(LoginManager.getInstance().getOperatorName());
        TextView tvOperatorMobile = (TextView) headerView.findViewById(R.id.cashier_mobile);
        // When Constants.isJapan() is true the label is Tel:, otherwise the localized login_id
        // string.
        tvOperatorMobile.setText((Constants.isJapan() ? "Tel: " : getString(R.string.login_id)+": ") + LoginManager.getInstance().getOperatorMobile());
        // The version text is in the activity layout rather than the drawer header, so it is
        // looked up on the activity.
        TextView tvVersion = (TextView) findViewById(R.id.version);
        tvVersion.setText(getString(R.string.version) + VersionUtils.getVersionName(this));
        Menu menu = mNavigationView.getMenu();
        if (!isManager) {
            menu.removeItem(R.id.action_cashier_management);
        }
        if (!isManager || !(Language.getInstance().getRegion() == Language.Region.TH)) {
            menu.removeItem(R.id.action_settlement_information);
        }
        menu.removeItem(R.id.action_dishes_management);
        menu.removeItem(R.id.action_order);
        if (!LoginManager.getInstance().isAllowRemotePay()) {
            menu.removeItem(R.id.action_remote_collection);
        }
        if (isParentMerchant) {
            menu.removeGroup(R.id.menu_group_normal);
        } else {
            menu.removeGroup(R.id.menu_group_pm);
        }
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
        // Drops any popup still waiting out its 1500 ms delay so none opens after this activity is
        // gone; the unregister calls pair with the registrations in onCreate.
        mHandler.removeMessages(MSG_NEW_MSG);
        SettingUtils.getInstance().unregisterSettingCallback(mSettingCallback);
        MessageManager.getInstance().unregisterMessageCallback(messageCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: a valid session hands its response to Upgrader for a version
        // check, and an error is shown as a toast.
        NetworkAPI.getInstance().verifySession(new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Upgrader.getInstance().checkVersion(MainActivity.this, content);
            }

            @Override
            public void onError(int statusCode, String error) {
                Util.toast(MainActivity.this, error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open drawer; on the coupon or order tab with a loaded
        // page, step back in its web history; the default back runs only when goBack returns false
        // or no earlier case applies.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getCurrentItem() == TAB_COUPON && mLoadCouponFragment != null && mLoadCouponFragment.getFragment() != null) {
            // The inner fragment is cast to WebViewFragment, so a loaded coupon or order page must
            // hold that type.
            if (!((WebViewFragment) mLoadCouponFragment.getFragment()).goBack()) {
                super.onBackPressed();
            }
        } else if (getCurrentItem() == TAB_ORDER && mLoadOrderFragment != null && mLoadOrderFragment.getFragment() != null) {
            if (!((WebViewFragment) mLoadOrderFragment.getFragment()).goBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every item closes the drawer and returns true, marking it selected; pager items go through
     * setCurrentItem, the four parent-merchant items switch tabs inside MasterMchFragment, and the
     * rest start other activities or web pages.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_home:
                setCurrentItem(TAB_HOME);
                break;
            case R.id.action_ksher_service:
                ContactActivity.show(this);
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.action_coupon:
                setCurrentItem(TAB_COUPON);
                break;
            case R.id.action_order:
                setCurrentItem(TAB_ORDER);
                break;
            case R.id.action_remote_collection:
                startActivity(new Intent(this, LinkPayActivity.class));
                break;
            case R.id.action_logout:
                Util.logout(this, true);
                break;
            case R.id.action_cashier_management:
                // The URL carries the merchant id and name from LoginManager as query parameters.
                String url = Constants.getWebFullUrl("KsherBoss/cashier_management?mch_id=" + LoginManager.getInstance().getMerchId() +
                        "&mch_name=" + LoginManager.getInstance().getMerchName());
                WebActivity.show(this, url, getString(R.string.cashier_management), false, true);
                break;
            case R.id.action_settlement_information:
                WebActivity.show(this, Constants.getSettlementUrl("settlement", false), "", true, false, false);
                break;
            case R.id.action_dishes_management:
                WebActivity.show(this, Constants.getShopFullUrl("/dishes/management?mch_id=" +
                        LoginManager.getInstance().getMerchId()), getString(R.string.dishes_management), false, true);
                break;

            case R.id.action_merchant_info:
                checkMerchantFragmentItem(MasterMchFragment.TAB_MERCHANT_INFO);
                break;
            case R.id.action_transaction_detail:
                checkMerchantFragmentItem(MasterMchFragment.TAB_TRANSACTION_DETAIL);
                break;
            case R.id.action_settlement_information_pm:
                checkMerchantFragmentItem(MasterMchFragment.TAB_SETTLEMENT_INFO);
                break;
            case R.id.action_transaction_info:
                checkMerchantFragmentItem(MasterMchFragment.TAB_TRANSACTION_INFO);
                break;
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Does nothing unless the home page is a MasterMchFragment the pager has already built, since
     * only then is mMerchantFragment set.
     */
    private void checkMerchantFragmentItem(int tabValue) {
        if (mMerchantFragment != null) {
            mMerchantFragment.showTab(tabValue);
        }
    }

    /**
     * Example from the start state (count 1, tab 0): setCurrentItem(TAB_COUPON) raises the count
     * to 4, then, as 0 differs from 3, onCheckedChange(3) calls changePage(3) and asks the coupon
     * fragment to load if it is held. Asking for the current tab only grows the count.
     */
    protected void setCurrentItem(int tab) {
        if (tab + 1 > mTabHasCreated) {
            mTabHasCreated = tab + 1;
            mPagerAdapter.notifyDataSetChanged();
        }
        if (getCurrentItem() != tab) {
            // onCheckedChange has no case for TAB_TRANSACTIONS, so asking for that tab here only
            // grows the page count.
            onCheckedChange(tab);
        }
    }

    /**
     * Caps the count at TABS.length: with mTabHasCreated at 5 this still reports 4 pages.
     */
    protected int getPageCount() {
        return mTabHasCreated > TABS.length ? TABS.length : mTabHasCreated;
    }

    /**
     * An empty page for TAB_TRANSACTIONS; null for any unknown position. The home tab depends on the
     * parent-merchant flag captured in onCreate.
     */
    protected Fragment getPageFragment(int pos) {
        Fragment fragment = null;
        switch (pos) {
            case TAB_HOME:
                if(isParentMerchant){
                    fragment = new MasterMchFragment();
                } else {
                    fragment = new HomeFragment();
                }
                break;
            case TAB_TRANSACTIONS:
                fragment = new Fragment();
                break;
            case TAB_COUPON:
                fragment = new LoadCouponFragment();
                break;
            case TAB_ORDER:
                // The order page's callback reaches this activity through the static instance, not
                // a captured reference.
                fragment = new LoadOrderFragment().setOnOpenDrawer(() -> {
                    MainActivity.getInstance().openDrawer();
                });
                break;
        }
        return fragment;
    }

    /**
     * Each case skips work when mTabCurrent already matches; for coupon and order, load runs only
     * when the fragment is held, and a page not yet instantiated is loaded by
     * onInstantiatePageFragment instead.
     */
    protected void onCheckedChange(int position) {
        switch (position) {
            case TAB_HOME:
                if (mTabCurrent != TAB_HOME) {
                    changePage(TAB_HOME);
                }
                break;
            case TAB_COUPON:
                if (mTabCurrent != TAB_COUPON) {
                    changePage(TAB_COUPON);
                    if (mLoadCouponFragment != null) {
                        mLoadCouponFragment.load();
                    }
                }
                break;
            case TAB_ORDER:
                if (mTabCurrent != TAB_ORDER) {
                    changePage(TAB_ORDER);
                    if (mLoadOrderFragment != null) {
                        mLoadOrderFragment.load();
                    }
                }
                break;
        }
    }

    /**
     * mTabCurrent changes here, together with the ViewPager.
     */
    protected void changePage(int position) {
        // Repeats the growth from setCurrentItem so changePage also works when called on its own.
        if (position + 1 > mTabHasCreated) {
            mTabHasCreated = position + 1;
            mPagerAdapter.notifyDataSetChanged();
        }
        if (getCurrentItem() != position) {
            // Switches without animation; mTabCurrent is set directly so getCurrentItem holds the
            // new tab even if the page listener has not fired yet.
            mViewPager.setCurrentItem(position, false);
            mTabCurrent = position;

            // An already loaded coupon or order page reloads its web content each time its tab is
            // entered; an unloaded one is left to load.
            if (position == TAB_COUPON) {
                if (mLoadCouponFragment != null && mLoadCouponFragment.getFragment() != null) {
                    ((WebViewFragment) mLoadCouponFragment.getFragment()).refresh();
                }
            } else if (position == TAB_ORDER) {
                if (mLoadOrderFragment != null && mLoadOrderFragment.getFragment() != null) {
                    ((WebViewFragment) mLoadOrderFragment.getFragment()).refresh();
                }
            }
        }
    }

    /**
     * Called for every page the adapter instantiates, including fragments FragmentPagerAdapter
     * finds again in the FragmentManager, so the held references also track restored fragments.
     * When the coupon or order page is current but has no inner fragment, load is posted to
     * mHandler and runs after this adapter call returns.
     */
    protected void onInstantiatePageFragment(int position, Fragment fragment) {
        if (TAB_COUPON == position) {
            mLoadCouponFragment = (LoadCouponFragment) fragment;
            if (getCurrentItem() == TAB_COUPON && mLoadCouponFragment.getFragment() == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadCouponFragment.load();
                    }
                });
            }
        } else if (TAB_ORDER == position) {
            mLoadOrderFragment = (LoadOrderFragment) fragment;
            if (getCurrentItem() == TAB_ORDER && mLoadOrderFragment.getFragment() == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadOrderFragment.load();
                    }
                });
            }
        } else if(TAB_HOME == position){
            // A HomeFragment is not kept; only a parent merchant's MasterMchFragment is held.
            if(isParentMerchant){
                mMerchantFragment = (MasterMchFragment) fragment;
            }
        }
    }

    /**
     * Reports the tracked tab rather than asking mViewPager; changePage and the page listener both
     * keep mTabCurrent in step.
     */
    protected int getCurrentItem() {
        return mTabCurrent;
    }

    /**
     * getItemId returns the position, so FragmentPagerAdapter tags each page by position and
     * reuses an existing fragment for it instead of calling getItem again.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored by the FragmentManager rather than a new one
            // from getItem, so the activity is told here, not in getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            onInstantiatePageFragment(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so Util.logout runs with false even when the password page
        // was cancelled.
        if (requestCode == REQ_MODIFY_PWD) {
            Util.logout(this, false);
        }
    }

    /**
     * Built with the no-argument constructor on the activity's thread, so it binds to the main
     * looper and popups open there wherever messageCallback ran.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NEW_MSG) {
                String messageStr = msg.getData().getString(EXTRA_MESSAGE);
                String messageType = msg.getData().getString(EXTRA_MESSAGE_TYPE);
                if (messageStr != null) {
                    // A reward type opens RewardPopActivity with the message text; any other type,
                    // including null, opens PushMsgActivity.
                    if("reward".equalsIgnoreCase(messageType)) {
                        RewardPopActivity.show(MainActivity.this, messageStr);
                    } else {
                        PushMsgActivity.show(MainActivity.this, messageStr);
                    }
                }
            }
        }
    };

    /**
     * Bundle keys shared by messageCallback and mHandler; MSG_NEW_MSG is the what value that
     * onDestroy removes.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final int MSG_NEW_MSG = 100;
}

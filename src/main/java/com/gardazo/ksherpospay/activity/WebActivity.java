/*
 * Hosts one web view that loads a page named in the launch intent, under a header whose title,
 * back icon and optional print button are set from intent extras. The static show methods build
 * that intent, onCreate reads it, and setUrl loads the page on the UI thread. Back presses and the
 * header's left icon both go through quit, which picks one of four outcomes: reload the home URL,
 * follow a go-back URL set through the JavaScript bridge, step back through history past duplicate
 * and blank entries, or finish. The web view client records the current URL and load state that
 * quit and link interception read, while title callbacks are posted to a handler that chooses the
 * header text.
 */
package com.gardazo.ksherpospay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.NetUtil;
import com.gardazo.ksherpospay.utils.StatusBarUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.PrintMenu;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.gardazo.ksherpospay.webview.WebViewEx;
import com.ksher.ksherboss.pro.R;

public class WebActivity extends ViewHeaderActivity {
    private static final String TAG = "WebActivity";

    /**
     * Intent extra keys shared by the show builders and onCreate; when a key is absent, the
     * matching field keeps its default.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SHOW_MENU = "show_menu";
    private static final String EXTRA_BACK_TO_HOME = "back_to_home";
    private static final String EXTRA_HIDE_HEADER = "hide_header";

    private WebViewEx mWebView;
    private ProgressBar mProgressBar;
    private RelativeLayout mContent;
    /**
     * Set by onPageStarted, which stores a blank page as the home URL, so back-to-home mode treats
     * a blank page as already home.
     */
    private String mCurrentUrl;
    private MyWebViewClient mWebViewClient;
    /**
     * Starts empty rather than null so the contains check in the title handler still works when no
     * URL extra was given.
     */
    private String mHomeUrl = "";
    private String mTitle = "";
    private boolean mShowMenu = false;
    private boolean mBack2Home = false;
    private boolean mHideHeader = false;

    private JavaScriptinterface mJavaScriptinterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        mContent = findViewById(R.id.web_view_container);
        mProgressBar = findViewById(R.id.progressBar);
        initWebView();

        Intent i = getIntent();
        if (i.hasExtra(EXTRA_URL)) {
            // The encoded form is both loaded and kept, and quit compares mCurrentUrl against this
            // stored value.
            mHomeUrl = Util.paramsEncoder(i.getStringExtra(EXTRA_URL));
        }
        if (i.hasExtra(EXTRA_TITLE)) {
            mTitle = i.getStringExtra(EXTRA_TITLE);
        }
        if (i.hasExtra(EXTRA_SHOW_MENU)) {
            mShowMenu = i.getBooleanExtra(EXTRA_SHOW_MENU, false);
        }
        if (i.hasExtra(EXTRA_BACK_TO_HOME)) {
            mBack2Home = i.getBooleanExtra(EXTRA_BACK_TO_HOME, false);
        }

        // Read without hasExtra because getBooleanExtra already falls back to false; hiding the
        // header also recolours the status bar.
        mHideHeader = i.getBooleanExtra(EXTRA_HIDE_HEADER, false);
        if (mHideHeader) {
            getViewHeader().setVisibility(View.GONE);
            StatusBarUtil.setColor(this, 0xffff6655, 0);
        }

        // The left icon behaves like the back key, so both go through the same quit logic.
        getViewHeader().getLeftIcon().setVisibility(View.VISIBLE);
        getViewHeader().getLeftIcon().setOnClickListener(v -> quit());

        // The print entry and its listener are set up only when the caller asked for the menu.
        if (mShowMenu) {
            getViewHeader().getRightTitle().setText(getString(R.string.print));
            getViewHeader().getRightTitle().setVisibility(View.VISIBLE);
            getViewHeader().getRightTitle().setOnClickListener(mOnPrintClickListener);
        }

        setUrl(mHomeUrl);
    }

    private void setUrl(String url) {
        // Settings are applied on every load, posted to the UI thread where WebView calls must
        // run; history is cleared, then the URL is loaded and the view scrolled to the top.
        runOnUiThread(() -> {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);

            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.clearHistory();
            mWebView.loadUrl(url);
            mWebView.scrollTo(0, 0);
            Logger.d(TAG, "loadUrl:" + url);
        });
    }

    private void initWebView() {
        // Must run after mContent is looked up, since the new view is added to it. Pages reach the
        // bridge under the name AndroidClient. The bridge's title callback writes the centre title
        // directly and skips the handler's title rules.
        mWebView = new WebViewEx(this);
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        mWebViewClient = new MyWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        mJavaScriptinterface = new JavaScriptinterface(this, mWebView);
        mWebView.addJavascriptInterface(mJavaScriptinterface, "AndroidClient");

        mContent.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mJavaScriptinterface.setCallBack(title -> {
            getViewHeader().getCenterTitle().setVisibility(View.VISIBLE);
            getViewHeader().getCenterTitle().setText(title);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes the bridge claims as its own are forwarded to it.
        if (mJavaScriptinterface.isMyRequest(requestCode)) {
            mJavaScriptinterface.onActivityResult(WebActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the web view through its own clear method before the activity is torn down.
            mWebView.clear();
        }
        super.onDestroy();
    }

    public static void show(Context context, String url, String title) {
        // Short form: no print menu, no back-to-home, and the header hidden only when the URL
        // contains navbar=h5.
        show(context, url, title, false, false);
    }

    public static void show(Context context, String url, String title,
                            boolean hideHeader, boolean showMenu, boolean back2Home) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_HIDE_HEADER, hideHeader);
        i.putExtra(EXTRA_SHOW_MENU, showMenu);
        i.putExtra(EXTRA_BACK_TO_HOME, back2Home);
        context.startActivity(i);
    }

    public static void show(Context context, String url, String title,
                            boolean showMenu, boolean back2Home) {
        // The header is hidden whenever the URL contains "navbar=h5", so "…/page?navbar=h5" opens
        // without the native header; url must be non-null here.
        show(context, url, title, url.contains("navbar=h5"), showMenu, back2Home);
    }

    public static void test(Context context) {
        show(context, "file:///android_asset/test.html", "test");
    }

    /**
     * 修改密码
     */
    public static void showModifyPassword(Activity context, int requestCode) {
        // The path is built from the logged-in merchant and operator ids and resolved by
        // Constants.getWebFullUrl. The activity is started for a result so the caller gets
        // requestCode back. The header stays visible because no hide-header extra is set.
        String path = String.format("/KsherBoss/alter_passwd_of_cashier?mch_id=%s&operator_id=%s",
                LoginManager.getInstance().getMerchId(), LoginManager.getInstance().getOperatorId());
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_URL, Constants.getWebFullUrl(path));
        i.putExtra(EXTRA_TITLE, context.getString(R.string.change_password));
        i.putExtra(EXTRA_SHOW_MENU, false);
        i.putExtra(EXTRA_BACK_TO_HOME, false);
        context.startActivityForResult(i, requestCode);
    }


    @Override
    public void onBackPressed() {
        quit();
    }

    private void quit() {
        // In back-to-home mode, a page other than home reloads home and the next press on home
        // finishes; before any page has started, mCurrentUrl is null, so the activity finishes.
        if (mBack2Home) {
            if (mCurrentUrl != null && !mCurrentUrl.equals(mHomeUrl)) {
                setUrl(mHomeUrl);
            } else {
                finish();
            }
            return;
        }

        // Bridge go-back protocol: a non-empty value is loaded once as a full URL and then
        // replaced by "exit", so the following press finishes and resets the value to empty.
        if ("exit".equals(mJavaScriptinterface.mUrlGoBack)) {
            mJavaScriptinterface.mUrlGoBack = "";
            finish();
            return;
        } else if (!TextUtils.isEmpty(mJavaScriptinterface.mUrlGoBack)) {
            setUrl(Constants.getFullUrl(mJavaScriptinterface.mUrlGoBack));
            mJavaScriptinterface.mUrlGoBack = "exit";
            return;
        }

        // Without a connection or without history to go back to, the activity simply finishes.
        if (NetUtil.isConnected(this) && mWebView.canGoBack()) {
            WebBackForwardList bfl = mWebView.copyBackForwardList();
            int cur_idx = bfl.getCurrentIndex();
            String cur_url = bfl.getCurrentItem().getUrl();

            // A blank current page means there is nothing meaningful to return to.
            if (cur_url.equalsIgnoreCase("about:blank")) {
                finish();
                return;
            }

            // look back for the nearest entry that differs from the current page and is not blank
            int target = cur_idx - 1;
            // Example: entries [A, B, C, C] at index 3 skip index 2 (same URL) and find B at index
            // 1, giving goBackOrForward(1 - 3 = -2). With [C, C] at index 1, target falls to -1,
            // is clamped to 0, nothing is found, and the activity finishes.
            boolean bfound = false;
            while (target >= 0) {
                String url = bfl.getItemAtIndex(target).getUrl();

                if (url.equals(cur_url) || url.equalsIgnoreCase("about:blank")) {
                    target--;
                } else {
                    bfound = true;
                    break;
                }
            }
            if (target < 0) {
                target = 0;
            }

            if (!bfound && target == 0) {
                finish();
            } else {
                // Flags the client so the next onPageStarted records the URL reached by this
                // backward jump.
                mWebViewClient.SetGoToBack();
                mWebView.goBackOrForward(target - cur_idx);
            }
        } else {
            finish();
        }
    }

    /**
     * Holds three pieces of state: a pending back-jump flag, the URL that jump started, and
     * whether the last load finished. shouldOverrideUrlLoading reads the finished flag.
     */
    public class MyWebViewClient extends WebViewEx.WebViewClientEx {
        private boolean mbGoToBack = false;
        private String mGoToBackUrl = null;
        private boolean mLoadingFinished = false;

        public MyWebViewClient(WebViewEx webView) {
            super(webView);
        }

        /**
         * Called by quit just before goBackOrForward and consumed by the next onPageStarted. The
         * stored URL is dropped on page finish, on error, or when another load starts.
         */
        public void SetGoToBack() {
            mbGoToBack = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mGoToBackUrl != null) {
                mGoToBackUrl = null;
            }

            // The page title goes through the same handler as chrome-client titles, so both
            // sources follow one set of header rules.
            if (view != null && !TextUtils.isEmpty(view.getTitle())) {
                Message message = new Message();
                message.what = MSG_WEB_GET_TITLE;
                Bundle bundle = new Bundle();
                bundle.putString("title", view.getTitle());
                message.setData(bundle);

                mHandler.sendMessage(message);
            }

            super.onPageFinished(view, url);
            Logger.d(TAG, "onPageFinished: url->" + url);
            // Set only after the base handling, marking that link taps may now open new
            // activities.
            mLoadingFinished = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset at each start, so redirects during a load are not turned into new activities.
            mLoadingFinished = false;
            if (mbGoToBack) {
                mbGoToBack = false;
                mGoToBackUrl = url;
            } else {
                if (mGoToBackUrl != null) {
                    mGoToBackUrl = null;
                }
            }

            super.onPageStarted(view, url, favicon);

            // A blank page is recorded as home, which makes back-to-home mode finish rather than
            // reload.
            if (url.equalsIgnoreCase("about:blank")) {
                mCurrentUrl = mHomeUrl;
            } else {
                mCurrentUrl = url;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mGoToBackUrl != null) {
                mGoToBackUrl = null;
            }

            // Any failure with a non-empty URL replaces the page with the network-error HTML from
            // Constants.
            if (!TextUtils.isEmpty(failingUrl)) {
                view.loadUrl(Constants.getNetworkErrorHtml());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only after a load has finished, and only while this activity shows a header, an
            // http(s) link containing navbar=h5 opens in a new WebActivity. That new activity
            // hides its own header for such URLs, and returning true stops this view from loading
            // the link. Everything else goes to the base client.
            if (!TextUtils.isEmpty(url) && mLoadingFinished) {
                if (!mHideHeader && url.startsWith("http") && url.contains("navbar=h5")) {
                    WebActivity.show(WebActivity.this, url, "");
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class MyWebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is hidden at 100 and shown again as soon as a new load reports lower
            // progress.
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are dropped here, so the header keeps its previous text.
            if (!TextUtils.isEmpty(title)) {
                Message message = new Message();
                message.what = MSG_WEB_GET_TITLE;
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        }
    }


    /**
     * Message code for title updates; both clients send it with the title in the "title" bundle
     * key.
     */
    private static final int MSG_WEB_GET_TITLE = 0x1001;

    /**
     * Created during field setup, so it binds to the looper of the thread that builds the
     * activity. Title priority: Voucher(s) or Coupon(s) pages map to localized strings, then the
     * intent title, then the transaction string when the home URL contains
     * get_transaction_details, then the page's own title. For example, with intent title "Report"
     * and page title "Coupon", the coupons string is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEB_GET_TITLE:
                    // Messages are ignored when the web view or header is not available.
                    if (mWebView != null && getViewHeader() != null) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String title = bundle.getString("title");
                            if (!TextUtils.isEmpty(title)) {
                                if (title.equalsIgnoreCase("Vouchers") || title.equalsIgnoreCase("Voucher")) {
                                    setCenterTitle(getString(R.string.vouchers));
                                } else if (title.equalsIgnoreCase("Coupons") || title.equalsIgnoreCase("Coupon")) {
                                    setCenterTitle(getString(R.string.coupons));
                                } else if (!TextUtils.isEmpty(WebActivity.this.mTitle)) {
                                    setCenterTitle(WebActivity.this.mTitle);
                                } else if (WebActivity.this.mHomeUrl.contains("get_transaction_details")) {
                                    setCenterTitle(getString(R.string.transaction));
                                } else {
                                    setCenterTitle(title);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Opens a PrintMenu popup anchored to the tapped header title, with report and summary
     * callbacks registered on it.
     */
    private View.OnClickListener mOnPrintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrintMenu printMenu = new PrintMenu(WebActivity.this);
            printMenu.setCallback(new PrintMenu.Callback() {
                @Override
                public void onReport() {

                }

                @Override
                public void onSummary() {

                }
            });
            printMenu.showPopupWindow(v);
        }
    };

}

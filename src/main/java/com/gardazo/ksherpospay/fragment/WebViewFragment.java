/*
 * Shows one day of a list page, such as transactions, orders or coupon records chosen by the load
 * type argument, in a WebView built in code. initView reads the base URL, type and scan flag from
 * the arguments, then sets up the header, the web view, a seven-day list popup anchored to the
 * header title, and the disabled swipe refresh, and finally loads today. Each date change sets
 * mSelectedDate and calls refresh. refresh rebuilds the URL, loads it, stores the date in
 * Constants.TRANSACTION_VIEW_DATE and refills the seven-day list. After a page has finished
 * loading, later http navigations open in WebActivity instead of this view.
 */
package com.gardazo.ksherpospay.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.TradeQueryScanActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.adapter.StringAdapter;
import com.gardazo.ksherpospay.dialog.DataDialog;
import com.gardazo.ksherpospay.fragment.base.BaseFragment;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.preauth.activity.PreAuthQueryScanActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.gardazo.ksherpospay.webview.WebViewEx;
import com.ksher.ksherboss.pro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WebViewFragment extends BaseFragment {
    private static String TAG = "WebViewFragment";
    public static final String EXTRA_BASE_URL = "base_url";
    public static final String EXTRA_LOAD_TYPE = "load_type";
    public static final String EXTRA_SHOW_SCAN_MENU = "show_scan_menu";
    /**
     * The load type decides the URL suffix in refresh and the title used when a link opens in
     * WebActivity.
     */
    public static final int TYPE_TRANSACTION = 10;
    public static final int TYPE_COUPON = 11;
    public static final int TYPE_ORDER = 12;

    public static final int TYPE_COUPON_RECORD = 13;
    public static final int TYPE_PRE_AUTH = 14;

    @BindView(R.id.viewHeader)
    public ViewHeader mViewHeader;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.web_view_container)
    RelativeLayout mContent;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in initWebView rather than taken from the layout, and added into mContent.
     */
    protected WebViewEx mWebView;
    protected String mBaseUrl;
    /**
     * The default 0 matches no type constant, so it gets the "&date=" suffix and an empty link
     * title.
     */
    private int mType = 0;
    private Runnable mOnOpenDrawer;
    private Runnable mOnBack;

    private JavaScriptinterface mJavaScriptinterface;
    private MyWebViewClient mWebViewClient;
    private Handler mHandler = new Handler();
    private ListPopupWindow mListPopupWindow;
    private StringAdapter mStringAdapter;
    /**
     * Held as yyyy-MM-dd; it starts as today and is shown as the header title.
     */
    private String mSelectedDate;
    /**
     * Read only in onActivityCreated, so a callback set after that point is never asked for the
     * left icon.
     */
    CallBack mCallBack;

    /**
     * Both dialogs are built on the first title click and reused on later clicks.
     */
    DatePickerDialog mDatePickerDialog;
    DataDialog mDataDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        return view;
    }

    @Override
    protected void initView() {
        // Missing arguments leave mBaseUrl null and mType 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_BASE_URL))
                mBaseUrl = bundle.getString(EXTRA_BASE_URL);
            if (bundle.containsKey(EXTRA_LOAD_TYPE))
                mType = bundle.getInt(EXTRA_LOAD_TYPE, 0);
            // The scan icon appears only when the flag is present and true.
            if (bundle.containsKey(EXTRA_SHOW_SCAN_MENU) && bundle.getBoolean(EXTRA_SHOW_SCAN_MENU, false)) {
                mViewHeader.getRightIcon().setVisibility(View.VISIBLE);
                mViewHeader.getRightIcon().setImageResource(R.drawable.ic_scan);
                mViewHeader.getRightIcon().setOnClickListener(mOnScanClickListener);
            }
        }

        // The web view and list adapter must exist before refresh, which uses both.
        showMenu(mViewHeader);
        initWebView();
        initPopupWindow();
        // Pull-to-refresh starts disabled, although its listener is still attached.
        setSwipeRefresh(false);

        mSelectedDate = getPastDate(0);
        refresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the host customise the header's left icon once the activity exists.
        if (mCallBack != null)
            mCallBack.getHeadLeftIcon(mViewHeader);
    }

    /**
     * Returns this so the setters can be chained when the fragment is built.
     */
    public WebViewFragment setOnOpenDrawer(Runnable onOpenDrawer) {
        mOnOpenDrawer = onOpenDrawer;
        return this;
    }

    public WebViewFragment setOnBack(Runnable onBack) {
        mOnBack = onBack;
        return this;
    }

    @Override
    protected void openDrawer() {
        // The base drawer behaviour runs first, then the host's runnable if one is set.
        super.openDrawer();
        if (mOnOpenDrawer != null)
            mOnOpenDrawer.run();
    }

    private void initPopupWindow() {
        mListPopupWindow = new ListPopupWindow(getContext());
        mListPopupWindow.setAnchorView(mViewHeader.getCenterTitle());
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(onItemClickListener);
        mStringAdapter = new StringAdapter(getContext());
        mListPopupWindow.setAdapter(mStringAdapter);

        // The offset reads the title's original bottom padding, before the padding is reset just
        // below.
        mListPopupWindow.setVerticalOffset(mViewHeader.getCenterTitle().getPaddingBottom());
        mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);
        mViewHeader.getCenterTitle().setPadding(20, 0, 20, 0);
        mViewHeader.getCenterTitle().setCompoundDrawablePadding(10);
        mViewHeader.getCenterTitle().setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_down), null);
        mViewHeader.getCenterTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 21 and lower use the platform DatePickerDialog; newer versions use a 300 by
                // 430 dp DataDialog holding an inline DatePicker.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    if (mDatePickerDialog == null) {

                        Calendar localDate = Calendar.getInstance();
                        // The initial date is the current day when the dialog is first built.
                        mDatePickerDialog = new DatePickerDialog(mActivity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                                // Month and day are formatted from a Date of the chosen day,
                                // then combined with the chosen year. For example year 2024,
                                // month index 2 and day 5 give "2024-03-05".
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                                Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                                String stringDate = format.format(date);

                                mSelectedDate = year + "-" + stringDate;
                                refresh();
                            }
                        }, localDate.get(Calendar.YEAR), localDate.get(Calendar.MONTH), localDate.get(Calendar.DAY_OF_MONTH));
                    }
                    mDatePickerDialog.show();
                } else {
                    if (mDataDialog == null) {

                        DataDialog.Builder builder = new DataDialog.Builder(mActivity);
                        mDataDialog = builder
                                .cancelTouchout(true)
                                .style(R.style.DialogData)
                                .heightdp(430)
                                .widthdp(300)
                                .view(R.layout.dialog_coupon_datapicker)
                                .initDataPicker(R.id.dp_data, new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                                        // The picker is re-initialised with the chosen date and
                                        // this listener, then the dialog closes, so the first
                                        // change made in the picker counts as the pick.
                                        view.init(year, monthOfYear, dayOfMonth, this);
                                        mDataDialog.dismiss();

                                        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                                        // Formatted the same way as in the older-API branch,
                                        // giving yyyy-MM-dd.
                                        Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                                        String stringDate = format.format(date);

                                        mSelectedDate = year + "-" + stringDate;
                                        refresh();
                                    }
                                })
                                .build();
                    }
                    mDataDialog.show();
                }


            }
        });
    }

    public void refresh() {
        mViewHeader.getCenterTitle().setText(mSelectedDate);

        String baseUrl = mBaseUrl;
        if (mType == TYPE_TRANSACTION) {
            // For transactions the base gains "&show_print_all=1" or "=0" from the stored
            // preference, so a false preference yields base + "&show_print_all=0&date=" + the
            // selected date.
            baseUrl = mBaseUrl + "&show_print_all=" + (Pref.getBoolean(Application.getInstance(), "receipt_any_cashier_print_all", false) ? "1" : "0");
        }
        if (mType == TYPE_ORDER) {
            // For orders "date=" is appended with no separator, so this base URL must already end
            // in "?" or "&".
            loadUrl(baseUrl + "date=" + mSelectedDate);
        } else if (mType == TYPE_COUPON_RECORD) {
            loadUrl(baseUrl + "&local_date=" + mSelectedDate);
        } else {
            loadUrl(baseUrl + "&date=" + mSelectedDate);
        }

        // Other screens read the last viewed date from this shared static.
        Constants.TRANSACTION_VIEW_DATE = mSelectedDate;

        List<StringAdapter.StringItem> items = new ArrayList<>();
        // Seven entries, i from 0 to 6, run from today back six days; each uses the date as both
        // text and value.
        for (int i = 0; i <= 6; ++i) {
            String date = getPastDate(i);
            items.add(StringAdapter.StringItem.newInstance(date, date));
        }
        mStringAdapter.setList(items);
        mStringAdapter.notifyDataSetChanged();
    }

    protected void loadUrl(final String url) {

        // Settings and loading run on the UI thread; the fragment must be attached, because
        // getActivity is dereferenced.
        getActivity().runOnUiThread(() -> {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.getSettings().setSupportZoom(true); // 设置出现缩放工具
            mWebView.getSettings().setBuiltInZoomControls(true);

            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.clearHistory();

            mWebView.loadUrl(url);
            mWebView.scrollTo(0,0);
        });
        // The log line is written on the calling thread, before the queued load runs.
        Logger.d(TAG, "loadUrl " + url);
    }

    protected void initWebView() {
        mWebView = new WebViewEx(getContext());
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        mWebViewClient = new MyWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        mJavaScriptinterface = new JavaScriptinterface(getContext(), mWebView);
        // Pages can reach the JavaScriptinterface object under the name "AndroidClient".
        mWebView.addJavascriptInterface(mJavaScriptinterface, "AndroidClient");
        mContent.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void setSwipeRefresh(boolean respond) {
        // Disabling the layout blocks the pull gesture. When triggered, the listener reloads the
        // bare base URL without a date and hides the spinner after 1.5 s, whether or not the page
        // has finished.
        swipeRefreshLayout.setEnabled(respond);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadUrl(mBaseUrl);
            mHandler.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1500);
        });
    }

    public boolean goBack() {
        // The back runnable runs on every call, even when no page history exists.
        if (mOnBack != null)
            mOnBack.run();

        if (mWebView.canGoBack()) {
            int i = 0;
            boolean found = false;
            WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
            int currentIndex = mWebBackForwardList.getCurrentIndex();
            String currentUrl = mWebBackForwardList.getCurrentItem().getUrl();
            // A blank current page ends handling here with false.
            if (currentUrl.equalsIgnoreCase("about:blank")) {
                return false;
            }
            // Find the nearest earlier entry that is neither the current page nor blank
            for (i = currentIndex - 1; i >= 0; i--) {
                String temp = mWebBackForwardList.getItemAtIndex(i).getUrl();
                if (!temp.equals(currentUrl) && !temp.equalsIgnoreCase("about:blank")) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // The offset is negative. For example, with current index 4 and a match at index
                // 1, the view steps back 3 entries.
                mWebView.goBackOrForward(i - currentIndex);

                return true;
            } else {
                // False tells the caller the web view did not consume the back press.
                return false;
            }
        }
        return false;
    }

    private class MyWebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is hidden at 100 and re-shown for any lower value, so a new load brings it
            // back.
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    public class MyWebViewClient extends WebViewEx.WebViewClientEx {

        /**
         * This stays false while a page loads, so the initial load and its redirects stay inside
         * this view. onPageFinished sets it to true, so later http navigations are diverted.
         */
        private boolean mLoadingFinished = false;

        public MyWebViewClient( WebViewEx webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && mLoadingFinished && url.startsWith("http")) {
                String title = "";
                // Types without a case here, such as coupon types, open with an empty title.
                switch (mType) {
                    case TYPE_TRANSACTION:
                        title = getString(R.string.transaction);
                        break;
                    case TYPE_ORDER:
                        title = getString(R.string.order);
                        break;
                    case TYPE_PRE_AUTH:
                        title = getString(R.string.pre_auth_details);
                        break;
                }
                WebActivity.show(getActivity(), url, title);
                return true;
            }
            // Non-http URLs, and any URL seen while a page is still loading, go to the base
            // client.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingFinished = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failure with a known URL replaces the page with the network error page from
            // Constants.
            if (!TextUtils.isEmpty(failingUrl)) {
                view.loadUrl(Constants.getNetworkErrorHtml());
            }
        }
    }

    private View.OnClickListener mOnScanClickListener = v -> {
        // The pre-auth type opens the pre-auth scanner; every other type opens the transaction
        // scanner with a search title.
        if (mType == TYPE_PRE_AUTH) {
            startActivity(new Intent(getActivity(), PreAuthQueryScanActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), TradeQueryScanActivity.class);
            intent.putExtra("title", getString(R.string.search_transaction));
            startActivity(intent);
        }
    };

    private String getPastDate(int past) {
        Calendar calendar = Calendar.getInstance();
        // Days are subtracted through DAY_OF_YEAR, and the lenient Calendar rolls across year
        // ends. For example, day 3 minus 6 gives -3, which becomes 28 December of the previous
        // year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - past);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 时间选择器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The picked item's text becomes the selected date, and refresh reloads the page and
            // the title.
            mListPopupWindow.dismiss();
            StringAdapter.StringItem item = (StringAdapter.StringItem) mStringAdapter.getItem(position);
            mSelectedDate = item.text;
            refresh();
        }
    };

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface CallBack {
        void getHeadLeftIcon(ViewHeader mViewHeader);
    }
}

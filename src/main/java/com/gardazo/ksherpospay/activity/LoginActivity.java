/*
 * Runs the login screen. It reads an account and password, gets a web session id by loading a
 * cookie page in a WebView, then sends the credentials through NetworkAPI. After a version check
 * it stores the login data and opens MainActivity. onCreate starts a quiet cookie load, and if
 * that has stored the session id by the time the user taps login, loginPos runs at once; otherwise
 * login reloads the page with a spinner and calls loginPos from the page-finished callback.
 * mCookieLoadFinish is the flag the two paths share.
 */
package com.gardazo.ksherpospay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.Upgrader;
import com.gardazo.ksherpospay.activity.base.LocaleHelper;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StatusBarUtil;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

public class LoginActivity extends ViewHeaderActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvErrInfo;
    private Button btnLogin;
    /**
     * Set to true in onPageFinished once the session id has been stored. Nothing here resets it,
     * so one successful load serves later login attempts on this screen.
     */
    private boolean mCookieLoadFinish = false;
    private WebView mWebView;

    /**
     * Clears the cache held in Constants, then starts the activity from the given context.
     */
    public static void show(Context context) {
        Constants.clearCache();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.with(this).init();
        // Panning instead of resizing keeps the focused field visible above the soft keyboard
        // without reflowing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.account);
        etPassword = (EditText) findViewById(R.id.password);
        tvErrInfo = (TextView) findViewById(R.id.errinfo);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        etAccount.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);
        // Setting the default typeface before the password transformation keeps the masked field
        // in the same font as the account field. The transformation then shows each character as a
        // dot.
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Prefills the account saved by the last successful login and moves focus to the password
        // field, so a returning user only has to type the password.
        String account = Pref.getString(Application.getInstance(), "last_account", "");
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            etPassword.requestFocus();
        }
        showDebugUrl(R.id.tv_debug);
        mWebView = (WebView) findViewById(R.id.webview);
        // Quiet preload with no spinner and no callback. If it finds no session id, nothing is
        // shown and mCookieLoadFinish simply stays false.
        loadCookie(false, null);
    }

    private void login() {
        // Checks both fields again even though setLoginBtn disables the button when either is
        // empty. An empty field stops here with a toast, before any network or WebView work.
        tvErrInfo.setText("");
        final String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.tip_input_mobile), Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.tip_input_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // When the preload has finished, the request goes out directly. Otherwise the cookie page
        // is loaded again with a spinner, and loginPos runs only if that load finds the session
        // id.
        if (mCookieLoadFinish)
            loginPos(account, password);
        else {
            loadCookie(true, new LoadCookieCallback() {
                @Override
                public void onFinish() {
                    loginPos(account, password);
                }
            });
        }
    }

    private void loginPos(final String account, final String password) {
        Loading.getInstance().show(this, getString(R.string.logining));
        // Sends the saved push id with the credentials, or an empty string when none is saved.
        // Both callbacks dismiss the spinner shown above before doing anything else.
        NetworkAPI.getInstance().loginFromAndroid(account, password, Pref.getString(this, "google_push_id", ""), new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int errorNo, String strMsg) {
                Util.dismissLoading(LoginActivity.this);
                Util.showNetworkError(LoginActivity.this, strMsg);
            }

            @Override
            public void onSuccess(int statusCode, String json) {
                Util.dismissLoading(LoginActivity.this);
                // When the version check returns false, nothing further happens, whether or not
                // the credentials were accepted.
                if (Upgrader.getInstance().checkVersion(LoginActivity.this, json)) {
                    LoginResult loginResult = new LoginResult(json);
                    if (loginResult.isSuccess()) {
                        // Saves the account for later prefill, the raw response, the login time in
                        // milliseconds and the fee rate parsed from the response. It then
                        // initialises LoginManager before leaving the screen.
                        Pref.putString(Application.getInstance(), "last_account", account);
                        Pref.putString(Application.getInstance(), "login_data", json);
                        Pref.putLong(Application.getInstance(), "login_time", System.currentTimeMillis());
                        Pref.putDouble(Application.getInstance(), "rate", StringUtil.getDouble(loginResult.fee_rate));
                        LoginManager.getInstance().init();
                        gotoMain();
                    } else {
                        // The server's message goes through runOnUiThread so the text view is
                        // updated on the UI thread. The spinner is already gone at this point.
                        runOnUiThread(() -> tvErrInfo.setText(loginResult.message));
                    }
                }
            }
        });
    }

    /**
     * Both fields share this watcher, so an edit in either one re-evaluates the login button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setLoginBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void loadCookie(final boolean loading, final LoadCookieCallback loadCookieCallback) {
        if (loading) {
            Loading.getInstance().show(this, getString(R.string.logining));
        }
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookieStr = CookieManager.getInstance().getCookie(Constants.getCookieUrl());
                Logger.d("loadCookie", "onPageFinished");
                // Store the web session id taken from the page's cookies
                if (!TextUtils.isEmpty(cookieStr)) {
                    // Example: "a=1; webpy_session_id=xyz; b=2" splits into three parts. The
                    // trimmed second part matches, "xyz" is stored under "cookies" and the loop
                    // stops there. Only the first part containing the name is used.
                    String[] cookieArr = cookieStr.split(";");
                    if (cookieArr != null && cookieArr.length > 0) {
                        for (String string : cookieArr) {
                            string = string.trim();
                            if (string.indexOf("webpy_session_id") != -1) {
                                String cookie = string.replace("webpy_session_id=", "");
                                Pref.putString(LoginActivity.this, "cookies", cookie);
                                mCookieLoadFinish = true;
                                break;
                            }
                        }
                    }
                }
                // For a user-started load, the spinner is dismissed. loginPos follows only if a
                // session id was found; otherwise a failure toast is shown and the Constants cache
                // is cleared.
                if (loading) {
                    Util.dismissLoading(LoginActivity.this);
                    if (mCookieLoadFinish) {
                        if (loadCookieCallback != null) {
                            loadCookieCallback.onFinish();
                        }
                    } else {
                        Util.toast(LoginActivity.this, getString(R.string.login_failed));
                        Constants.clearCache();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error of the page itself ends a user-started attempt. The callback never
                // runs, so loginPos is not called.
                if (loading && request.isForMainFrame()) {
                    Util.dismissLoading(LoginActivity.this);
                    Util.toast(LoginActivity.this, getString(R.string.login_failed));
                    Constants.clearCache();
                }
            }
        });
        // Clearing the history and turning on cookie acceptance happen before loadUrl, so
        // CookieManager keeps the cookies set by this page load.
        mWebView.clearHistory();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        String url = Constants.getCookieUrl();
        mWebView.loadUrl(url);
        Logger.d("loadCookie", "loadUrl->" + url);
    }

    private void gotoMain() {
        // Initialises Language from the fee type NetworkAPI holds after login, before MainActivity
        // opens. finish then removes the login screen from the back stack.
        Language.getInstance().init(NetworkAPI.getInstance().getFeeType());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login)
            login();
        else if (id == R.id.btn_new_merchant) {
            // For the new-merchant button, opens WebActivity on the registration host's "/th" page
            // with the current app language as the lang query parameter.
            String url = Constants.getMchRegHost() + "/th?lang=" + LocaleHelper.getLang(Application.getInstance()).toString();
            WebActivity.show(this, url, "", true, false, false);
        }

    }

    private void setLoginBtn() {
        // The button is enabled only when both fields are non-empty. TextUtils.isEmpty treats
        // spaces as text, so a field holding only spaces still counts.
        if (TextUtils.isEmpty(etPassword.getText().toString()) || TextUtils.isEmpty(etAccount.getText().toString())) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * Lets login defer loginPos until onPageFinished has stored the session id.
     */
    private interface LoadCookieCallback {
        void onFinish();
    }
}

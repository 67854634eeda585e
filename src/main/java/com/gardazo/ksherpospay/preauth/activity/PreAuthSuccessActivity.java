/*
 * Shows the result of a pre-authorization operation. The paydata handed over by
 * PayResultBaseActivity is parsed into a FreezeResult and rendered through the shared
 * ViewPreAuthInfo panel. The auth_type extra selects the mode, and AUTH is used when the extra is
 * absent. CAPTURE and RELEASE relabel the panel rows for their own content and reveal the
 * remaining-hold section. Buttons lead back to the main screen or to a web page with the order
 * details.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.network.AuthType;
import com.gardazo.ksherpospay.network.entity.auth.FreezeResult;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.view.ViewPreAuthInfo;
import com.ksher.ksherboss.pro.R;

/**
 * 扫码预授权成功界面
 */
public class PreAuthSuccessActivity extends PayResultBaseActivity {

    /**
     * The extra holds a string that AuthType.from turns into the mode. Without this extra the
     * screen stays in AUTH mode.
     */
    public static final String EXTRA_AUTH_TYPE = "auth_type";

    private static final int MSG_PRINT_NEXT = 1000;

    private FreezeResult freezeResult = new FreezeResult();

    private ViewPreAuthInfo viewPreAuthInfo;
    private TextView tvMsg;

    /**
     * Stays AUTH unless the intent carries EXTRA_AUTH_TYPE, and the visibility rules at the end of
     * onCreate depend on this value.
     */
    private AuthType authType = AuthType.AUTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_success);

        // 初始化view
        viewPreAuthInfo = (ViewPreAuthInfo) findViewById(R.id.viewInfo);
        tvMsg = (TextView) findViewById(R.id.tv_msg);

        // 解析数据
        freezeResult.parse(paydata);

        // 显示预授权信息
        showViewPreAuthInfo(viewPreAuthInfo, freezeResult);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_AUTH_TYPE)) {
            String authTypeStr = intent.getStringExtra(EXTRA_AUTH_TYPE);
            authType = AuthType.from(authTypeStr);
            // Any mode other than CAPTURE or RELEASE keeps the message and rows that
            // showViewPreAuthInfo produced.
            switch (authType) {
                case CAPTURE: // 请款
                    tvMsg.setText(R.string.pre_auth_capture_success);
                    showCaptureInfo();
                    showCurrentHold();
                    break;
                case RELEASE: // 撤销
                    tvMsg.setText(R.string.pre_auth_release_success);
                    showReleaseInfo();
                    showCurrentHold();
                    break;
            }
        }

        // 显示模式
        findViewById(R.id.view_success_1).setVisibility(authType == AuthType.AUTH ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_success_2).setVisibility(authType == AuthType.AUTH ? View.GONE : View.VISIBLE);
        findViewById(R.id.view_current_hold).setVisibility(authType == AuthType.AUTH ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示请款信息
     */
    private void showCaptureInfo() {
        // The serial-number row is shown only when the reply has a channel order number, so an
        // empty value does not leave a blank row.
        if (!TextUtils.isEmpty(freezeResult.channel_order_no)) {
            viewPreAuthInfo.getViewAlipaySerialNo().setVisibility(View.VISIBLE);
            viewPreAuthInfo.getTitleAlipaySerialNo().setText(R.string.alipay_order_no_);
            viewPreAuthInfo.getAlipaySerialNo().setText(freezeResult.channel_order_no);
        } else {
            viewPreAuthInfo.getViewAlipaySerialNo().setVisibility(View.GONE);
        }

        viewPreAuthInfo.getViewAuthAmount().setVisibility(View.VISIBLE);
        // The amount shown is the one passed to this screen, not a value from the parsed reply.
        viewPreAuthInfo.getAuthAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(amount));
        viewPreAuthInfo.getTitleAuthAmount().setText(R.string.pre_auth_capture_amount_);

        viewPreAuthInfo.getViewType().setVisibility(View.VISIBLE);
        viewPreAuthInfo.getType().setText(AuthType.CAPTURE.toDisplayString());

        // In capture mode the start-time row is relabelled as the transaction time and shows
        // time_end, and it is hidden when time_end is empty.
        if (!TextUtils.isEmpty(freezeResult.time_end)) {
            viewPreAuthInfo.getViewStartTime().setVisibility(View.VISIBLE);
            viewPreAuthInfo.getTitleStartTime().setText(R.string.trans_time_);
            viewPreAuthInfo.getStartTime().setText(freezeResult.time_end);
        } else {
            viewPreAuthInfo.getViewStartTime().setVisibility(View.GONE);
        }

        // The expired-time row is reused to show the merchant name under a different title, since
        // a capture has no expiry to show here.
        viewPreAuthInfo.getViewExpiredTime().setVisibility(View.VISIBLE);
        viewPreAuthInfo.getTitleExpiredTime().setText(R.string.pre_auth_merchant_name_);
        viewPreAuthInfo.getExpiredTime().setText(LoginManager.getInstance().getMerchName());

        viewPreAuthInfo.getViewHoldAmount().setVisibility(View.GONE);
    }

    /**
     * 显示解冻信息
     */
    private void showReleaseInfo() {

        // 显示解冻金额
        viewPreAuthInfo.getViewAuthAmount().setVisibility(View.VISIBLE);
        // The release amount comes from the amount passed to this screen, in the same way as the
        // capture amount.
        viewPreAuthInfo.getAuthAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(amount));
        viewPreAuthInfo.getTitleAuthAmount().setText(R.string.pre_auth_release_amount_);

        viewPreAuthInfo.getViewType().setVisibility(View.VISIBLE);
        viewPreAuthInfo.getType().setText(AuthType.RELEASE.toDisplayString());

        // 显示交易时间
        if (!TextUtils.isEmpty(freezeResult.trans_time)) {
            viewPreAuthInfo.getViewStartTime().setVisibility(View.VISIBLE);
            viewPreAuthInfo.getTitleStartTime().setText(R.string.pre_auth_time_);
            viewPreAuthInfo.getStartTime().setText(freezeResult.trans_time);
        } else {
            viewPreAuthInfo.getViewStartTime().setVisibility(View.GONE);
        }

        // 显示商户名称
        viewPreAuthInfo.getViewExpiredTime().setVisibility(View.VISIBLE);
        // As in capture mode, the expiry row is relabelled to show the merchant name.
        viewPreAuthInfo.getTitleExpiredTime().setText(R.string.pre_auth_merchant_name_);
        viewPreAuthInfo.getExpiredTime().setText(LoginManager.getInstance().getMerchName());

        // 隐藏当前冻结金额
        viewPreAuthInfo.getViewHoldAmount().setVisibility(View.GONE);
    }

    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.view_current_hold) {
            // Opens the detail page for this authorization by its auth_no, with the language added
            // to the URL, and closes this screen.
            WebActivity.show(this, Constants.urlWithLang(Constants.getFullUrl("/KsherBoss/pre_auth_order?source_no=" + freezeResult.auth_no)), getString(R.string.pre_auth_details));
            finish();
        }
    }

    /**
     * 显示当前冻结
     */
    private void showCurrentHold() {
        // 当前冻结的金额、预授权的过期时间
        ((TextView) findViewById(R.id.tv_current_hold_amount)).setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(StringUtil.getDouble(freezeResult.rest_amount) / 100));
        ((TextView) findViewById(R.id.tv_current_expired_time)).setText(freezeResult.local_expire_time);
    }
}

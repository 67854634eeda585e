/*
 * Shows a failed payment using the order fields inherited from PayResultBaseActivity (amount,
 * payChannel, errmsg, paydata, couponReq) and offers a retry. The raw paydata is parsed to tell an
 * invalid payment code apart from other failures. That case swaps the transaction details for a
 * channel-specific QR-code tip, while other failures show a mapped or raw error message. Retry
 * reopens the flow that suits the merchant's setup and finishes this screen.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PayResult;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.view.ViewTransactionInfo;
import com.ksher.ksherboss.pro.R;

public class PayFailActivity extends PayResultBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        setLeftIconBack();
        setCenterTitle(getString(R.string.collection));
        ViewTransactionInfo viewInfo = findViewById(R.id.viewInfo);

        showViewTransactionInfo(viewInfo);
        // The fee and transaction-amount rows are hidden on failure; only the total is set, with
        // two decimals.
        viewInfo.getViewMdr().setVisibility(View.GONE);
        viewInfo.getViewTransAmount().setVisibility(View.GONE);

        viewInfo.getTotalAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(amount));

        ((TextView) findViewById(R.id.tv_info)).setText(getErrorMessage());
        //二维码常见错误
        PayResult result = new PayResult();
        result.parse(paydata);
        // An invalid payment code gets its own title and tip instead of the error text and
        // transaction details.
        if ("AUTH_CODE_INVALID".equals(result.err_code)) {
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.wrong_qr_code));
            findViewById(R.id.view_qrcode_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_info).setVisibility(View.GONE);
            viewInfo.setVisibility(View.GONE);

            TextView tvQrcode = findViewById(R.id.tv_qrcode_tip);
            // Only WeChat and Alipay have a tip text; other channels hide it.
            switch (payChannel) {
                case WECHAT:
                    tvQrcode.setText(getString(R.string.qr_code_wechat_tip));
                    break;
                case ALIPAY:
                    tvQrcode.setText(getString(R.string.qr_code_alipay_tip));
                    break;
                default:
                    tvQrcode.setVisibility(View.GONE);
                    break;
            }
        } else {
            findViewById(R.id.view_qrcode_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_info).setVisibility(View.VISIBLE);
        }
    }

    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.btn_retry) {

            // Retry order: one-QR-code merchants go to the japan PayScanActivity with no preset
            // channel, and channels for which MchConfig.isBsC is true go to PayScanActivity with
            // the coupon. All others create a new QR order through PayActivity.show.
            if (LoginManager.getInstance().isOneQrcode()) {
                PayScanActivity.showPay(com.gardazo.ksherpospay.japan.activity.PayScanActivity.class, this, amount, PayChannel.UNSET, false);
            } else if (MchConfig.getInstance().isBsC(payChannel)) {
                PayScanActivity.showPay(this, amount, payChannel, false, couponReq);
            } else {
                PayActivity.show(this, payChannel, amount, false, couponReq);
            }
            // Finished right after the retry is requested; PayActivity.show opens its screen only
            // after its network call returns, so this screen is gone by then.
            this.finish();
        }
    }

    /**
     * Maps two known error codes to localized text; any other errmsg is shown as received.
     */
    private String getErrorMessage() {
        String message;
        switch (errmsg) {
            case "AUTHCODEEXPIRE":
                message = getString(R.string.wx_err_AUTHCODEEXPIRE);
                break;
            case "NOTENOUGH":
                message = getString(R.string.wx_err_NOTENOUGH);
                break;
            default:
                message = errmsg;
                break;

        }
        return message;
    }
}

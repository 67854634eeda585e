/*
 * Shows the outcome of a completed payment. The inherited paydata string is parsed into a
 * PayResult, which fills the transaction view, splits the charged total into base amount and fee
 * when the result carries a smaller raw total, and saves the rate to preferences. When the login
 * requires a POS number, a separate input screen is started for a result; a non-empty number is
 * prefixed to the order number and redisplayed, while a cancel or an empty number closes this
 * screen. Printing goes through GpPrinter with the same order fields, as a signed copy from
 * printOrder or an unsigned one from the handler's reprint dialog.
 */
package com.gardazo.ksherpospay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.PayResultBaseActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.japan.activity.PosNoInputActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PayResult;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.printer.GpPrinter;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.view.ViewTransactionInfo;
import com.ksher.ksherboss.pro.R;

public class PaySuccessActivity extends PayResultBaseActivity {
    
    /**
     * The handler answers this message code by asking whether to print another copy.
     */
    private static final int MSG_PRINT_NEXT = 1000;
    /**
     * Request code that onActivityResult matches to pick out the answer of the POS number input
     * screen.
     */
    private static final int REQ_INPUT_ORDER_ID = 2000;

    private ViewTransactionInfo viewTransactionInfo;
    private PayResult mPayResult;

    /**
     * On MSG_PRINT_NEXT the dialog's positive button prints a NO_SIGN copy with the same fields
     * that printOrder uses, while any other button only dismisses the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PRINT_NEXT) {
                Dialogs.showPrintNextDialog(PaySuccessActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            GpPrinter.getInstance().printPaySuccess(PaySuccessActivity.this,
                                    payChannel, ksherOrderNo, channelOrderNo, time,
                                    mPayResult, GpPrinter.CopyType.NO_SIGN);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_success);
        setLeftIconBack();
        setCenterTitle(getString(R.string.collection));

        viewTransactionInfo = findViewById(R.id.viewInfo);
        mPayResult = new PayResult();
        mPayResult.parse(paydata);
        showViewTransactionInfo(viewTransactionInfo, mPayResult);

        // Amounts are in minor units and are divided by 100 for display. A fee row appears only
        // when raw_total_fee is positive and below total_fee; e.g. raw 10000 and total 10300 give
        // 100.0 and 3.0 before formatting. Otherwise, including a raw total of 0, both rows are
        // hidden and only the total is shown.
        if (mPayResult.raw_total_fee > 0 && mPayResult.total_fee > mPayResult.raw_total_fee) {
            viewTransactionInfo.getTransAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(mPayResult.raw_total_fee / 100.0));
            viewTransactionInfo.getMdr().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2((mPayResult.total_fee - mPayResult.raw_total_fee) / 100.0));
        } else {
            viewTransactionInfo.getViewMdr().setVisibility(View.GONE);
            viewTransactionInfo.getViewTransAmount().setVisibility(View.GONE);
        }

        viewTransactionInfo.getTotalAmount().setText(Language.getString(Language.StringID.FEE_CHAR) + " " + StringUtil.double2Str2(mPayResult.total_fee / 100.0));

        // Persists this result's rate under the key "rate", overwriting any earlier value.
        Pref.putDouble(this, "rate", mPayResult.rate);

        if (payChannel == PayChannel.ALIPAY ||
                payChannel == PayChannel.ALIPAYPLUS) {
            ImageView iv = findViewById(R.id.iv_success);
            iv.setImageResource(R.drawable.ic_success_alipay);
        }

        // The merchant order number row is shown only for central merchants, and then holds
        // mch_order_no from the parsed result.
        if (MchConfig.getInstance().isCentral()) {
            viewTransactionInfo.getViewMchOrderNo().setVisibility(View.VISIBLE);
            viewTransactionInfo.getMchOrderNo().setText(mPayResult.mch_order_no);
        } else {
            viewTransactionInfo.getViewMchOrderNo().setVisibility(View.GONE);
        }

        // The print button is hidden each time this screen is created.
        findViewById(R.id.btn_print).setVisibility(View.GONE);

        // The input screen receives the Ksher order number and the channel; its answer arrives in
        // onActivityResult under REQ_INPUT_ORDER_ID.
        if (LoginManager.getInstance().isNeedPosNo()) {
            PosNoInputActivity.showForResult(this, ksherOrderNo, payChannel, REQ_INPUT_ORDER_ID);
        }
    }

    /**
     * Joins the POS number in front of the order number with a pipe, e.g. "12" and "A100" give
     * "12|A100", writes it into the result and refreshes the view; each call adds another prefix.
     */
    private void setPosNo(String posNo) {
        orderNo = posNo + "|" + orderNo;
        mPayResult.mch_order_no = orderNo;
        showViewTransactionInfo(viewTransactionInfo, mPayResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer with a non-empty pos_no extra keeps this screen open; a cancel
        // or an empty value finishes it.
        if (requestCode == REQ_INPUT_ORDER_ID) {
            if (resultCode == RESULT_OK) {
                String posNo = data.getStringExtra("pos_no");
                if (!TextUtils.isEmpty(posNo)) {
                    setPosNo(posNo);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Home starts MainActivity without finishing this screen; print issues a signed receipt.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                startActivity(new Intent(PaySuccessActivity.this, MainActivity.class));
                break;
            case R.id.btn_print:
                printOrder();
                break;
            default:
                break;
        }
    }

    private void printOrder() {
        GpPrinter.getInstance().printPaySuccess(this, payChannel, ksherOrderNo, channelOrderNo, time, mPayResult, GpPrinter.CopyType.WITH_SIGN);
    }
}

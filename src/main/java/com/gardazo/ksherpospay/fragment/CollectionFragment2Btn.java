/*
 * Collection screen where the cashier enters an amount with a number pad or a calculator and then
 * starts a payment. The host CollectionActivity decides which entry buttons appear: payFromThai
 * shows a single Next button, payFromAP shows a single Alipay+ button, and otherwise WeChat and
 * Alipay appear according to channel support. Any amount above zero enables the buttons. A press
 * records mPayChannel and runs next(), which may show a remark dialog first and then runs _next().
 * Depending on whether the screen was opened from home or from a coupon, _next may offer a coupon,
 * check a coupon threshold or open the PayDialog picker. goPay finally launches a scan screen or a
 * pay screen with the amount read back from mTextKeyboardNumber.
 */
package com.gardazo.ksherpospay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.CollectionActivity;
import com.gardazo.ksherpospay.activity.CouponScanActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.PayActivity;
import com.gardazo.ksherpospay.activity.PayScanActivity;
import com.gardazo.ksherpospay.busmodle.CheckForMoney;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.dialog.PayDialog;
import com.gardazo.ksherpospay.fragment.base.BaseFragment;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.CouponUtil;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.RemarkUtil;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Calculator;
import com.gardazo.ksherpospay.view.NumberPad;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

import org.greenrobot.eventbus.EventBus;

public class CollectionFragment2Btn extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.calculator)
    Calculator calculator;
    @BindView(R.id.number_pad)
    NumberPad numberPad;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.btn_wechat_pay)
    Button mBtnWechat;
    @BindView(R.id.btn_alipay)
    Button mBtnAlipay;
    @BindView(R.id.btn_alipayplus)
    Button mBtnAP;
    @BindView(R.id.text_keyboard_number)
    TextView mTextKeyboardNumber;
    @BindView(R.id.tv_fee_name)
    TextView mTextFeeName;
    @BindView(R.id.viewHeader)
    ViewHeader mViewHeader;
    @BindView(R.id.next)
    Button mBtnNext;
    @BindView(R.id.tv_exp)
    TextView mTextExp;
    @BindView(R.id.btn_del)
    Button mBtnDel;

    /**
     * Built lazily by the first showPayDialog call that has an UNSET channel, then reused, so its
     * channel set is fixed by the country check made on that first build.
     */
    private PayDialog mPaydialog;
    /**
     * Channel chosen by the last entry-button press; UNSET (from Next) means the picker dialog
     * chooses.
     */
    private PayChannel mPayChannel;
    /**
     * Created once and reused; its country and close listener are reset on every show.
     */
    private RemarkInputFragment mRemarkInputFragment;
    private CollectionActivity mCollectionActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collection_2btn, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetView();
    }

    public void onNumberPadClick(View view) {
        // NumberPad builds the input string from the key id; an empty result is displayed as 0,
        // and refreshView enables the buttons only for a positive amount.
        String ret = numberPad.keyClick(view.getId());
        mTextKeyboardNumber.setText(TextUtils.isEmpty(ret) ? "0" : ret);
        refreshView();
    }

    @Override
    protected void initView() {
        // The host activity must be a CollectionActivity, or this cast throws.
        mCollectionActivity = (CollectionActivity) mActivity;
        mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);
        mViewHeader.getCenterTitle().setText(getString(R.string.collection));
        mViewHeader.getLeftIcon().setVisibility(View.VISIBLE);
        mViewHeader.getLeftIcon().setOnClickListener(view -> mActivity.finish());

        // A long press on delete clears the whole input; returning false leaves the event
        // unconsumed.
        mBtnDel.setOnLongClickListener(view -> {
            resetView();
            return false;
        });

        mTextFeeName.setText(Language.getString(Language.StringID.FEE_NAME));

        if (mCollectionActivity.payFromThai()) {
            mBtnWechat.setVisibility(View.GONE);
            mBtnAlipay.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else if (mCollectionActivity.payFromAP()) {
            mBtnWechat.setVisibility(View.GONE);
            mBtnAlipay.setVisibility(View.GONE);
            mBtnAP.setVisibility(View.VISIBLE);
        } else {
            mBtnWechat.setVisibility(LoginManager.getInstance().channelSupport(PayChannel.WECHAT) ? View.VISIBLE : View.GONE);
            mBtnAlipay.setVisibility(LoginManager.getInstance().channelSupport(PayChannel.ALIPAY) ? View.VISIBLE : View.GONE);
            mBtnNext.setVisibility(View.GONE);
            if (!LoginManager.getInstance().channelOpened(PayChannel.WECHAT))
                mBtnWechat.setBackgroundResource(R.drawable.bg_channel_notopen_cn);
            if (!LoginManager.getInstance().channelOpened(PayChannel.ALIPAY))
                mBtnAlipay.setBackgroundResource(R.drawable.bg_channel_notopen_cn);

            // With WeChat hidden, Alipay's margins are zeroed so it does not keep the spacing
            // meant to separate it from the WeChat button.
            if (mBtnWechat.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnAlipay.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mBtnAlipay.setLayoutParams(params);
            }
        }

        // Switching between the number pad and the calculator resets first, so a partial value is
        // never carried from one input mode to the other.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            resetView();
            switch (checkedId) {
                case R.id.rb_input:
                    numberPad.setVisibility(View.VISIBLE);
                    calculator.setVisibility(View.GONE);
                    break;
                case R.id.rb_calc:
                    numberPad.setVisibility(View.GONE);
                    calculator.setVisibility(View.VISIBLE);
                    break;
            }
        });

        calculator.setOnCalculatorListener((exp, result) -> {
            mTextExp.setText(exp);
            // The result string must parse as a double; Double.parseDouble throws
            // NumberFormatException otherwise.
            mTextKeyboardNumber.setText(StringUtil.double2Str2(Double.parseDouble(result), true));
            // Keeps the last line of the expression visible. For example, 4 lines of 40px in a
            // 100px-high view give 160 − 100 = 60px of scroll; if the text fits, the scroll
            // returns to the top.
            int textHeight = mTextExp.getLineCount() * mTextExp.getLineHeight();
            if (textHeight > mTextExp.getHeight()) {
                int offset = textHeight - mTextExp.getHeight();
                mTextExp.scrollTo(0, offset);
            } else {
                mTextExp.scrollTo(0, 0);
            }
            refreshView();
        });
        // Lets the user scroll the expression as well as the code's scrollTo calls.
        mTextExp.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void refreshView() {
        // The displayed amount is parsed back; anything not above 0 disables all four entry
        // buttons.
        double number = StringUtil.getDouble(mTextKeyboardNumber.getText().toString());
        setButtonsEnabled(number > 0);
    }

    private void resetView() {
        mTextKeyboardNumber.setText("0");
        setButtonsEnabled(false);
        numberPad.clear();
        calculator.clear();
        mTextExp.setText("");
    }

    /**
     * Toggles all four buttons together, hidden ones included; visibility, not enabled state,
     * controls which ones the user sees.
     */
    private void setButtonsEnabled(boolean status) {
        mBtnNext.setEnabled(status);
        mBtnWechat.setEnabled(status);
        mBtnAlipay.setEnabled(status);
        mBtnAP.setEnabled(status);
    }

    @Override
    @OnClick({R.id.next, R.id.btn_wechat_pay, R.id.btn_alipay, R.id.btn_alipayplus})
    public void onClick(View view) {
        // Handles two sources. The first is the four bound entry buttons. The second is the
        // buttons inside PayDialog, forwarded through its listener; those pay at once and then
        // close the dialog if it is showing.
        switch (view.getId()) {
            case R.id.btn_wechat_pay:
                // An unopened WeChat channel only shows a toast and leaves mPayChannel unchanged.
                if (LoginManager.getInstance().channelOpened(PayChannel.WECHAT)) {
                    mPayChannel = PayChannel.WECHAT;
                    next();
                } else {
                    Toast.makeText(mActivity, getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wechat:
                goPay(PayChannel.WECHAT);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.alipay:
                goPay(PayChannel.ALIPAY);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.btn_alipay:
                if (LoginManager.getInstance().channelOpened(PayChannel.ALIPAY)) {
                    mPayChannel = PayChannel.ALIPAY;
                    next();
                } else {
                    Toast.makeText(mActivity, getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.promptpay:
                goPay(PayChannel.PROMPTPAY);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.truemoney:
                goPay(PayChannel.TRUEMONEY);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.linepay:
                goPay(PayChannel.LINEPAY);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.airpay:
                goPay(PayChannel.AIRPAY);
                if (mPaydialog != null && mPaydialog.isShowing()) mPaydialog.dismiss();
                break;
            case R.id.btn_alipayplus:
                // Alipay+ goes straight to next() without an opened check.
                mPayChannel = PayChannel.ALIPAYPLUS;
                next();
                break;
            case R.id.next:
                // UNSET makes showPayDialog open the channel picker instead of paying directly.
                mPayChannel = PayChannel.UNSET;
                next();
                break;
        }
    }

    private void next() {
        // Clears any remark from an earlier payment before this one starts.
        RemarkUtil.getInstance().clear();
        if (MchConfig.getInstance().isMerchantRemark(mCollectionActivity.getCountry())) {
            // When this country uses merchant remarks, _next runs only after the remark dialog
            // closes.
            showRemarkDialog(this::_next);
        } else {
            _next();
        }
    }

    private void _next() {
        // The coupon check result is used only in the coupon branch, where resp.data.to_money is
        // read.
        CouponCheckResp resp = mCollectionActivity.getCouponCheckOut();
        // Only the home and coupon entry paths are handled here; when neither flag is set, nothing
        // happens.
        if (mCollectionActivity.callFromHome()) {
            if (MchConfig.getInstance().isUseCoupon()) {
                // Positive opens coupon scanning with the current amount; negative skips coupons
                // and goes on to payment.
                Dialogs.showUseCouponDialog(mActivity, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        double d = StringUtil.getDouble(mTextKeyboardNumber.getText().toString());
                        Intent intent = CouponUtil.getCouponIntent(mActivity, CouponScanActivity.class, d, null, mCollectionActivity.getCountry());
                        mActivity.startActivity(intent);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        showPayDialog();
                    }
                });
            } else {
                showPayDialog();
            }
        } else if (mCollectionActivity.callFromCoupon()) {
            double money = StringUtil.getDouble(mTextKeyboardNumber.getText().toString());
            // Compares the amount, converted with Util.Yuan2Fen, against the coupon's to_money.
            // Below the threshold a dialog appears: positive pays without the coupon, negative
            // returns to MainActivity.
            if (Util.Yuan2Fen(money) < resp.data.to_money) {
                Dialogs.showCheckCouponDialog(mActivity, resp, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showPayDialog();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                    }
                });
            } else {
                // When the amount reaches the threshold, it is posted as a CheckForMoney event for
                // subscribers and this screen closes.
                CheckForMoney event = new CheckForMoney();
                event.mMoney = money;
                EventBus.getDefault().post(event);
                mActivity.finish();
            }
        }
    }

    private void showPayDialog() {
        // UNSET shows the picker dialog; every other listed channel pays directly with no dialog.
        if (mPayChannel == PayChannel.UNSET) {
            if (mPaydialog == null) {
                PayDialog.Builder builder = new PayDialog.Builder(mActivity)
                        .cancelTouchOut(true)
                        .style(R.style.DialogTransparent)
                        .view(R.layout.dialog_pay)
                        .setOnPayChannelListener((payChannel, v) -> onClick(v));
                // payFromChina gets WeChat and Alipay buttons, and any other origin gets
                // PromptPay, TrueMoney, LinePay and AirPay. The dialog's listener feeds the
                // clicked button back into onClick, where its id selects goPay.
                if (mCollectionActivity.payFromChina()) {
                    mPaydialog = builder.addPayChannel(PayChannel.WECHAT)
                            .addPayChannel(PayChannel.ALIPAY)
                            .build();
                } else {
                    mPaydialog = builder.addPayChannel(PayChannel.PROMPTPAY)
                            .addPayChannel(PayChannel.TRUEMONEY)
                            .addPayChannel(PayChannel.LINEPAY)
                            .addPayChannel(PayChannel.AIRPAY)
                            .build();
                }
            }
            mPaydialog.show();
        } else if (mPayChannel == PayChannel.ALIPAY) {
            goPay(PayChannel.ALIPAY);
        } else if (mPayChannel == PayChannel.WECHAT) {
            goPay(PayChannel.WECHAT);
        } else if (mPayChannel == PayChannel.PROMPTPAY) {
            goPay(PayChannel.PROMPTPAY);
        } else if (mPayChannel == PayChannel.TRUEMONEY) {
            goPay(PayChannel.TRUEMONEY);
        } else if (mPayChannel == PayChannel.LINEPAY) {
            goPay(PayChannel.LINEPAY);
        } else if (mPayChannel == PayChannel.AIRPAY) {
            goPay(PayChannel.AIRPAY);
        } else if (mPayChannel == PayChannel.ALIPAYPLUS) {
            goPay(PayChannel.ALIPAYPLUS);
        }
    }

    private void goPay(PayChannel payChannel) {
        // The amount is read again from the display, and zero or less starts nothing; isBsC
        // chooses the scan screen over the pay screen for the channel.
        double d = StringUtil.getDouble(mTextKeyboardNumber.getText().toString());
        if (d > 0) {
            if (MchConfig.getInstance().isBsC(payChannel)) {
                PayScanActivity.showPay(mActivity, d, payChannel, false);
            } else {
                PayActivity.show(mActivity, payChannel, d, false);
            }
        }
    }

    @Override
    protected void openDrawer() {
        // Opening the drawer also finishes the hosting activity.
        super.openDrawer();
        mActivity.finish();
    }

    private void showRemarkDialog(RemarkInputFragment.OnCloseListener l) {
        // The fragment instance is reused, but the country and close listener are set again before
        // each show.
        if (mRemarkInputFragment == null) {
            mRemarkInputFragment = new RemarkInputFragment();
        }
        mRemarkInputFragment.setCountry(mCollectionActivity.getCountry());
        mRemarkInputFragment.setOnCloseListener(l);
        mRemarkInputFragment.show(getFragmentManager(), RemarkInputFragment.class.getSimpleName());
    }
}

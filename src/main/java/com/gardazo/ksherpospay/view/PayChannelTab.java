/*
 * Shows a row of payment-channel radio buttons and reports choices through OnTabListener.
 * setShowType decides which buttons or single-channel labels are visible, using the region type,
 * the channels LoginManager reports as supported or opened, and a MchConfig flag. A touch release
 * on a button is checked against the opened channels first: a channel that is not open shows a
 * toast and the touch is consumed, otherwise the listener's onTouch result decides. A checked
 * change is mapped from view id to PayChannel and passed to onChecked, while setCurrentPayChannel
 * checks a button from code without firing that callback.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

public class PayChannelTab extends FrameLayout implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.tv_wechat)
    TextView tvWechat;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;


    @BindView(R.id.rb_wechat)
    AppCompatRadioButton rbWechat;
    @BindView(R.id.rb_alipay)
    AppCompatRadioButton rbAlipay;
    @BindView(R.id.rb_promptpay)
    AppCompatRadioButton rbPromptpay;
    @BindView(R.id.rb_truemoney)
    AppCompatRadioButton rbTruemoney;
    @BindView(R.id.rb_linepay)
    AppCompatRadioButton rbLinepay;
    @BindView(R.id.rb_airpay)
    AppCompatRadioButton rbAirpay;

    private ShowType showType;
    private OnTabListener onTabListener;

    /**
     * Captured once at construction; setShowType instead calls LoginManager.getInstance() on each
     * use.
     */
    private LoginManager loginManager = LoginManager.getInstance();

    public PayChannelTab(Context context, AttributeSet attr) {
        super(context, attr);
        // Inflated with attach false, so the fields can be bound from the view before it is added
        // as a child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_paychannel_tab, this, false);
        ButterKnife.bind(this, view);
        addView(view);
        radioGroup.setOnCheckedChangeListener(this);
        // Every button shares one touch listener, so the opened-channel check sees each touch
        // before the button handles it.
        rbWechat.setOnTouchListener(this);
        rbAlipay.setOnTouchListener(this);
        rbPromptpay.setOnTouchListener(this);
        rbTruemoney.setOnTouchListener(this);
        rbLinepay.setOnTouchListener(this);
        rbAirpay.setOnTouchListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (onTabListener != null) {
            // An id that no button matches, such as -1 after the group is cleared, maps to UNSET.
            onTabListener.onChecked(group, getPayChannelById(checkedId));
        }
    }

    public void setCurrentPayChannel(PayChannel payChannel) {
        // The listener is removed while check() runs, so a change made in code does not reach
        // onChecked; it is put back afterwards.
        radioGroup.setOnCheckedChangeListener(null);
        int id = getIdByPayChannel(payChannel);
        // A channel with no button gives 0, which leaves the current check unchanged.
        if (id > 0) {
            radioGroup.check(id);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    public int getIdByPayChannel(PayChannel channel) {
        // Channels without a button return 0; a null channel makes the enum switch throw
        // NullPointerException.
        switch (channel) {
            case WECHAT:
                return R.id.rb_wechat;
            case ALIPAY:
                return R.id.rb_alipay;
            case PROMPTPAY:
                return R.id.rb_promptpay;
            case TRUEMONEY:
                return R.id.rb_truemoney;
            case LINEPAY:
                return R.id.rb_linepay;
            case AIRPAY:
                return R.id.rb_airpay;
            default:
                return 0;
        }
    }

    public PayChannel getPayChannelById(int id) {
        switch (id) {
            case R.id.rb_wechat:
                return PayChannel.WECHAT;
            case R.id.rb_alipay:
                return PayChannel.ALIPAY;
            case R.id.rb_promptpay:
                return PayChannel.PROMPTPAY;
            case R.id.rb_truemoney:
                return PayChannel.TRUEMONEY;
            case R.id.rb_linepay:
                return PayChannel.LINEPAY;
            case R.id.rb_airpay:
                return PayChannel.AIRPAY;
        }
        return PayChannel.UNSET;
    }


    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release is checked, so down and move events return false and the button's
        // normal touch handling goes on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An id outside the six buttons keeps isSupport true and goes straight to the
            // listener.
            boolean isSupport = true;
            int id = v.getId();
            switch (id) {
                case R.id.rb_wechat:
                    isSupport = loginManager.channelOpened(PayChannel.WECHAT);
                    break;
                case R.id.rb_alipay:
                    isSupport = loginManager.channelOpened(PayChannel.ALIPAY);
                    break;
                case R.id.rb_promptpay:
                    isSupport = loginManager.channelOpened(PayChannel.PROMPTPAY);
                    break;
                case R.id.rb_truemoney:
                    isSupport = loginManager.channelOpened(PayChannel.TRUEMONEY);
                    break;
                case R.id.rb_airpay:
                    isSupport = loginManager.channelOpened(PayChannel.AIRPAY);
                    break;
                case R.id.rb_linepay:
                    isSupport = loginManager.channelOpened(PayChannel.LINEPAY);
                    break;
            }
            if (!isSupport) {
                Toast.makeText(getContext(), getContext().getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                // Returning true consumes the release, so the button does not become checked.
                return true;
            }
            if (onTabListener != null) {
                // The listener's result decides whether the release is consumed; with no listener
                // the method returns false and the button handles it.
                return onTabListener.onTouch(v, getPayChannelById(id));
            }
        }
        return false;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
        // CN shows the WeChat and Alipay buttons and TH shows the other four; any other type hides
        // all six.
        rbWechat.setVisibility(showType == ShowType.CN ? VISIBLE : GONE);
        rbAlipay.setVisibility(showType == ShowType.CN ? VISIBLE : GONE);
        rbPromptpay.setVisibility(showType == ShowType.TH ? VISIBLE : GONE);
        rbTruemoney.setVisibility(showType == ShowType.TH ? VISIBLE : GONE);
        rbLinepay.setVisibility(showType == ShowType.TH ? VISIBLE : GONE);
        rbAirpay.setVisibility(showType == ShowType.TH ? VISIBLE : GONE);
        boolean wechatSupported = LoginManager.getInstance().channelSupport(PayChannel.WECHAT);
        boolean alipaySupported = LoginManager.getInstance().channelSupport(PayChannel.ALIPAY);
        // For CN, when exactly one of WeChat and Alipay is supported, the group is replaced by a
        // plain label for that channel; with both or neither the group visibility is not changed here.
        if (showType == ShowType.CN && wechatSupported && !alipaySupported) {
            radioGroup.setVisibility(GONE);
            tvWechat.setVisibility(VISIBLE);
            tvAlipay.setVisibility(GONE);
        } else if (showType == ShowType.CN && !wechatSupported && alipaySupported) {
            radioGroup.setVisibility(GONE);
            tvWechat.setVisibility(GONE);
            tvAlipay.setVisibility(VISIBLE);
        }
        // With the hide flag on, each TH button stays visible only if its channel is opened.
        if (showType == ShowType.TH && MchConfig.getInstance().isHideUnSupportThPayment()) {
            rbPromptpay.setVisibility(LoginManager.getInstance().channelOpened(PayChannel.PROMPTPAY) ? VISIBLE : GONE);
            rbTruemoney.setVisibility(LoginManager.getInstance().channelOpened(PayChannel.TRUEMONEY) ? VISIBLE : GONE);
            rbLinepay.setVisibility(LoginManager.getInstance().channelOpened(PayChannel.LINEPAY) ? VISIBLE : GONE);
            rbAirpay.setVisibility(LoginManager.getInstance().channelOpened(PayChannel.AIRPAY) ? VISIBLE : GONE);
        }
    }

    /**
     * The value returned by onTouch is passed back as the touch handler's result, so returning
     * true blocks the selection.
     */
    public interface OnTabListener {
        void onChecked(View view, PayChannel payChannel);

        boolean onTouch(View view, PayChannel payChannel);
    }

    public enum ShowType {WECHAT, ALIPAY, CN, TH}

    public ShowType getShowType() {
        return showType;
    }
}

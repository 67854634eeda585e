/*
 * Frame layout showing payment collection buttons whose visibility follows the merchant's region
 * and payment channels. The constructor inflates a child layout and binds its views into the
 * annotated fields through ButterKnife. initView then reads Language, LoginManager and MchConfig
 * once to show or hide each section and icon. A click on one of three buttons checks the matching
 * channels again through LoginManager. It then either opens CollectionActivity for that country or
 * shows a pay_channel_not_open toast.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.CollectionActivity;
import com.gardazo.ksherpospay.activity.entity.Caller;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

/**
 * @des 收款按钮
 */
public class CollectionBtn extends FrameLayout {

    @BindView(R.id.view_collection_cn)
    View mViewCollectionCN;
    @BindView(R.id.view_collection_th)
    View mViewCollectionTH;
    @BindView(R.id.icon_wechat)
    ImageView iconWechat;
    @BindView(R.id.icon_alipay)
    ImageView iconAlipay;
    @BindView(R.id.icon_alipay2)
    ImageView iconAlipay2;
    @BindView(R.id.icon_promptpay)
    ImageView iconPromptpay;
    @BindView(R.id.icon_airpay)
    ImageView iconAirpay;
    @BindView(R.id.icon_linepay)
    ImageView iconLinepay;
    @BindView(R.id.icon_truemoney)
    ImageView iconTruemoney;
    @BindView(R.id.iv_logo_ap)
    ImageView logoAP;
    @BindView(R.id.view_collection_ap)
    View mViewCollectionAP;

    /**
     * Binding must happen before initView, because initView dereferences the bound fields. The
     * layout is inflated unattached and added afterwards, so its root becomes this frame's child.
     */
    public CollectionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_btns, this,
                false);
        ButterKnife.bind(this, view);
        addView(view);
        initView(context);
    }

    private void initView(Context context) {
        // Visibility is decided once here. Later changes to region or channels show only in a
        // newly built CollectionBtn.
        boolean isRegionTh = Language.getInstance().getRegion() == Language.Region.TH;
        // 泰国站接入显示，否则不显示
        mViewCollectionTH.setVisibility(isRegionTh ? View.VISIBLE : View.GONE);
        //根据渠道开通情况显示隐藏
        boolean wxOpen = LoginManager.getInstance().channelSupport(PayChannel.WECHAT);
        boolean apOpen = LoginManager.getInstance().channelSupport(PayChannel.ALIPAY);
        // 微信icon
        iconWechat.setVisibility(wxOpen ? VISIBLE : GONE);
        // 支付宝icon
        iconAlipay.setVisibility(wxOpen && apOpen ? VISIBLE : GONE);
        // The two alipay icons exclude each other. iconAlipay shows when both channels are
        // supported, iconAlipay2 when only ALIPAY is, and neither shows when ALIPAY is not
        // supported.
        iconAlipay2.setVisibility(!wxOpen && apOpen ? VISIBLE : GONE);

        // The icons are adjusted only when this flag is set and at least one of the four channels
        // is opened. Otherwise every icon keeps the visibility given in the layout.
        if (MchConfig.getInstance().isHideUnSupportThPayment()) {
            // 泰国支付渠道依次显示
            boolean airOpen = LoginManager.getInstance().channelOpened(PayChannel.AIRPAY);
            boolean promptOpen = LoginManager.getInstance().channelOpened(PayChannel.PROMPTPAY);
            boolean lineOpen = LoginManager.getInstance().channelOpened(PayChannel.LINEPAY);
            boolean trueOpen = LoginManager.getInstance().channelOpened(PayChannel.TRUEMONEY);
            if (airOpen || promptOpen || lineOpen || trueOpen) {
                iconAirpay.setVisibility(airOpen ? VISIBLE : GONE);
                iconPromptpay.setVisibility(promptOpen ? VISIBLE : GONE);
                iconLinepay.setVisibility(lineOpen ? VISIBLE : GONE);
                iconTruemoney.setVisibility(trueOpen ? VISIBLE : GONE);
            }
        }

        // The remote logo is loaded only when its section is visible.
        boolean showAPPay = LoginManager.getInstance().alipayPlusOpened();
        mViewCollectionAP.setVisibility(showAPPay ? VISIBLE : GONE);
        if (showAPPay) {
            GlideUtil.getInstance().showNoCache(context, logoAP, "https://cdn.pos-vendor.example/img/home_logo_ap.png",
                    "images/home_logo_ap.png");
        }
    }

    /**
     * Each case checks channels with channelOpened at click time. This is separate from the
     * channelSupport results that initView used for icon visibility.
     */
    @OnClick({R.id.btn_collection_cn, R.id.btn_collection_th, R.id.btn_collection_ap})
    public void onClick(View view) {
        Context context = getContext();
        switch (view.getId()) {
            case R.id.btn_collection_cn:
                if (LoginManager.getInstance().channelOpened(PayChannel.WECHAT) || LoginManager.getInstance().channelOpened(PayChannel.ALIPAY)) {
                    // 中国大陆收款
                    CollectionActivity.show(context, Caller.HOME, Country.CN);
                } else {
                    Toast.makeText(context, context.getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                }
                break;
            // The TH button succeeds when any of the same four channels that initView checks is
            // opened.
            case R.id.btn_collection_th:
                // 泰国收款
                if (LoginManager.getInstance().channelOpened(PayChannel.AIRPAY) || LoginManager.getInstance().channelOpened(PayChannel.LINEPAY)
                        || LoginManager.getInstance().channelOpened(PayChannel.PROMPTPAY) || LoginManager.getInstance().channelOpened(PayChannel.TRUEMONEY)) {
                    CollectionActivity.show(context, Caller.HOME, Country.TH);
                } else {
                    Toast.makeText(context, context.getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                }
                break;
            // The AP button uses the same alipayPlusOpened check that decides whether
            // mViewCollectionAP is visible.
            case R.id.btn_collection_ap:
                if (LoginManager.getInstance().alipayPlusOpened()) {
                    CollectionActivity.show(context, Caller.HOME, Country.AP);
                } else {
                    Toast.makeText(context, context.getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}

package com.gardazo.ksherpospay.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.fragment.RemarkInputFragment;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.RemoteCollection;
import com.gardazo.ksherpospay.network.entity.RemoteCollectionData;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.RemarkUtil;
import com.gardazo.ksherpospay.utils.GlideUtil;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

import org.json.JSONObject;

/**
 * Remote collection: makes a pay link for a typed amount and shares it, shares the shop's link-pay
 * QR code, and opens the transactions where link-pay orders show up. Online merchants get the
 * online button set, others the offline one.
 */
public class LinkPayActivity extends BaseActivity {
    @BindView(R.id.view_tips)
    View viewTips;
    @BindView(R.id.view_question)
    View viewQuestion;
    @BindView(R.id.view_offline)
    View viewOffline;
    @BindView(R.id.view_online)
    View viewOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_pay);
        // Binding must come before any use of the @BindView fields, which are null until then.
        bindView();

        // Exactly one of the two button sets is visible; both sets reach the same handlers below.
        boolean online = MchConfig.getInstance().isOnline();
        viewOnline.setVisibility(online ? View.VISIBLE : View.GONE);
        viewOffline.setVisibility(online ? View.GONE : View.VISIBLE);
        // The tips show on the first visit only; a tap on an overlay closes it.
        if (!Pref.getBoolean(this, "link_pay_tip_shown", false)) {
            viewTips.setVisibility(View.VISIBLE);
            Pref.putBoolean(this, "link_pay_tip_shown", true);
        }
        viewTips.setOnClickListener(v -> viewTips.setVisibility(View.GONE));
        viewQuestion.setOnClickListener(v -> viewQuestion.setVisibility(View.GONE));
    }

    @OnClick({R.id.btn_close, R.id.btn_linkpay_order, R.id.btn_linkpay, R.id.btn_my_shop_linkpay, R.id.btn_question, R.id.btn_linkpay_order_offline, R.id.btn_linkpay_offline})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_question:
                viewQuestion.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_linkpay_order:
            case R.id.btn_linkpay_order_offline:
                startActivity(new Intent(this, TransactionActivity.class));
                break;
            case R.id.btn_linkpay:
            case R.id.btn_linkpay_offline:
                EditText input = new EditText(this);
                // Only unsigned decimal numbers can be typed; createLink still checks the value is
                // above zero.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.amount)
                        .setView(input)
                        .setPositiveButton(R.string.ok, (dialog, which) -> createLink(input.getText().toString().trim()))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.btn_my_shop_linkpay:
                shareShopQrCode();
                break;
        }
    }

    /**
     * With collection remarks on, the remarks are asked for first, as for a collection.
     */
    private void createLink(String amount) {
        // An amount that is not above zero makes no link and shows no message.
        if (StringUtil.getDouble(amount) <= 0) {
            return;
        }
        // Remarks left over from an earlier link or collection are cleared, so they are not sent
        // with this one.
        RemarkUtil.getInstance().clear();
        if (LoginManager.getInstance().isCollectionRemark()) {
            RemarkInputFragment remark = new RemarkInputFragment();
            remark.setCountry(Country.CN);
            // The link is sent when the remark sheet reports closing, with whatever remarks
            // RemarkUtil then holds.
            remark.setOnCloseListener(() -> sendLink(amount));
            remark.show(getSupportFragmentManager(), RemarkInputFragment.class.getSimpleName());
        } else {
            sendLink(amount);
        }
    }

    private void sendLink(String amount) {
        // Every field is sent, so none may be null.
        RemoteCollectionData data = new RemoteCollectionData();
        // A new merchant order number each time, so every confirmed amount becomes a separate
        // order.
        data.setMerchantOrderNo(NetworkAPI.makeOrderNo());
        // The amount is sent as typed, e.g. "12.50" unchanged.
        data.setTotalAmount(amount);
        data.setRemarkMerchant(RemarkUtil.getInstance().getRemarkMerchant());
        data.setRemarkCustomer(RemarkUtil.getInstance().getRemarkCustomer());
        // Empty rather than null, as the comment above requires.
        data.setInstal_fee_payer_merchant_channel_list("");
        Loading.getInstance().show(this, getString(R.string.loading), false);
        NetworkAPI.getInstance().generateRemoteLink(data, new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The callback may arrive off the UI thread, so the views and the share intent are
                // handled on it.
                runOnUiThread(() -> {
                    Util.dismissLoading(LinkPayActivity.this);
                    RemoteCollection result = new RemoteCollection(response);
                    if (result.isSuccess()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, result.remote_link);
                        startActivity(Intent.createChooser(intent, getString(R.string.link_pay)));
                    } else {
                        // Without err_msg the raw response is shown, so the user always sees
                        // something.
                        Util.toast(LinkPayActivity.this, TextUtils.isEmpty(result.err_msg) ? response : result.err_msg);
                    }
                });
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Util.dismissLoading(LinkPayActivity.this);
                Util.showNetworkError(LinkPayActivity.this, errorMessage);
            }
        });
    }

    /**
     * The QR arrives as a base64 image in "data"; it is saved to the gallery and then shared.
     */
    private void shareShopQrCode() {
        Loading.getInstance().show(this, getString(R.string.loading), false);
        NetworkAPI.getInstance().getRemoteQrCode(new NetworkAPI.NetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                runOnUiThread(() -> {
                    Util.dismissLoading(LinkPayActivity.this);
                    String image;
                    try {
                        // A reply that is not JSON, or has no "data", becomes "" and falls through
                        // to showing the raw response.
                        image = new JSONObject(response).optString("data");
                    } catch (Throwable e) {
                        image = "";
                    }
                    if (TextUtils.isEmpty(image)) {
                        Util.toast(LinkPayActivity.this, response);
                        return;
                    }
                    // The image is saved first because sharing works from the saved file path.
                    GlideUtil.getInstance().saveToGallery(LinkPayActivity.this, image, (ok, path) -> {
                        // A failed save and a failed share both show the same toast.
                        if (!ok || !Util.shareImage(LinkPayActivity.this, getString(R.string.my_shop_link_pay), path)) {
                            Toast.makeText(LinkPayActivity.this, getString(R.string.image_share_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Util.dismissLoading(LinkPayActivity.this);
                Util.showNetworkError(LinkPayActivity.this, errorMessage);
            }
        });
    }
}

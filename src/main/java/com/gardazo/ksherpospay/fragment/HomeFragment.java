/*
 * Builds the home screen: a header with a title, a merchant summary block, a banner and tiles that
 * open order, coupon, pre-authorization, transaction, refund and remote-collection screens.
 * initView fills the header and summary and registers this fragment for setting results; for
 * non-manager logins it also requests one setting. onGetSuccess stores the returned values in Pref
 * and re-runs refreshView on the UI thread to show or hide tiles. Clicks from every bound button
 * arrive in onClick, which switches on the view id. The setting callback is registered in initView
 * and removed in onDestroyView.
 */
package com.gardazo.ksherpospay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.CouponRecordActivity;
import com.gardazo.ksherpospay.activity.CouponScanActivity;
import com.gardazo.ksherpospay.activity.LinkPayActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.OrderScanActivity;
import com.gardazo.ksherpospay.activity.TradeQueryScanActivity;
import com.gardazo.ksherpospay.activity.TransactionActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.fragment.base.BaseFragment;
import com.gardazo.ksherpospay.japan.activity.RefundSelectActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthActivity;
import com.gardazo.ksherpospay.preauth.activity.PreAuthRecordActivity;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SettingUtils.SettingCallback {
    @BindView(R.id.tv_user_info)
    TextView tvUserInfo;
    @BindView(R.id.viewHeader)
    ViewHeader mViewHeader;
    @BindView(R.id.view_banner)
    View mViewBanner;
    @BindView(R.id.rl_order)
    View mViewOrder;
    @BindView(R.id.rl_coupon)
    View mViewCoupon;
    @BindView(R.id.rl_pre_auth)
    View mViewPreAuth;
    @BindView(R.id.view_collection)
    View mViewCollection;
    @BindView(R.id.view_remote_collection)
    View mViewRemoteCollection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initView() {
        showMenu(mViewHeader);
        // Paired with unregisterSettingCallback in onDestroyView, so results stop being delivered
        // once the views are released.
        SettingUtils.getInstance().registerSettingCallback(this);

        if (!LoginManager.getInstance().isManager()) {
            // Only non-manager logins fetch pre_auth_cashier_enable; the reply comes back through
            // onGetSuccess, which refreshes the tiles.
            SettingUtils.getInstance().get(mActivity, "0", "pre_auth_cashier_enable");
        }
        mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);
        mViewHeader.getCenterTitle().setText(getString(R.string.tab_home));
        // Html.fromHtml turns the line-break tags into real breaks, giving four lines: merchant
        // name, merchant id, operator name and app version.
        Spanned userInfo = Html.fromHtml(LoginManager.getInstance().getMerchName()
                + "<br/>" + getString(R.string.mid_) + " " + LoginManager.getInstance().getMerchId()
                + "<br/>" + getString(R.string.operator) + " " + LoginManager.getInstance().getOperatorName()
                + "<br/>" + getString(R.string.version) + " " + VersionUtils.getVersionName(mActivity));
        tvUserInfo.setText(userInfo);
        // The banner is shown only when the login allows it; clicking it opens the invite page.
        mViewBanner.setVisibility(LoginManager.getInstance().bannerEnable() ? View.VISIBLE : View.GONE);
        refreshView();
    }

    /**
     * Sets tile visibility from the merchant mode. Online merchants see only the remote-collection
     * tile, and only when remote pay is allowed. Otherwise the order, coupon and pre-auth tiles
     * each follow their own flag and remote collection is hidden.
     */
    private void refreshView() {
        boolean isOnline = MchConfig.getInstance().isOnline();
        if (isOnline) {
            mViewCollection.setVisibility(View.GONE);
            mViewOrder.setVisibility(View.GONE);
            mViewCoupon.setVisibility(View.GONE);
            mViewPreAuth.setVisibility(View.GONE);

            boolean allowRemotePay = LoginManager.getInstance().isAllowRemotePay();
            mViewRemoteCollection.setVisibility(allowRemotePay ? View.VISIBLE : View.GONE);
        } else {
            mViewOrder.setVisibility(LoginManager.getInstance().isShowOrders() ? View.VISIBLE : View.GONE);
            mViewCoupon.setVisibility(MchConfig.getInstance().isUseCoupon() ? View.VISIBLE : View.GONE);
            mViewPreAuth.setVisibility(LoginManager.getInstance().isAlipayPreauthEnable() ? View.VISIBLE : View.GONE);

            // mViewCollection is not set in this branch, so it keeps whatever visibility it
            // already had.
            mViewRemoteCollection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingUtils.getInstance().unregisterSettingCallback(this);
    }

    /**
     * Dispatches by view id; the generated binding forwards each listed view's click here through
     * a debouncing listener.
     */
    @OnClick({R.id.view_banner, R.id.btn_order_records, R.id.btn_check_order, R.id.btn_check_records, R.id.btn_check, R.id.view_remote_collection, R.id.btn_pre_auth, R.id.btn_pre_auth_record, R.id.btn_transaction, R.id.btn_refund})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_order_records:
                String orderListUrl = Constants.getFullUrl("/KsherTrip/view/order_list");
                // urlWithLang is applied to the full address first, and urlContainsClientType is
                // applied to its result.
                String encodeUrl = Constants.urlContainsClientType(Constants.urlWithLang(orderListUrl));
                WebActivity.show(mActivity, encodeUrl, getString(R.string.orders));
                break;
            case R.id.view_banner:
                // Opens the invite address with an empty title and the three flags shown.
                WebActivity.show(mActivity, Constants.getInviteUrl(), "", true, false, false);
                break;
            case R.id.btn_check_order:
                Intent intent = new Intent(mActivity, OrderScanActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.btn_check:
                Intent intent2 = new Intent(mActivity, CouponScanActivity.class);
                mActivity.startActivity(intent2);
                break;
            case R.id.btn_check_records:
                startActivity(new Intent(mActivity, CouponRecordActivity.class));
                break;
            case R.id.view_remote_collection:
                startActivity(new Intent(mActivity, LinkPayActivity.class));
                break;
            case R.id.btn_pre_auth:
                startActivity(new Intent(mActivity, PreAuthActivity.class));
                break;
            case R.id.btn_pre_auth_record:
                startActivity(new Intent(mActivity, PreAuthRecordActivity.class));
                break;
            case R.id.btn_transaction:
                startActivity(new Intent(mActivity, TransactionActivity.class));
                break;
            case R.id.btn_refund:
                // pos_no defaults to "0" when unset, so a device without the stored value opens
                // TradeQueryScanActivity; only an exact "1" opens RefundSelectActivity.
                String posNo = Pref.getString(mActivity, "pos_no","0");
                if("1".equals(posNo)){
                    startActivity(new Intent(mActivity, RefundSelectActivity.class));
                }else{
                    startActivity(new Intent(mActivity, TradeQueryScanActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void openDrawer() {
        super.openDrawer();
        // Runs the base behaviour and then opens the drawer owned by the MainActivity instance.
        MainActivity.getInstance().openDrawer();
    }

    /**
     * Put results and get failures are ignored, so the tiles stay as they are.
     */
    @Override
    public void onPutSuccess(String tag) {

    }

    @Override
    public void onPutFail(String tag, String msg) {

    }

    @Override
    public void onGetSuccess(String tag, List<SettingUtils.Config> configs) {
        // The tag is not checked, so any successful get delivered to this callback writes its
        // configs; a null list does nothing.
        if (configs != null) {
            for (SettingUtils.Config item : configs) {
                // Each key and value goes into Pref under the application context, so a later
                // entry with the same key overwrites an earlier one.
                Pref.putString(Application.getInstance(), item.key, item.value);
            }
            // The result may arrive off the main thread, so refreshView, which touches views, is
            // posted to the UI thread.
            mActivity.runOnUiThread(() -> {
                refreshView();
            });
        }
    }

    @Override
    public void onGetFail(String tag, String msg) {

    }
}

/*
 * Checks a coupon code on the server and routes the user by the result. check sends a
 * CouponCheckReq, shows a loading view and handles the reply on the UI thread. A reply whose
 * source is "order_no" is read as a voucher and opens VoucherActivity. Any other reply is read as
 * a CouponCheckResp; on success it opens ReplaceMoneyCouponActivity and finishes the caller.
 * Failures show a dialog whose OK button calls reset, which notifies the latest callback.
 */
package com.gardazo.ksherpospay.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gardazo.ksherpospay.activity.ReplaceMoneyCouponActivity;
import com.gardazo.ksherpospay.activity.VoucherActivity;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.coupon.data.CouponCheckReq;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.resp.VoucherInfo;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.google.gson.Gson;
import com.ksher.ksherboss.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponUtil {

    /**
     * Counts check calls since the last reset; reset sets it back to zero.
     */
    private int checkTime = 0;
    /**
     * Replaced on every check call, so reset notifies only the callback of the most recent check.
     */
    private CouponCallback couponCallback;

    public static CouponUtil getInstance() {
        return CouponUtil.Holder.instance;
    }

    public void check(final Activity activity, String couponCode, double amount, Country country, CouponCallback couponCallback) {
        this.couponCallback = couponCallback;
        checkTime++;

        CouponCheckReq checkReq = new CouponCheckReq();
        checkReq.saas_app_id = "YOUR_SAAS_APP_ID";
        checkReq.coupon_code = couponCode;
        // A positive amount asks the server to check it against the coupon, sending the amount
        // converted by Util.Yuan2Fen. An amount of 0 or less sends all three fields as zero.
        if (amount > 0) {
            checkReq.is_check_total_fee = 1;
            checkReq.total_fee = Util.Yuan2Fen(amount);
            checkReq.is_coupon_total_fee = 1;
        } else {
            checkReq.is_check_total_fee = 0;
            checkReq.total_fee = 0L;
            checkReq.is_coupon_total_fee = 0;
        }

        Loading.getInstance().show(activity, activity.getString(R.string.loading));

        NetworkAPI.getInstance().couponCheck(checkReq, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.runOnUiThread(() -> {
                    Util.dismissLoading(activity);

                    Util.showNetworkError(activity, msg);
                    reset();
                });
            }

            @Override
            public void onSuccess(int httpCode, String resp) {

                activity.runOnUiThread(() -> {
                    Util.dismissLoading(activity);

                    try {
                        JSONObject obj = new JSONObject(resp);
                        // Only when source equals "order_no", ignoring case, is the reply a
                        // voucher; both its outcomes return here. A reply that is not a JSON
                        // object falls through to coupon parsing.
                        String source = obj.optString("source");
                        if ("order_no".equalsIgnoreCase(source)) {
                            // 凭证
                            VoucherInfo entity = new Gson().fromJson(resp, VoucherInfo.class);
                            if (entity.isSuccess()) {
                                Intent intent = new Intent(activity, VoucherActivity.class);
                                intent.putExtra("info", entity);
                                activity.startActivity(intent);
                            } else {
                                Dialogs.showMessage(activity, "", entity.getMsg(), activity.getResources().getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    reset();
                                });
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CouponCheckResp checkResp;
                    try {
                        // If Gson fails, the raw reply is shown as a toast and reset is not
                        // called.
                        checkResp = new Gson().fromJson(resp, CouponCheckResp.class);
                    } catch (Throwable e) {
                        checkResp = null;
                        e.printStackTrace();
                    }

                    if (checkResp == null) {
                        Toast.makeText(activity, resp, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (checkResp.code == 0) {
                        // 判断是否满减券
                        int couponStyle = checkResp.data.coupon_style;
                        // Coupon styles 61, 62, 81 and 82 need an amount; without one the user is
                        // told to enter it and reset runs.
                        boolean isCouponDeduction = (couponStyle == 61 || couponStyle == 62 || couponStyle == 81 || couponStyle == 82);
                        if (isCouponDeduction) {
                            if (amount <= 0) {
                                Dialogs.showMessage(activity, "", activity.getString(R.string.coupon_input_amount_tip), activity.getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    reset();
                                });
                                return;
                            }
                        } else {
                            // Other styles re-run the check with amount 0. For example, style 10
                            // with amount 50 sends a second request without a fee, and that reply
                            // then reaches the code below with amount 0.
                            if (amount > 0) {
                                check(activity, couponCode, 0, country, couponCallback);
                                return;
                            }
                        }
                        // The amount travels inside the response and as the "amount" extra, and
                        // the calling activity is finished after the launch.
                        checkResp.amount = amount;
                        // 满减
                        activity.startActivity(getCouponIntent(activity, ReplaceMoneyCouponActivity.class, checkResp.amount, checkResp, country));
                        activity.finish();
                    } else {
                        Dialogs.showMessage(activity, "", checkResp.msg, activity.getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            reset();
                        });
                    }
                });
            }
        });
    }

    public static Intent getCouponIntent(Context context, Class<?> cls, double payAmount, CouponCheckResp checkResp, Country country) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("amount", payAmount);
        intent.putExtra("coupon_data", checkResp);
        // A null country is sent as 0, the same value as the first Country constant's ordinal.
        intent.putExtra("country", country == null ? 0 :country.ordinal());
        return intent;
    }

    private void reset() {

        if (couponCallback != null) {
            couponCallback.onReset();
        }

        checkTime = 0;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM makes that
     * initialization happen once.
     */
    private static class Holder {
        private static CouponUtil instance = new CouponUtil();
    }

    public interface CouponCallback {
        void onReset();
    }
}

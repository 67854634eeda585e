/*
 * Fetches and saves merchant and operator settings on the server and reports outcomes to
 * registered listeners. get and put call NetworkAPI. Their callbacks go through the dispatch
 * methods, which notify only the most recently registered SettingCallback. updatePref writes
 * fetched values to Pref. For the two receipt-copy keys it may set the shared flags or start a
 * follow-up get for the logged-in operator.
 */
package com.gardazo.ksherpospay.tools;

import android.app.Activity;

import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingUtils {

    private static SettingUtils sSettingUtils;
    /**
     * Created on first registration; a callback already in the list is not added twice.
     */
    private List<SettingCallback> mSettingCallback;

    /**
     * Only updatePref sets these to true, and nothing here sets them back to false.
     */
    public boolean mReceiptCopyManagerHasSetEnable = false;
    public boolean mReceiptCopyOrderManagerHasSetEnable = false;

    public static SettingUtils getInstance() {
        if (null == sSettingUtils) {
            sSettingUtils = new SettingUtils();
        }
        return sSettingUtils;
    }

    public synchronized void registerSettingCallback(SettingCallback callback) {
        if (null == mSettingCallback) {
            mSettingCallback = new ArrayList<>();
        }

        if (!mSettingCallback.contains(callback)) {
            mSettingCallback.add(callback);
        } 
    }

    public synchronized void unregisterSettingCallback(SettingCallback callback) {
        if (null != mSettingCallback) {
            mSettingCallback.remove(callback);
        }
    }

    public synchronized void dispatchPutSuccess(String key) {
        // Only the last callback in the list is notified. With none registered, the event is
        // dropped.
        if (null != mSettingCallback && mSettingCallback.size() > 0) {
            mSettingCallback.get(mSettingCallback.size() - 1).onPutSuccess(key);
        }
    }

    public synchronized void dispatchGetSuccess(String key, List<Config> list) {
        if (null != mSettingCallback && mSettingCallback.size() > 0) {
            mSettingCallback.get(mSettingCallback.size() - 1).onGetSuccess(key, list);
        }
    }

    public synchronized void dispatchPutFail(String key, String extra) {
        if (null != mSettingCallback && mSettingCallback.size() > 0) {
            mSettingCallback.get(mSettingCallback.size() - 1).onPutFail(key, extra);
        }
    }

    public synchronized void dispatchGetFail(String key, String extra) {
        if (null != mSettingCallback && mSettingCallback.size() > 0) {
            mSettingCallback.get(mSettingCallback.size() - 1).onGetFail(key, extra);
        }
    }

    /**
     * Every value is stored as the text fetched; Pref.getBoolean reads "1"/"0" as true/false.
     */
    public void updatePref(final Activity activity, List<Config> list, boolean fromManager, String operatorId) {
        // A null list writes nothing.
        if (null != list) {
            for (Config config : list) {
                Pref.putString(activity, config.key, config.value);
                // For receipt keys fetched outside the manager flow, "1" under operator "0" sets
                // the matching flag. Any other value refetches both keys for the logged-in
                // operator unless operatorId already is that operator. For example, operator "0",
                // value "0" and logged-in operator "17" fetch for "17", and applying that result
                // stops there.
                if (!fromManager && ("receipt_copy".equals(config.key) || "receipt_copy_order".equals(config.key))) {
                    if ("1".equals(config.value)) {
                        if ("0".equals(operatorId)) {
                            if ("receipt_copy".equals(config.key)) {
                                getInstance().mReceiptCopyManagerHasSetEnable = true;
                            } else {
                                getInstance().mReceiptCopyOrderManagerHasSetEnable = true;
                            }
                        }
                    } else {
                        if (!operatorId.equals(LoginManager.getInstance().getOperatorId())) {
                            getInstance().get(activity, LoginManager.getInstance().getOperatorId(), "receipt_copy,receipt_copy_order");
                        }
                    }
                }
            }
        }
    }

    public void updateReceiptSetting(final Activity activity) {
        // One request fetches all listed merchant-level keys under operator "0", joined by commas.
        getInstance().get(activity, "0", "receipt_signature,receipt_copy,receipt_any_cashier_print_all,receipt_copy_order,pos_no,consumer_remark_enable,collection_remark,th_wallet_remark_enable,refund_password_type,refund_password");
    }

    public void updateMySetting(final Activity activity) {
        getInstance().get(activity, LoginManager.getInstance().getOperatorId(), "one_qrcode");
    }

    /**
     * Unlike put, no loading view is shown.
     */
    public void get(final Activity activity, String operatorId, final String key) {
        
        NetworkAPI.getInstance().getSetting(LoginManager.getInstance().getMerchId(), operatorId, key, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                dispatchGetFail(key, msg);
            }

            @Override
            public void onSuccess(int httpCode, String resp) {
                JSONObject result;
                try {
                    result = new JSONObject(resp);
                    // A reply without "result" notifies no one. A non-empty array is dispatched
                    // with operatorId as the key argument, an empty one with the key and a null
                    // list, and a parse error as a get failure carrying the raw reply.
                    if (result.has("result")) {
                        JSONArray jsonArray = result.optJSONArray("result");
                        if (null != jsonArray && jsonArray.length() > 0) {
                            List<Config> configList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                result = jsonArray.getJSONObject(i);
                                Config config = new Config();
                                config.key = result.optString("config_key");
                                config.value = result.optString("config_value");
                                configList.add(config);
                            }
                            dispatchGetSuccess(operatorId, configList);
                        } else {
                            dispatchGetSuccess(key, null);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    dispatchGetFail(key, resp);
                }
            }
        });
    }

    public void put(final Activity activity, String operatorId, final String key, String value) {
        // The loading view is dismissed in both callbacks; an error is also shown as a toast.
        Loading.getInstance().show(activity, activity.getString(R.string.loading));
        NetworkAPI.getInstance().putSetting(LoginManager.getInstance().getMerchId(), operatorId, key, value, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int errorCode, String msg) {

                Util.dismissLoading(activity);

                dispatchPutFail(key, msg);
                Util.toast(activity, msg);
            }

            @Override
            public void onSuccess(int httpCode, String resp) {

                Util.dismissLoading(activity);
                if (isSuccess(resp)) {
                    dispatchPutSuccess(key);
                } else {
                    dispatchPutFail(key, resp);
                }
            }
        });
    }

    /**
     * True only when "result" is exactly "SUCCESS", case-sensitive; a reply that is not valid JSON
     * gives false.
     */
    private boolean isSuccess(String resp) {
        try {
            JSONObject result = new JSONObject(resp);
            if (result.has("result") && "SUCCESS".equals(result.optString("result"))) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * As an inner, non-static class, each instance needs a SettingUtils instance; get creates them
     * inside its callback.
     */
    public class Config {
        public String key;
        public String value;
    }

    public interface SettingCallback {
        void onPutSuccess(String key);

        void onGetSuccess(String key, List<Config> list);

        void onPutFail(String key, String msg);

        void onGetFail(String key, String msg);
    }
}

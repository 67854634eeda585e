/*
 * Edits four receipt options as checkboxes: signature, copy, order copy and printing of all
 * cashiers' receipts. Each user change is saved to Pref and sent through SettingUtils.put; if the
 * put fails, that checkbox is flipped back and its stored value is rewritten. On open the boxes
 * are drawn from Pref, the settings callback is registered and a fresh fetch is requested, whose
 * results updatePref writes to Pref before refreshView redraws the boxes. Non-managers cannot
 * change the signature or print-all options, nor any copy option a manager has enabled, and every
 * programmatic box change detaches the listener so it is not sent back as an edit.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

import java.util.List;

public class ReceiptSettingActivity extends ViewHeaderActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox cbSignature;
    private CheckBox cbCopy;
    private CheckBox cbCopyOrder;
    private CheckBox cbCashierPrintAll;
    private boolean isManager = false;//当前登录的是否是管理员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_setting);
        setCenterTitle(getString(R.string.edc_receipt_settings));
        enableBackButton();

        cbSignature = findViewById(R.id.cb_signature);
        cbCopy = findViewById(R.id.cb_copy);
        cbCopyOrder = findViewById(R.id.cb_copy_order);
        cbCashierPrintAll = findViewById(R.id.cb_cashier_print_all);
        isManager = LoginManager.getInstance().isManager();
        if (!isManager) {
            //收银员操作
            cbSignature.setEnabled(false);
            cbCashierPrintAll.setEnabled(false);
        }
        // In Japan the order copy row is hidden, though its checkbox is still refreshed and can
        // still be reverted.
        if (Constants.isJapan()) {
            findViewById(R.id.view_copy_order).setVisibility(View.GONE);
        }

        // Cached values are drawn before the callback is registered and the fetch is requested, so
        // the screen shows the stored settings until the fetch answers through onGetSuccess.
        refreshView();
        SettingUtils.getInstance().registerSettingCallback(mSettingCallback);

        SettingUtils.getInstance().updateReceiptSetting(this);
    }

    private void refreshView(){
        // Every option reads false when nothing is stored.
        setChecked(cbSignature, Pref.getBoolean(this, "receipt_signature", false));
        setChecked(cbCopy, Pref.getBoolean(this, "receipt_copy", false));
        setChecked(cbCopyOrder, Pref.getBoolean(this, "receipt_copy_order", false));

        setChecked(cbCashierPrintAll, Pref.getBoolean(this, "receipt_any_cashier_print_all", false));
        // 收银员不能修改管理员已打开的打印联数设置
        if (!isManager){
            // The flags are read from SettingUtils on each refresh, and this branch only ever
            // disables, so a copy box once disabled for a cashier stays disabled for the life of
            // the screen.
            boolean disableCopyNum = SettingUtils.getInstance().mReceiptCopyManagerHasSetEnable;
            boolean disableOrderCopyNum = SettingUtils.getInstance().mReceiptCopyOrderManagerHasSetEnable;
            if(disableCopyNum){
                cbCopy.setEnabled(false);
            }
            if(disableOrderCopyNum){
                cbCopyOrder.setEnabled(false);
            }
        }else {
            // Managers always keep both copy options editable.
            cbCopy.setEnabled(true);
            cbCopyOrder.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration made in onCreate.
        SettingUtils.getInstance().unregisterSettingCallback(mSettingCallback);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_signature:
                Pref.putBoolean(this, "receipt_signature", isChecked);
                putSetting("0", "receipt_signature", isChecked);
                break;
            case R.id.cb_copy:
                Pref.putBoolean(this, "receipt_copy", isChecked);
                putSetting(isManager ? "0" : LoginManager.getInstance().getOperatorId(),
                        "receipt_copy", isChecked);
                break;
            case R.id.cb_copy_order:
                Pref.putBoolean(this, "receipt_copy_order", isChecked);
                putSetting(isManager ? "0" : LoginManager.getInstance().getOperatorId(),
                        "receipt_copy_order", isChecked);
                break;
            case R.id.cb_cashier_print_all:
                Pref.putBoolean(this, "receipt_any_cashier_print_all", isChecked);
                putSetting("0", "receipt_any_cashier_print_all", isChecked);
                break;
            default:
                break;
        }
    }

    private void putSetting(String operatorId, String key, boolean isChecked) {
        // Booleans are sent as the strings "1" and "0".
        SettingUtils.getInstance().put(this, operatorId, key, isChecked ? "1" : "0");
    }

    /**
     * 由于切换时由ui操作，会触发本监听器，需要暂时取消
     */
    private void setChecked(CheckBox cb, boolean enable) {
        // Without detaching the listener, a refresh would write each box back to Pref and send a
        // put for every box whose state changed.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(enable);
        cb.setOnCheckedChangeListener(this);
    }

    /**
     * Flips the box without notifying the listener, so reverting a failed put does not send a new
     * put.
     */
    private void toggle(CheckBox cb) {
        cb.setOnCheckedChangeListener(null);
        cb.toggle();
        cb.setOnCheckedChangeListener(this);
    }

    private SettingUtils.SettingCallback mSettingCallback = new SettingUtils.SettingCallback() {

        @Override
        public void onGetSuccess(String key, List<SettingUtils.Config> itemList) {
            // updatePref runs on the callback's thread with the manager flag and the key; only the
            // redraw is moved to the UI thread.
            SettingUtils.getInstance().updatePref(ReceiptSettingActivity.this, itemList, isManager, key);
            ReceiptSettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }

        // A failed fetch leaves the cached values on screen.
        @Override
        public void onGetFail(String key, String errorMsg) {
        }

        // Nothing is done on success, because Pref was already written when the box changed.
        @Override
        public void onPutSuccess(String key) {
        }

        @Override
        public void onPutFail(final String key, String errorMsg) {
            Logger.d("ReceiptSettingActivity", "updateSettings onFail " + key + ","  + errorMsg);
            ReceiptSettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The key selects which checkbox and stored value to revert; an unknown key changes nothing.
                    switch (key) {
                        case "receipt_signature":
                            // The revert assumes the failed key belongs to the latest change of
                            // that box; e.g. if a user checks copy and the put fails, the box
                            // shows unchecked and receipt_copy is stored as false again.
                            toggle(cbSignature);
                            Pref.putBoolean(ReceiptSettingActivity.this, "receipt_signature", cbSignature.isChecked());
                            break;
                        case "receipt_copy":
                            toggle(cbCopy);
                            Pref.putBoolean(ReceiptSettingActivity.this, "receipt_copy", cbCopy.isChecked());
                            break;
                        case "receipt_copy_order":
                            toggle(cbCopyOrder);
                            Pref.putBoolean(ReceiptSettingActivity.this, "receipt_copy_order", cbCopyOrder.isChecked());
                            break;
                        case "receipt_any_cashier_print_all":
                            toggle(cbCashierPrintAll);
                            Pref.putBoolean(ReceiptSettingActivity.this, "receipt_any_cashier_print_all", cbCashierPrintAll.isChecked());
                            break;
                    }
                }
            });
        }

    };

}

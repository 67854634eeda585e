/*
 * Lets the user turn cashier access to pre-authorization on or off. The choice is kept locally as
 * "1" or "0" under pre_auth_cashier_enable and mirrored to the server through SettingUtils. The
 * stored value is shown first, then a server fetch is started, and onGetSuccessUI redraws the
 * checkbox from the refreshed preference. A failed upload reverts both the checkbox and the stored
 * value.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.activity.base.BaseSettingActivity;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

/**
 * 预授权设置
 */
public class PreAuthSettingActivity extends BaseSettingActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * 允许收银员
     */
    private CheckBox cbEnableCashier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_setting);

        cbEnableCashier = (CheckBox) findViewById(R.id.cb_enable_cashier);

        refreshView();

        // 获取设置的值
        SettingUtils.getInstance().get(this, "0", "pre_auth_cashier_enable");
    }

    private void refreshView() {
        // Only the string "1", in any case, counts as enabled; any other stored value, including
        // the "0" default, shows the box unchecked.
        boolean cashierEnable = Pref.getString(this, "pre_auth_cashier_enable", "0").equalsIgnoreCase("1");
        setChecked(cbEnableCashier, cashierEnable);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_enable_cashier) {
            // 保存
            String enable = isChecked ? "1" : "0";
            // The local preference is written before the server call, so the UI reflects the
            // change even while the upload is pending.
            Pref.putString(this, "pre_auth_cashier_enable", enable);
            // 同步到服务器
            SettingUtils.getInstance().put(this, "0", "pre_auth_cashier_enable", enable);
        }
    }

    @Override
    public void onPutFailUI(String key, String errMsg) {
        switch (key) {
            case "pre_auth_cashier_enable":
                // When the server sync fails, the checkbox and the local preference are flipped back.
                toggle(cbEnableCashier);
                // The reverted checkbox state is written back, so the local preference again
                // matches what the server still holds.
                Pref.putString(this, "pre_auth_cashier_enable", cbEnableCashier.isChecked() ? "1" : "0");
                break;
        }
    }

    @Override
    public void onGetSuccessUI() {
        refreshView();
    }
}

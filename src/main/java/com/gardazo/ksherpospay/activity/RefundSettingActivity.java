/*
 * Shows and edits refund settings: three on/off checkboxes for refund permissions and a choice
 * between the login password and a custom refund password. Each change is written to a preference
 * first and then sent with SettingUtils.put; onPutFailUI rolls back a change the server rejects.
 * Values are drawn from preferences at start and again after the fetch started in onCreate
 * succeeds. The custom password itself is set in RefundPwdActivity, started with
 * REQ_SET_REFUND_PWD, which writes the same refund_password and refund_password_type keys.
 */
package com.gardazo.ksherpospay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.BaseSettingActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.network.entity.RefundMode;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.view.SettingItem;
import com.ksher.ksherboss.pro.R;

public class RefundSettingActivity extends BaseSettingActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    public static final int REQ_SET_REFUND_PWD = 100;

    @BindView(R.id.cb_refund_today)
    CheckBox cbRefundToday;
    @BindView(R.id.cb_refund_next_day)
    CheckBox cbRefundNextDay;
    @BindView(R.id.cb_refund_other)
    CheckBox cbRefundOther;
    @BindView(R.id.tv_refund_mode)
    TextView tvRefundMode;
    @BindView(R.id.rg_refund_pwd)
    RadioGroup rgRefundPwd;
    @BindView(R.id.view_set_refund_pwd)
    View viewSetRefundPwd;
    @BindView(R.id.item_set_refund_pwd)
    SettingItem itemSetRefundPwd;
    /**
     * Cached copy of the refund_password preference, refreshed in refreshRefundPwdView; empty
     * means no custom password exists yet.
     */
    private String customRefundPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_refund);
        bindView();

        RefundMode refundMode = LoginManager.getInstance().getRefundMode();
        tvRefundMode.setText(getString(R.string.current_refund_mode) + ": " + refundMode.toDisplayString(this));
        // Hidden when Constants.isJapan() is true.
        tvRefundMode.setVisibility(Constants.isJapan() ? View.GONE : View.VISIBLE);

        // In refund mode NOT, all three checkboxes are disabled and onCreate returns early, so
        // neither refreshView nor the server fetch runs.
        if (refundMode == RefundMode.NOT) {
            cbRefundToday.setEnabled(false);
            cbRefundNextDay.setEnabled(false);
            cbRefundOther.setEnabled(false);
            return;
        }

        // Next-day refunds stay editable only in BALANCE mode.
        if (refundMode != RefundMode.BALANCE) {
            cbRefundNextDay.setEnabled(false);
        }

        refreshView();
        // Fetches five keys as one comma-separated list; a successful reply triggers
        // onGetSuccessUI, which redraws from preferences.
        SettingUtils.getInstance().get(this, "0", "refund_today_enable,ksherBoss_RefundSetting,refund_other_cashier_enable,refund_password_type,refund_password");
    }

    private void refreshView() {
        setChecked(cbRefundToday, Pref.getString(this, "refund_today_enable", "0").equalsIgnoreCase("1"));
        setChecked(cbRefundNextDay, Pref.getString(this, "ksherBoss_RefundSetting", "0").equalsIgnoreCase("1"));
        setChecked(cbRefundOther, Pref.getString(this, "refund_other_cashier_enable", "0").equalsIgnoreCase("1"));
        refreshRefundPwdView();
    }

    private boolean refundUseLoginPwd() {
        // Falls back to the login password unless the type is custom and a stored password exists.
        // For example, type custom with an empty password still counts as login.
        return !"custom".equals(Pref.getString(this, "refund_password_type", "login")) || TextUtils.isEmpty(Pref.getString(this, "refund_password", ""));
    }

    private void refreshRefundPwdView() {
        boolean useLoginPwd = refundUseLoginPwd();
        customRefundPwd = Pref.getString(this, "refund_password", "");
        // checkItem keeps this programmatic selection from reaching the radio listener and opening
        // a dialog.
        checkItem(rgRefundPwd, useLoginPwd ? R.id.rb_pwd_login : R.id.rb_pwd_custom);
        viewSetRefundPwd.setVisibility(useLoginPwd ? View.GONE : View.VISIBLE);
        itemSetRefundPwd.getTitle().setText(TextUtils.isEmpty(customRefundPwd) ? R.string.set_refund_pwd : R.string.change_refund_pwd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes whatever the resultCode is; a cancelled RefundPwdActivity leaves preferences
        // unchanged, so the refresh just redraws them.
        if (requestCode == REQ_SET_REFUND_PWD) {
            refreshRefundPwdView();
        }
    }

    @OnClick(R.id.item_set_refund_pwd)
    public void onChangeRefundPwd(View v) {
        Intent intent = new Intent(this, RefundPwdActivity.class);
        startActivityForResult(intent, REQ_SET_REFUND_PWD);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_refund_today:
                // Each checkbox stores 1 or 0 locally before the put, so the screen shows the
                // change before the server answers.
                Pref.putString(this, "refund_today_enable", isChecked ? "1" : "0");
                SettingUtils.getInstance().put(this, "0", "refund_today_enable", isChecked ? "1" : "0");
                break;
            case R.id.cb_refund_next_day:
                Pref.putString(this, "ksherBoss_RefundSetting", isChecked ? "1" : "0");
                SettingUtils.getInstance().put(this, "0", "ksherBoss_RefundSetting", isChecked ? "1" : "0");
                break;
            case R.id.cb_refund_other:
                Pref.putString(this, "refund_other_cashier_enable", isChecked ? "1" : "0");
                SettingUtils.getInstance().put(this, "0", "refund_other_cashier_enable", isChecked ? "1" : "0");
                break;
        }
    }

    @Override
    public void onPutFailUI(String key, String error) {
        switch (key) {
            case "refund_today_enable":
                toggle(cbRefundToday);
                Pref.putString(this, "refund_today_enable", cbRefundToday.isChecked() ? "1" : "0");
                break;
            case "ksherBoss_RefundSetting":
                toggle(cbRefundNextDay);
                Pref.putString(this, "ksherBoss_RefundSetting", cbRefundNextDay.isChecked() ? "1" : "0");
                break;
            case "refund_other_cashier_enable":
                toggle(cbRefundOther);
                Pref.putString(this, "refund_other_cashier_enable", cbRefundOther.isChecked() ? "1" : "0");
                break;
            case "refund_password_type":
                // At failure time the preference already holds the rejected type, so inverting it
                // restores the previous one. For example, after a rejected switch to login, the
                // type is login, refundUseLoginPwd is true, and custom is written back.
                Pref.putString(this, "refund_password_type", refundUseLoginPwd() ? "custom" : "login");
                refreshRefundPwdView();
                break;
        }
    }

    @Override
    public void onPutSuccessUI(String key) {
        switch (key) {
            case "refund_password_type":
                refreshRefundPwdView();
                break;
        }
    }

    @Override
    public void onGetSuccessUI() {
        refreshView();
    }

    protected void checkItem(RadioGroup group, int checkId) {
        // The listener is detached while checking and attached again after, so only user taps run
        // onCheckedChanged.
        group.setOnCheckedChangeListener(null);
        group.check(checkId);
        group.setOnCheckedChangeListener(RefundSettingActivity.this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String pwdType = "";
        switch (checkedId) {
            case R.id.rb_pwd_login:
                pwdType = "login";
                break;
            case R.id.rb_pwd_custom:
                pwdType = "custom";
                break;
        }

        // Choosing custom without a saved password puts the radio back on login through
        // refreshRefundPwdView and opens RefundPwdActivity, which sets both keys itself.
        if (checkedId == R.id.rb_pwd_custom && TextUtils.isEmpty(customRefundPwd)) {
            refreshRefundPwdView();
            onChangeRefundPwd(null);
        } else {
            if (checkedId == R.id.rb_pwd_custom) {
                String finalPwdType = pwdType;
                // Switching to an existing custom password needs confirmation. The positive button
                // stores and sends custom; any other button puts the radio back on login without
                // sending anything.
                Dialogs.showSetRefundPwdDialog(this, R.string.set_refund_pwd_tip, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Pref.putString(this, "refund_password_type", finalPwdType);
                        SettingUtils.getInstance().put(this, "0", "refund_password_type", finalPwdType);
                    } else {
                        checkItem(rgRefundPwd, R.id.rb_pwd_login);
                    }
                });
            } else {
                String finalPwdType = pwdType;
                // The reverse switch, back to the login password; cancelling reselects custom.
                Dialogs.showSetRefundPwdDialog(this, R.string.set_login_refund_pwd_tip, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Pref.putString(this, "refund_password_type", finalPwdType);
                        SettingUtils.getInstance().put(this, "0", "refund_password_type", finalPwdType);
                    } else {
                        checkItem(rgRefundPwd, R.id.rb_pwd_custom);
                    }
                });
            }
        }
    }
}

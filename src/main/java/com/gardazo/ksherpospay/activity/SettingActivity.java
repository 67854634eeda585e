package com.gardazo.ksherpospay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardazo.ksherpospay.activity.base.BaseSettingActivity;
import com.gardazo.ksherpospay.activity.base.LocaleHelper;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.japan.activity.PosNoSettingActivity;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.preauth.activity.PreAuthSettingActivity;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

/**
 * Settings menu: opens each setting screen the login allows, switches the one-QR mode of this
 * operator and picks the app language.
 */
public class SettingActivity extends BaseSettingActivity {

    /**
     * Assigned in onCreate after the visibility calls and before the first refreshView, which
     * needs it.
     */
    private CheckBox cbOneQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setCenterTitle(getString(R.string.settings));
        enableBackButton();

        // getLoginResult is never null, so before a login the canset flags below just hide their
        // items.
        LoginManager lm = LoginManager.getInstance();
        LoginResult login = lm.getLoginResult();
        // Refund and pre-auth settings are merchant-wide, so only a manager sees them; POS number
        // and one QR follow what the login allows.
        showIf(R.id.item_refund, lm.isManager());
        showIf(R.id.item_pre_auth, lm.isManager() && lm.isAlipayPreauthEnable());
        showIf(R.id.item_pos_no, login.canset_pos_no);
        showIf(R.id.cb_one_qrcode, login.canset_one_qrcode);

        // Must be looked up before refreshView below, which sets its state.
        cbOneQrcode = findViewById(R.id.cb_one_qrcode);
        ((TextView) findViewById(R.id.tv_language)).setText(LocaleHelper.getLang(this).toDisplayString());
        // Shows the saved one QR value; onGetSuccessUI calls this again with fresh values.
        refreshView();
    }

    private void showIf(int id, boolean show) {
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshView() {
        // A value never saved reads as off.
        setChecked(cbOneQrcode, Pref.getBoolean(this, "one_qrcode", false));
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.item_receipt:
                startActivity(new Intent(this, ReceiptSettingActivity.class));
                break;
            case R.id.item_refund:
                startActivity(new Intent(this, RefundSettingActivity.class));
                break;
            case R.id.item_remark:
                startActivity(new Intent(this, RemarkSettingActivity.class));
                break;
            case R.id.item_message:
                startActivity(new Intent(this, MessageSettingActivity.class));
                break;
            case R.id.item_pos_no:
                startActivity(new Intent(this, PosNoSettingActivity.class));
                break;
            case R.id.item_pre_auth:
                startActivity(new Intent(this, PreAuthSettingActivity.class));
                break;
            case R.id.item_language:
                chooseLanguage();
                break;
        }
    }

    /**
     * The chosen language is stored where LocaleHelper reads it and given to the application's
     * resources; the app restarts from the home screen so every screen is rebuilt in it.
     */
    private void chooseLanguage() {
        LocaleHelper.Lang[] langs = LocaleHelper.Lang.values();
        String[] names = new String[langs.length];
        for (int i = 0; i < langs.length; i++) {
            names[i] = langs[i].toDisplayString();
        }
        // which is an index into names, built in the same order as langs, so langs[which] is the
        // picked language.
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
            String lang = langs[which].toString();
            Pref.putString(this, "language", lang);
            Resources res = getApplicationContext().getResources();
            // Updates the application's resources, not only this activity's, so screens created
            // later use the new locale.
            res.updateConfiguration(LocaleHelper.setLocale(getApplicationContext(), lang).getResources().getConfiguration(), res.getDisplayMetrics());
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK drops every activity of the task, this one included, so no screen keeps
            // text in the old language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }).show();
    }

    /**
     * Turning one QR on is confirmed first; the value is kept per operator.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning one QR off needs no confirmation.
        if (!isChecked) {
            saveOneQrcode(false);
            return;
        }
        // The box stays checked while the dialog is open; any answer but the positive button
        // unchecks it.
        Dialogs.showOneQrcodeDialog(this, (dialog, which) -> {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveOneQrcode(true);
            } else {
                setChecked(cbOneQrcode, false);
            }
        });
    }

    private void saveOneQrcode(boolean on) {
        Pref.putBoolean(this, "one_qrcode", on);
        // Saved locally first, then sent for this operator as "1"/"0"; if the put fails,
        // onPutFailUI reverts both.
        SettingUtils.getInstance().put(this, LoginManager.getInstance().getOperatorId(), "one_qrcode", on ? "1" : "0");
    }

    @Override
    public void onGetSuccessUI() {
        refreshView();
    }

    @Override
    public void onPutFailUI(String key, String error) {
        if ("one_qrcode".equals(key)) {
            // Flips the box back and writes its state again, so Pref matches what is shown.
            toggle(cbOneQrcode);
            Pref.putBoolean(this, "one_qrcode", cbOneQrcode.isChecked());
        }
    }
}

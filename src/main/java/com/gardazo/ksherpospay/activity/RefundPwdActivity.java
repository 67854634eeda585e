/*
 * Lets the user set or change a custom refund password. Typing in both fields enables confirm.
 * onConfirm checks the length and that the two entries match, hashes the text with MD5Utils.getMD5
 * and opens a VerifyLoginFragment. When onVerified fires, the hash is sent with SettingUtils under
 * refund_password. onPutSuccess then also puts refund_password_type when no password existed
 * before, and finishMe writes both preferences and returns RESULT_OK to the starting activity.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.fragment.VerifyLoginFragment;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.MD5Utils;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

import java.util.List;

public class RefundPwdActivity extends ViewHeaderActivity implements TextWatcher, SettingUtils.SettingCallback, VerifyLoginFragment.OnCloseListener {
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_confirm)
    EditText etPasswordConfirm;
    private VerifyLoginFragment verifyLoginFragment;
    /**
     * Fixed in onCreate from whether the refund_password preference is non-empty. It picks the
     * title and the success text, and decides whether onPutSuccess must also put
     * refund_password_type.
     */
    private boolean hasOldPassword;
    /**
     * Hash of the accepted entry, set by onConfirm and read later by onVerified and by the OK
     * handler in finishMe. It is null until a confirm passes.
     */
    private String newPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_pwd);
        bindView();
        enableBackButton();
        hasOldPassword = !TextUtils.isEmpty(Pref.getString(this, "refund_password", ""));
        setCenterTitle(getString(hasOldPassword ? R.string.change_refund_pwd : R.string.set_refund_pwd));

        etPassword.addTextChangedListener(this);
        etPasswordConfirm.addTextChangedListener(this);
        // Paired with the unregister in onDestroy, so the SettingUtils singleton keeps no callback
        // to this activity once it is destroyed.
        SettingUtils.getInstance().registerSettingCallback(this);
    }

    @Override
    protected void onDestroy() {
        SettingUtils.getInstance().unregisterSettingCallback(this);
        super.onDestroy();
    }

    private void setConfirmBtn() {
        // Enables confirm only when both fields hold text; length and match are checked later in
        // onConfirm.
        btnConfirm.setEnabled(!TextUtils.isEmpty(etPassword.getText().toString()) && !TextUtils.isEmpty(etPasswordConfirm.getText().toString()));
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirm(View view) {
        String pwd = etPassword.getText().toString();
        // Accepts 6 to 15 characters inclusive; for example, 5 or 16 characters show the format
        // error and stop here.
        if (pwd.length() < 6 || pwd.length() > 15) {
            Toast.makeText(this, R.string.pwd_format_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(etPasswordConfirm.getText().toString())) {
            Toast.makeText(this, R.string.pwd_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the hash leaves this method; the plain text stays in the fields.
        newPassword = MD5Utils.getMD5(pwd);

        // Nothing is sent yet; the put waits until the login check calls onVerified.
        showVerifyLoginFragment();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setConfirmBtn();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showVerifyLoginFragment() {
        // The fragment is built once and reused on later confirms; the close listener is set again
        // before every show.
        if (verifyLoginFragment == null) {
            verifyLoginFragment = new VerifyLoginFragment(this);
        }
        verifyLoginFragment.setOnCloseListener(this);
        verifyLoginFragment.show(getSupportFragmentManager(), "VerifyLoginFragment");
    }

    private void finishMe() {
        // Wrapped in runOnUiThread so the dialog is shown on the UI thread, whichever thread the
        // put callback runs on.
        runOnUiThread(() -> {
            Dialogs.showMessage(RefundPwdActivity.this, "", getString(hasOldPassword ? R.string.change_refund_pwd_success : R.string.set_refund_pwd_success), getString(R.string.ok), (dialog, which) -> {
                Loading.getInstance().dismiss();
                dialog.dismiss();
                // Preferences change only after the user taps OK, and the loading indicator from
                // onVerified also stays up until then. The result goes back to the activity that
                // started this one.
                Pref.putString(RefundPwdActivity.this, "refund_password", newPassword);
                Pref.putString(RefundPwdActivity.this, "refund_password_type", "custom");
                setResult(RESULT_OK);
                finish();
            });
        });
    }

    @Override
    public void onGetSuccess(String key, List<SettingUtils.Config> configList) {

    }

    @Override
    public void onGetFail(String key, String error) {

    }

    @Override
    public void onPutSuccess(String key) {
        // Put results arrive one key at a time. With an existing password, success on
        // refund_password finishes at once. Without one, refund_password_type is first set to
        // custom on the server, and its success finishes instead. Other keys are ignored.
        switch (key) {
            case "refund_password":
                if (!hasOldPassword) {
                    SettingUtils.getInstance().put(this, "0", "refund_password_type", "custom");
                } else {
                    finishMe();
                }
                break;
            case "refund_password_type":
                finishMe();
                break;
        }
    }

    @Override
    public void onPutFail(String key, String error) {
        // Any failed put hides the loading indicator and shows the error text. Preferences stay
        // unchanged and the screen stays open for another try.
        runOnUiThread(() -> {
            Loading.getInstance().dismiss();
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onVerified() {
        // The loading indicator shown here is dismissed by onPutFail or by the OK button in
        // finishMe.
        Loading.getInstance().show(this);
        SettingUtils.getInstance().put(this, "0", "refund_password", newPassword);
    }
}

/*
 * Asks the operator to re-enter the login password and checks it by running a login request with
 * the stored operator mobile and push id. ButterKnife binds the password field and the cancel and
 * confirm buttons once the view exists. Confirm runs verifyLoginPwd, which shows a loading spinner
 * and sends the request. Both network callbacks move to the UI thread, hide the spinner, and then
 * either show the error or parse the reply. A registered OnCloseListener is told when the password
 * is accepted.
 */
package com.gardazo.ksherpospay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.utils.KeyBoard;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.Util;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

public class VerifyLoginFragment extends DialogFragment {
    @BindView(R.id.et_password)
    EditText etPassword;

    private Activity activity;

    public VerifyLoginFragment() {
    }

    /**
     * The activity passed here is replaced in onCreate by the hosting activity, so both
     * constructors end with the same value.
     */
    public VerifyLoginFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * This is a plain field that is not saved in the bundle, so a dialog recreated by the system
     * has no listener until one is set again.
     */
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void onVerified();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after rotation or process death is built without the activity.
        activity = requireActivity();
        // The style has to be set here, before the dialog is built, for the no-title theme to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verify_login_pwd, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        etPassword.requestFocus();
        // Focus is requested first, so the keyboard opened 200 ms later targets the password
        // field.
        etPassword.postDelayed(() -> KeyBoard.show(activity, etPassword), 200);
    }

    @OnClick(R.id.btn_cancel)
    public void onClose() {
        dismiss();
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirm() {
        verifyLoginPwd();
    }

    private void verifyLoginPwd() {
        String password = etPassword.getText().toString();
        // An empty password shows a hint and returns before the spinner or any network call.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, getString(R.string.enter_login_pwd_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each callback path below dismisses this spinner.
        Loading.getInstance().show(activity);

        String mobile = LoginManager.getInstance().getOperatorMobile();
        // With no stored push id, an empty string is sent.
        String pushId = Pref.getString(activity, "google_push_id", "");
        NetworkAPI.getInstance().loginFromAndroid(mobile, password, pushId, new NetworkAPI.NetworkCallback() {
            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(() -> {
                    Loading.getInstance().dismiss();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onSuccess(int code, String message) {
                activity.runOnUiThread(() -> {
                    Loading.getInstance().dismiss();

                    // onSuccess only means the request completed; the parsed LoginResult decides
                    // whether the password was right.
                    LoginResult result = new LoginResult(message);
                    if (result.isSuccess()) {
                        // Without a listener the dialog stays open even on a correct password;
                        // with one, it is dismissed before onVerified runs. A dialog that has
                        // already gone (closed, or its screen rebuilt) does nothing more.
                        if (onCloseListener != null && isAdded()) {
                            dismiss();
                            onCloseListener.onVerified();
                        }
                    } else {
                        // On a wrong password the dialog stays open so the operator can retry.
                        Util.toast(activity, activity.getString(R.string.login_pwd_error));
                    }
                });
            }
        });
    }
}

/*
 * Shows a dialog where the user enters a required merchant remark and a customer remark. The OK
 * button is enabled only while the trimmed merchant remark is non-empty. Confirming stores both
 * trimmed remarks in the RemarkUtil singleton, dismisses the dialog and then notifies the
 * OnCloseListener. The country must be set before the view is created, and every dismissal empties
 * both fields.
 */
package com.gardazo.ksherpospay.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.tools.RemarkUtil;
import com.ksher.ksherboss.pro.R;

public class RemarkInputFragment extends DialogFragment {
    @BindView(R.id.tv_merchant_remark)
    TextView mTextMerchantRemark;
    @BindView(R.id.et_remark_merchant)
    EditText mEditRemarkMerchant;
    @BindView(R.id.et_remark_customer)
    EditText mEditRemarkCustomer;
    @BindView(R.id.btn_ok)
    Button mBtnOK;
    /**
     * Defaults to TH, which labels the OK button select_a_ewallet; any other country labels it ok.
     */
    private Country mCountry = Country.TH;
    private OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.mOnCloseListener = onCloseListener;
    }

    public void setCountry(Country country) {
        // Read only in initView, so a change made after the view exists does not relabel the
        // button.
        this.mCountry = country;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog a theme with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.dialog_remark_input, null);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both fields are cleared on every dismissal, so the next show starts empty; onConfirm
        // reads the values before dismissing, so they are not lost.
        mEditRemarkCustomer.setText("");
        mEditRemarkMerchant.setText("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView, which uses the bound fields.
        ButterKnife.bind(this, view);
        initView();
    }

    private void initView() {
        // The red asterisk marks the merchant remark as required.
        mTextMerchantRemark.setText(Html.fromHtml("<font color='red'>*</font> " + getString(R.string.remark_merchant)));
        mBtnOK.setText(mCountry == Country.TH ? R.string.select_a_ewallet : R.string.ok);
        mEditRemarkMerchant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An entry of only spaces trims to empty and keeps the button disabled; nothing
                // here sets the button's state before the first edit.
                mBtnOK.setEnabled(!TextUtils.isEmpty(getRemarkMerchant()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.btn_close)
    public void onClose() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onConfirm() {
        // Both remarks are saved before dismissing, because onDismiss clears the fields; the
        // listener runs after the dismiss and is skipped when none was set.
        RemarkUtil.getInstance().setRemarkMerchant(getRemarkMerchant());
        RemarkUtil.getInstance().setRemarkCustomer(getRemarkCustomer());
        onClose();
        if (mOnCloseListener != null) {
            mOnCloseListener.onFinish();
        }
    }

    private String getRemarkMerchant() {
        // Trimmed, so leading and trailing spaces are neither stored nor counted for the OK check.
        return mEditRemarkMerchant.getText().toString().trim();
    }

    private String getRemarkCustomer() {
        return mEditRemarkCustomer.getText().toString().trim();
    }

    /**
     * Called once after a confirm; the close button dismisses without calling it.
     */
    public interface OnCloseListener {
        void onFinish();
    }
}

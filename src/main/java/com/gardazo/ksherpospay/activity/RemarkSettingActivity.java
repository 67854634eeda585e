/*
 * Lets a manager turn payment remarks on or off and choose which remark options apply. The options
 * are a Thai e-wallet remark and a merchant or consumer choice stored together as
 * consumer_remark_enable (0 merchant, 1 consumer, -1 neither). Each user change is written to
 * preferences and sent with SettingUtils.put. putCount holds how many put successes to await
 * before refreshView redraws, and onPutFailUI rolls back a rejected key. Clearing the last
 * applicable option also turns the master remark setting off.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.BaseSettingActivity;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.view.CheckRadioButton;
import com.ksher.ksherboss.pro.R;

public class RemarkSettingActivity extends BaseSettingActivity {
    @BindView(R.id.switch_remark)
    SwitchCompat switchRemark;
    @BindView(R.id.rb_th_remark)
    CheckRadioButton rbThRemark;
    @BindView(R.id.view_th_e_wallet)
    LinearLayout viewThWallet;
    @BindView(R.id.rb_merchant_cn)
    CheckRadioButton rbMerchantCN;
    @BindView(R.id.rb_consumer_cn)
    CheckRadioButton rbConsumerCN;

    /**
     * Region and quick-pay flags are read once when the activity is built; they shape the visible
     * options and the rules in checkSwitchUnChecked.
     */
    private boolean isQuickPay = MchConfig.getInstance().isQuickPay();
    private boolean isThai = Language.getInstance().getRegion() == Language.Region.TH;
    /**
     * Set only inside the set and toggle helpers; while it is true, every listener returns at
     * once.
     */
    private boolean ignoreEvent = false;
    // Pending put responses; the view is refreshed once all have succeeded
    private int putCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remark_setting);
        switchRemark = findViewById(R.id.switch_remark);
        rbThRemark = findViewById(R.id.rb_th_remark);
        viewThWallet = findViewById(R.id.view_th_e_wallet);
        rbMerchantCN = findViewById(R.id.rb_merchant_cn);
        rbConsumerCN = findViewById(R.id.rb_consumer_cn);
        switchRemark.setOnCheckedChangeListener(this::onSwitchCheckedChanged);
        rbThRemark.setOnCheckedChangeListener(this::onThRemarkCheckedChanged);
        rbMerchantCN.setOnCheckedChangeListener(this::onRadioCheckedChanged);
        rbConsumerCN.setOnCheckedChangeListener(this::onRadioCheckedChanged);

        // Non-managers get every control disabled, and refreshView keeps the radios disabled for
        // them too.
        if (!LoginManager.getInstance().isManager()) {
            switchRemark.setEnabled(false);
            rbThRemark.setEnabled(false);
            rbMerchantCN.setEnabled(false);
            rbConsumerCN.setEnabled(false);
        }

        if (!isThai) {
            viewThWallet.setVisibility(View.GONE);
        }

        // Quick pay hides the consumer option, leaving merchant and the Thai remark.
        rbConsumerCN.setVisibility(isQuickPay ? View.GONE : View.VISIBLE);

        refreshView();
        SettingUtils.getInstance().get(this, "0", "consumer_remark_enable,collection_remark,th_wallet_remark_enable");
    }

    private void refreshView() {
        boolean isCollectionRemarkOn = LoginManager.getInstance().isCollectionRemark();
        // Radios are editable only while remarks are on and the user is a manager.
        boolean editable = isCollectionRemarkOn && LoginManager.getInstance().isManager();

        setSwitch(switchRemark, isCollectionRemarkOn);
        rbThRemark.setEnabled(editable);
        rbConsumerCN.setEnabled(editable);
        rbMerchantCN.setEnabled(editable);

        setCheckRadio(rbThRemark, LoginManager.getInstance().isThWalletRemark());
        String consumerRemarkValue = Pref.getString(Application.getInstance(), "consumer_remark_enable", "-1");
        // Maps consumer_remark_enable onto the pair: 0 checks merchant, 1 checks consumer, and -1
        // or any other value checks neither.
        setCheckRadio(rbMerchantCN, consumerRemarkValue.equalsIgnoreCase("0"));
        setCheckRadio(rbConsumerCN, consumerRemarkValue.equalsIgnoreCase("1"));
    }

    @Override
    public void onGetSuccessUI() {
        refreshView();
    }

    @Override
    public void onPutFailUI(String key, String error) {
        switch (key) {
            case "collection_remark":
                toggleSwitch(switchRemark);
                Pref.putString(this, "collection_remark", switchRemark.isChecked() ? "1" : "0");
                break;
            case "th_wallet_remark_enable":
                // Flips the radio back and stores the restored state.
                setCheckRadio(rbThRemark, !rbThRemark.isChecked());
                Pref.putString(this, "th_wallet_remark_enable", rbThRemark.isChecked() ? "1" : "0");
                break;
            case "consumer_remark_enable":
                // Both radios are flipped, then the value is derived from the result. For example,
                // merchant on and consumer off becomes merchant off and consumer on, stored as 1.
                setCheckRadio(rbMerchantCN, !rbMerchantCN.isChecked());
                setCheckRadio(rbConsumerCN, !rbConsumerCN.isChecked());
                Pref.putString(this, "consumer_remark_enable", rbConsumerCN.isChecked() ? "1" : rbMerchantCN.isChecked() ? "0" : "-1");
                break;
        }
    }

    @Override
    public void onPutSuccessUI(String key) {
        // Counts down pending puts; only the success that brings the count to zero or below
        // redraws the view.
        putCount--;
        if (putCount <= 0) {
            refreshView();
        }
    }

    protected void toggleSwitch(SwitchCompat s) {
        // Wrapping the change in ignoreEvent keeps the listeners from treating it as a user edit
        // and sending another put; setSwitch and setCheckRadio work the same way.
        ignoreEvent = true;
        s.toggle();
        ignoreEvent = false;
    }

    protected void setSwitch(SwitchCompat s, boolean checked) {
        ignoreEvent = true;
        s.setChecked(checked);
        ignoreEvent = false;
    }

    protected void setCheckRadio(CheckRadioButton rb, boolean checked) {
        ignoreEvent = true;
        rb.setChecked(checked);
        ignoreEvent = false;
    }

    @OnCheckedChanged(R.id.rb_th_remark)
    public void onThRemarkCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreEvent) return;
        // checkSwitchUnChecked runs before the put, so putCount already includes the possible
        // extra collection_remark put.
        checkSwitchUnChecked();
        _onThRemarkCheckedChanged(buttonView, isChecked);
    }

    private void _onThRemarkCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String thRemark = isChecked ? "1" : "0";
        Pref.putString(this, "th_wallet_remark_enable", thRemark);
        SettingUtils.getInstance().put(this, "0", "th_wallet_remark_enable", thRemark);
    }

    private void checkSwitchUnChecked() {
        // Reads the state after the change. Remarks are switched off outside Thailand when
        // merchant is off, with quick pay when merchant and the Thai remark are both off, and
        // otherwise when all three are off.
        if ((!isThai && !rbMerchantCN.isChecked()) ||
                (isQuickPay && !rbMerchantCN.isChecked() && !rbThRemark.isChecked()) ||
                (!isQuickPay && !rbThRemark.isChecked() && !rbConsumerCN.isChecked() && !rbMerchantCN.isChecked())) {
            // Two puts then await success, the option itself and collection_remark 0; otherwise
            // only the option's put.
            putCount = 2;
            Pref.putString(this, "collection_remark", "0");
            SettingUtils.getInstance().put(this, "0", "collection_remark", "0");
        } else {
            putCount = 1;
        }
    }

    @OnCheckedChanged(R.id.switch_remark)
    public void onSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreEvent) return;
        // Three puts follow: collection_remark, th_wallet_remark_enable and
        // consumer_remark_enable.
        putCount = 3;

        String collectionRemark = isChecked ? "1" : "0";
        Pref.putString(this, "collection_remark", collectionRemark);
        SettingUtils.getInstance().put(this, "0", "collection_remark", collectionRemark);

        // The Thai remark follows the master switch, on with it and off with it.
        _onThRemarkCheckedChanged(rbThRemark, isChecked);

        String consumerRemark = Pref.getString(Application.getInstance(), "consumer_remark_enable", "-1");
        // Turning on keeps a stored consumer choice (1) and otherwise picks merchant (0); turning
        // off writes -1. For example, a stored -1 becomes 0 when the switch is turned on.
        if (isChecked) {
            consumerRemark = consumerRemark.equals("1") ? "1" : "0";
        } else {
            consumerRemark = "-1";
        }
        setCnRemark(consumerRemark);
    }

    @OnCheckedChanged({R.id.rb_merchant_cn, R.id.rb_consumer_cn})
    public void onRadioCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreEvent) return;
        // Starts at one put; checkSwitchUnChecked may raise it to two.
        putCount = 1;
        String consumerRemark = "-1";
        switch (buttonView.getId()) {
            case R.id.rb_merchant_cn:
                // Checking an option stores its value. If the else branch runs, the value stays -1
                // and checkSwitchUnChecked may also switch remarks off.
                if (isChecked || rbConsumerCN.isChecked()) {
                    consumerRemark = "0";
                } else {
                    checkSwitchUnChecked();
                }
                break;
            case R.id.rb_consumer_cn:
                if (isChecked || rbMerchantCN.isChecked()) {
                    consumerRemark = "1";
                } else {
                    checkSwitchUnChecked();
                }
                break;
        }
        // With quick pay, any uncheck also runs the master-switch check.
        if (!isChecked && isQuickPay) {
            checkSwitchUnChecked();
        }
        setCnRemark(consumerRemark);
    }

    private void setCnRemark(String consumerRemark) {
        // Shared by the switch and radio handlers, so the preference and the server put get the
        // same value.
        Pref.putString(this, "consumer_remark_enable", consumerRemark);
        SettingUtils.getInstance().put(this, "0", "consumer_remark_enable", consumerRemark);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}

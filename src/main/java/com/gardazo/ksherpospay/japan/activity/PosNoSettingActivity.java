/*
 * Shows one checkbox for the pos_no setting, which is stored locally as "1" or "0" and mirrored to
 * a remote setting store. On open, the local value is shown and a remote fetch is started. A
 * successful fetch redraws the box from the local value, a change writes to both places, and a
 * failed remote write reverts the box and the local value.
 */
package com.gardazo.ksherpospay.japan.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.activity.base.BaseSettingActivity;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

public class PosNoSettingActivity extends BaseSettingActivity {

    CheckBox cbPosNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_no_setting);

        cbPosNo = (CheckBox) findViewById(R.id.cb_pos_no);
        // Only managers can change the setting; other users see it read-only.
        cbPosNo.setEnabled(LoginManager.getInstance().isManager());

        refreshView();
        SettingUtils.getInstance().get(this, "0", "pos_no");
    }

    private void refreshView() {
        // Anything other than "1", ignoring case, counts as off, and a missing value defaults to
        // off.
        boolean posNoOn = Pref.getString(this, "pos_no", "0").equalsIgnoreCase("1");
        setChecked(cbPosNo, posNoOn);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_pos_no) {
            // The local value is written first so the screen matches at once. The remote put that
            // follows may fail, which leads to onPutFailUI.
            Pref.putString(this, "pos_no", isChecked ? "1" : "0");
            SettingUtils.getInstance().put(this, "0", "pos_no", isChecked ? "1" : "0");
        }
    }

    @Override
    public void onPutFailUI(String key, String oldValue) {
        switch (key) {
            case "pos_no":
                // Flips the checkbox and the local value back when the remote save fails.
                toggle(cbPosNo);
                Pref.putString(this, "pos_no", cbPosNo.isChecked() ? "1" : "0");
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetSuccessUI() {
        refreshView();
    }
}

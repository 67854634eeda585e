/*
 * Lets the user switch message alert sound, vibration and voice on or off, each stored as a
 * boolean in Pref. onCreate finds the three boxes, refreshView loads the stored values into them,
 * and onCheckBoxChanged writes each toggle back under the same key, so screen and preferences
 * share one set of keys.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.activity.base.CheckBoxActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

public class MessageSettingActivity extends CheckBoxActivity{

    private CheckBox cbAlertSound;
    private CheckBox cbVibrate;
    private CheckBox cbVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        setCenterTitle(getString(R.string.message));
        enableBackButton();

        cbAlertSound = (CheckBox) findViewById(R.id.cb_alert_sound);
        cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        cbVoice = (CheckBox) findViewById(R.id.cb_voice);
        refreshView();
    }

    /**
     * Defaults apply when nothing is stored: sound on, vibration off, voice on.
     */
    private void refreshView() {
        setChecked(cbAlertSound, Pref.getBoolean(this, "message_alert_sound", true));
        setChecked(cbVibrate, Pref.getBoolean(this, "message_vibrate", false));
        setChecked(cbVoice, Pref.getBoolean(this, "message_voice", true));
    }

    @Override
    protected void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
        // Boxes are told apart by view id; a change from any other view is ignored.
        switch (buttonView.getId()) {
            case R.id.cb_alert_sound:
                Pref.putBoolean(this, "message_alert_sound", isChecked);
                break;
            case R.id.cb_vibrate:
                Pref.putBoolean(this, "message_vibrate", isChecked);
                break;
            case R.id.cb_voice:
                Pref.putBoolean(this, "message_voice", isChecked);
                break;
        }
    }
}

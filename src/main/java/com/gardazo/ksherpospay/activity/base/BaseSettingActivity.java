/*
 * Base for settings screens that syncs options through the SettingUtils singleton. It registers
 * itself as the callback on create and unregisters on destroy. Callback results, which can arrive
 * off the main thread, are posted to the UI thread before reaching the abstract UI hooks. Fetched
 * values are saved into Pref before the UI hook runs, so subclasses can read them from Pref when
 * refreshing.
 */
package com.gardazo.ksherpospay.activity.base;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.tools.SettingUtils;
import com.gardazo.ksherpospay.utils.Pref;

import java.util.List;

public abstract class BaseSettingActivity extends ViewHeaderActivity implements  CompoundButton.OnCheckedChangeListener, SettingUtils.SettingCallback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregistration in onDestroy so the singleton does not keep
        // calling a destroyed activity.
        SettingUtils.getInstance().registerSettingCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingUtils.getInstance().unregisterSettingCallback(this);
    }

    /**
     * The listener is detached during the change so setting the box from code does not fire
     * onCheckedChanged, which would treat it as a user action; it is reattached afterward.
     */
    protected void setChecked(CheckBox cb, boolean isChecked) {
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(isChecked);
        cb.setOnCheckedChangeListener(this);
    }

    protected void toggle(CheckBox cb){
        cb.setOnCheckedChangeListener(null);
        cb.toggle();
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPutSuccess(final String key) {
        Logger.d("BaseSettingActivity","onPutSuccess " + key);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPutSuccessUI(key);
            }
        });
    }

    /**
     * Empty by default; subclasses override it to react to a successful save on the UI thread.
     */
    public void onPutSuccessUI(String key){

    }

    @Override
    public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

    @Override
    public void onGetSuccess(final String key, final List<SettingUtils.Config> valueList) {
        // Each returned config is stored in Pref on the callback's thread, and only then is the UI
        // refresh posted.
        for (SettingUtils.Config config : valueList) {
            Pref.putString(this, config.key, config.value);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGetSuccessUI();
            }
        });
    }

    @Override
    public void onGetFail(final String key, final String error) {
        // A failed fetch is only logged and no UI hook is called, so the screen keeps whatever
        // values it showed.
        Logger.d("BaseSettingActivity","onGetFail " + error);
    }

    @Override
    public void onPutFail(final String key, final String error) {
        Logger.d("BaseSettingActivity","onPutFail " + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPutFailUI(key,error);
            }
        });
    }

    public abstract void onGetSuccessUI();

    public abstract void onPutFailUI(String key, String error);
}

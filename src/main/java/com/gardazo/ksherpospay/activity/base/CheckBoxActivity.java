/*
 * Base activity that forwards checkbox changes to onCheckBoxChanged and can set a box from code
 * without firing that callback, because the listener is removed while the value changes.
 */
package com.gardazo.ksherpospay.activity.base;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public abstract class CheckBoxActivity extends ViewHeaderActivity implements CompoundButton.OnCheckedChangeListener {

    protected void setChecked(CheckBox cb, boolean isChecked) {
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(isChecked);
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onCheckBoxChanged(buttonView, isChecked);
    }

    protected abstract void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked);
}

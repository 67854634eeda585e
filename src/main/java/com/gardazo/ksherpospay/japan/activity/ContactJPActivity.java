/*
 * Shows a fixed contact screen. The layout's Facebook button opens a fixed page address through
 * Util.open, and any other click is ignored.
 */
package com.gardazo.ksherpospay.japan.activity;

import android.os.Bundle;
import android.view.View;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.utils.Util;
import com.ksher.ksherboss.pro.R;

public class ContactJPActivity extends ViewHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_jp);
    }

    /**
     * Has the public void(View) signature that a layout android:onClick handler needs. Only
     * btn_facebook does anything.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_facebook) {
            Util.open(this, "https://www.facebook.com/examplepage");
        }
    }
}

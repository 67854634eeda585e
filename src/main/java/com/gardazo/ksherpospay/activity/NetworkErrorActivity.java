/*
 * Shows a fixed network-error screen titled with the app name and a back button; show starts it
 * from any Context.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.ksher.ksherboss.pro.R;

public class NetworkErrorActivity extends ViewHeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);
        setCenterTitle(getString(R.string.app_name));
        enableBackButton();
    }

    /**
     * Needs no extras, since the screen reads nothing from its intent.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, NetworkErrorActivity.class));
    }
}

/*
 * Base activity that keeps screens in portrait, applies the saved app language to the activity's
 * context before it attaches, and offers helpers for ButterKnife binding and an optional debug
 * label showing the API host.
 */
package com.gardazo.ksherpospay.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.gardazo.ksherpospay.Constants;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portrait request is made before super.onCreate so the screen is switched to portrait
        // before the activity's own setup runs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    protected void bindView() {
        ButterKnife.bind(this);
    }

    protected void showDebugUrl(int tvDebugUrlId) {
        TextView tv = (TextView) findViewById(tvDebugUrlId);

        // The label is shown only when the configured API host contains this substring; otherwise
        // it is hidden.
        if (Constants.getApiHost().contains("test-api.example")) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.format("[DEBUG]-%s", Constants.getApiHost()));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every resource lookup in the activity use the
        // language picked by LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

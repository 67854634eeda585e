/*
 * Hosts PreAuthRecordFragment as the whole content of a fragment container layout, adding it to
 * the root view when the activity is created.
 */
package com.gardazo.ksherpospay.preauth.activity;

import android.os.Bundle;

import com.blankj.utilcode.util.FragmentUtils;
import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.preauth.fragment.PreAuthRecordFragment;
import com.ksher.ksherboss.pro.R;

public class PreAuthRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentUtils.add(getSupportFragmentManager(),new PreAuthRecordFragment(), R.id.root);
    }
}

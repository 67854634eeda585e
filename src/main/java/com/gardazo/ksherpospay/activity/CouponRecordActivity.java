package com.gardazo.ksherpospay.activity;

import android.os.Bundle;

import com.blankj.utilcode.util.FragmentUtils;
import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.fragment.CouponRecordFragment;
import com.ksher.ksherboss.pro.R;

/**
 * Only a host for the coupon use records, placed into the root container.
 */
public class CouponRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides R.id.root, the container the fragment is added to.
        setContentView(R.layout.activity_fragment_container);
        FragmentUtils.add(getSupportFragmentManager(), new CouponRecordFragment(), R.id.root);
    }
}

/*
 * Shows the day's transaction list: after the base setup it inflates the generic
 * fragment-container layout and adds a LoadTransactionFragment into its root view, which does the
 * loading and display.
 */
package com.gardazo.ksherpospay.activity;

import android.os.Bundle;

import com.blankj.utilcode.util.FragmentUtils;
import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.fragment.LoadTransactionFragment;
import com.ksher.ksherboss.pro.R;

/**
 * Only a host for the day's transactions, placed into the root container.
 */
public class TransactionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentUtils.add(getSupportFragmentManager(), new LoadTransactionFragment(), R.id.root);
    }
}

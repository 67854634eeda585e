package com.gardazo.ksherpospay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardazo.ksherpospay.activity.base.ViewHeaderActivity;
import com.gardazo.ksherpospay.utils.Util;
import com.ksher.ksherboss.pro.R;

/**
 * Customer service outside Japan: the LINE official account.
 */
public class ContactActivity extends ViewHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setCenterTitle(getString(R.string.customer_service));
        enableBackButton();
    }

    /**
     * Bound from the layout.
     */
    public void onClick(View v) {
        // Only the LINE button acts; any other view bound to this handler does nothing.
        if (v.getId() == R.id.btn_line) {
            Util.addLineFriend(this);
        }
    }

    public static void show(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
        context.startActivity(new Intent(context, ContactActivity.class));
    }
}

/*
 * Base activity that finds the layout's ViewHeader lazily and offers helpers to show a back icon
 * that finishes the activity and a centered title.
 */
package com.gardazo.ksherpospay.activity.base;

import android.view.View;

import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class ViewHeaderActivity extends BaseActivity {

    private ViewHeader mViewHeader;

    protected ViewHeader getViewHeader() {
        // The lookup runs on first use, so the layout with R.id.viewHeader must already be set, or
        // findViewById gives null.
        if (mViewHeader == null) {
            mViewHeader = findViewById(R.id.viewHeader);
        }
        return mViewHeader;
    }

    protected void enableBackButton() {
        getViewHeader().getLeftIcon().setVisibility(View.VISIBLE);
        getViewHeader().getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setCenterTitle(String title) {
        getViewHeader().getCenterTitle().setVisibility(View.VISIBLE);
        getViewHeader().getCenterTitle().setText(title);
    }
}

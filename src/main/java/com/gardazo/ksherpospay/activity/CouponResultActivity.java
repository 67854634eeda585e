/*
 * Displays the outcome of applying a coupon. The message travels inside a coupon PayResult extra,
 * and the success flag travels as a separate boolean extra; show puts both in place. onCreate
 * reads the PayResult before building the views, because setData2View uses it straight away. The
 * header back icon, the home button and the system back key each start MainActivity instead of
 * returning to the previous screen.
 */
package com.gardazo.ksherpospay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.coupon.data.PayResult;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

/**
 * Shows the message from a coupon PayResult passed in the extras, titled by the success flag;
 * every exit goes to MainActivity.
 */
public class CouponResultActivity extends BaseActivity {

    private TextView mTvMessage;
    private Button mBtnHome;
    /**
     * Extra key for the serialized PayResult; show writes it and onCreate reads it back.
     */
    public static String INTENT_DATA="DATA";
    private static final String EXTRA_SUCCESS = "success";
    private PayResult mPayResult;
    private ViewHeader mViewHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        Intent data = getIntent();
        if (data!=null){
            // Reads the PayResult that show stored under INTENT_DATA; the cast expects the coupon
            // PayResult type.
            mPayResult = (PayResult) data.getSerializableExtra(INTENT_DATA);
        }
        initView();
        setData2View();
    }

    private void setData2View() {
        mViewHeader.getLeftIcon().setVisibility(View.VISIBLE);
        mViewHeader.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponResultActivity.this,MainActivity.class));
            }
        });
        mTvMessage.setText(mPayResult.message);
        mViewHeader.getCenterTitle().setVisibility(View.VISIBLE);
        // The title follows the success extra; a missing extra reads as false, so the failure
        // title is shown.
        mViewHeader.getCenterTitle().setText(getIntent().getBooleanExtra(EXTRA_SUCCESS, false)
                ? R.string.used_successfully : R.string.coupon_use_failed);
    }

    /**
     * Only the message field of the PayResult is filled; the success flag goes alongside it as its
     * own extra.
     */
    public static void show(Activity activity, boolean success, String message) {
        PayResult result = new PayResult();
        result.message = message;
        Intent intent = new Intent(activity, CouponResultActivity.class);
        intent.putExtra(INTENT_DATA, result);
        intent.putExtra(EXTRA_SUCCESS, success);
        activity.startActivity(intent);
    }

    private void initView() {
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mBtnHome = (Button) findViewById(R.id.btn_home);
        mViewHeader = (ViewHeader) findViewById(R.id.viewHeader);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponResultActivity.this,MainActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen and launches MainActivity on
        // top instead.
        startActivity(new Intent(CouponResultActivity.this,MainActivity.class));
    }
}

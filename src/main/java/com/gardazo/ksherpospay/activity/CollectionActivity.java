package com.gardazo.ksherpospay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.FragmentUtils;
import com.gardazo.ksherpospay.activity.base.BasePayActivity;
import com.gardazo.ksherpospay.activity.entity.Caller;
import com.gardazo.ksherpospay.activity.entity.Country;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.fragment.CollectionFragment2Btn;
import com.ksher.ksherboss.pro.R;

/**
 * Hosts the amount entry of a collection; the caller and country decide which channel buttons the
 * fragment shows and where the amount goes.
 */
public class CollectionActivity extends BasePayActivity {

    private CollectionFragment2Btn mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        mFragment = new CollectionFragment2Btn();
        // The keypad handler below forwards to this fragment, so it must be created before any key
        // can be pressed.
        FragmentUtils.add(getSupportFragmentManager(), mFragment, R.id.root);
    }

    /**
     * The keypad keys name this handler in XML, which resolves on the activity.
     */
    public void onNumberPadClick(View view) {
        // mFragment is set in onCreate; this relies on no key click arriving earlier.
        mFragment.onNumberPadClick(view);
    }

    public boolean payFromThai() {
        return mCountry == Country.TH;
    }

    public boolean payFromAP() {
        return mCountry == Country.AP;
    }

    public boolean payFromChina() {
        return mCountry == Country.CN;
    }

    public boolean callFromHome() {
        return mCaller == Caller.HOME;
    }

    public boolean callFromCoupon() {
        return mCaller == Caller.COUPON;
    }

    public Country getCountry() {
        return mCountry;
    }

    public CouponCheckResp getCouponCheckOut() {
        return mCouponCheckResp;
    }

    public static void show(Context context, Caller caller, Country country) {
        show(context, caller, country, null);
    }

    public static void show(Context context, Caller caller, Country country, CouponCheckResp resp) {
        Intent intent = new Intent(context, CollectionActivity.class);
        // Ordinals are sent, so reordering the Caller or Country constants changes what a sent
        // value means.
        intent.putExtra(EXTRA_CALLER, caller.ordinal());
        intent.putExtra(EXTRA_COUNTRY, country.ordinal());
        // resp is null for a collection that does not come from a coupon.
        intent.putExtra(EXTRA_COUPON_DATA, resp);
        context.startActivity(intent);
    }
}

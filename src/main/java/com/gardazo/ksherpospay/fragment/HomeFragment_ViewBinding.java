/*
 * Connects HomeFragment to its inflated layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields and attaches click listeners that forward to
 * HomeFragment.onClick; unbind reverses all of this. The ten private view fields keep the
 * clickable views so unbind can detach their listeners. Construction must happen on the UI thread
 * with a layout that contains every id, and unbind may run only once.
 */
package com.gardazo.ksherpospay.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    /**
     * Ten clickable views are kept so unbind can remove their listeners; two of them are also
     * stored in the fragment's fields.
     */
    private View view1fb5;
    private View view1fb7;
    private View view1fb9;
    private View view1fb8;
    private View view1f71;
    private View view1f77;
    private View view1f79;
    private View view1fb6;
    private View view1fba;
    private View viewb5e;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        // Every lookup is required: if an id is missing from the layout, the constructor throws
        // and names the field or method in its message.
        this.target = target;

        // These four tiles get no listener here; the fragment only changes their visibility, in
        // refreshView.
        target.mViewOrder = Utils.findRequiredView(source, R.id.rl_order, "field 'mViewOrder'");
        target.mViewCoupon = Utils.findRequiredView(source, R.id.rl_coupon, "field 'mViewCoupon'");
        target.mViewPreAuth = Utils.findRequiredView(source, R.id.rl_pre_auth, "field 'mViewPreAuth'");
        target.mViewCollection = Utils.findRequiredView(source, R.id.view_collection, "field 'mViewCollection'");
        // The remote-collection tile is both a field and a click source, so the same view is
        // stored and also given a listener.
        view1fb9 = Utils.findRequiredView(source, R.id.view_remote_collection, "field 'mViewRemoteCollection' and method 'onClick'");
        target.mViewRemoteCollection = view1fb9;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start the
        // target screen twice.
        view1fb9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // findRequiredViewAsType also casts, and fails if the view is not a TextView or a
        // ViewHeader respectively.
        target.tvUserInfo = Utils.findRequiredViewAsType(source, R.id.tv_user_info, "field 'tvUserInfo'", TextView.class);
        target.mViewHeader = Utils.findRequiredViewAsType(source, R.id.viewHeader, "field 'mViewHeader'", ViewHeader.class);

        view1fb8 = Utils.findRequiredView(source, R.id.view_banner, "field 'mViewBanner' and method 'onClick'");
        target.mViewBanner = view1fb8;
        view1fb8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The buttons from here on are click sources only; each forwards the clicked view so
        // onClick can switch on its id.
        view1f77 = Utils.findRequiredView(source, R.id.btn_transaction, "method 'onClick'");
        view1f77.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1fba = Utils.findRequiredView(source, R.id.btn_refund, "method 'onClick'");
        view1fba.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1fb7 = Utils.findRequiredView(source, R.id.btn_check_order, "method 'onClick'");
        view1fb7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1fb5 = Utils.findRequiredView(source, R.id.btn_order_records, "method 'onClick'");
        view1fb5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1f71 = Utils.findRequiredView(source, R.id.btn_check, "method 'onClick'");
        view1f71.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1f79 = Utils.findRequiredView(source, R.id.btn_check_records, "method 'onClick'");
        view1f79.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view1fb6 = Utils.findRequiredView(source, R.id.btn_pre_auth, "method 'onClick'");
        view1fb6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        viewb5e = Utils.findRequiredView(source, R.id.btn_pre_auth_record, "method 'onClick'");
        viewb5e.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second call finds null and throws instead of clearing
        // twice.
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are nulled so the fragment no longer holds the views after
        // unbinding.
        target.mViewOrder = null;
        target.mViewCoupon = null;
        target.mViewPreAuth = null;
        target.mViewCollection = null;
        target.mViewRemoteCollection = null;
        target.tvUserInfo = null;
        target.mViewHeader = null;
        target.mViewBanner = null;

        // Listeners are removed before the references are dropped, because each listener captures
        // the fragment and would otherwise keep calling into it from the view.
        view1fb9.setOnClickListener(null);
        view1fb9 = null;
        view1fb8.setOnClickListener(null);
        view1fb8 = null;
        view1f77.setOnClickListener(null);
        view1f77 = null;
        view1fba.setOnClickListener(null);
        view1fba = null;
        view1fb7.setOnClickListener(null);
        view1fb7 = null;
        view1fb5.setOnClickListener(null);
        view1fb5 = null;
        view1f71.setOnClickListener(null);
        view1f71 = null;
        view1f79.setOnClickListener(null);
        view1f79 = null;
        view1fb6.setOnClickListener(null);
        view1fb6 = null;
        viewb5e.setOnClickListener(null);
        viewb5e = null;
    }
}

/*
 * Wires the click handlers of a Calculator to its keypad views and later detaches them. The
 * constructor looks up nineteen required views in a source view. Each gets a debouncing click
 * listener that passes the clicked view to one of four Calculator methods: onCalcClick for
 * op_calc, onOpClick for the four arithmetic keys and percent, onActionClick for clear, and
 * onNumClick for the digits, dot and sign_change. Each view found is kept in a field so that
 * unbind can remove every listener and drop the references. unbind may run only once, after
 * construction.
 */
package com.gardazo.ksherpospay.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class Calculator_ViewBinding implements Unbinder {
    /**
     * Bound Calculator. unbind sets it to null, and that null also marks the binding as cleared,
     * so a second unbind fails.
     */
    private Calculator target;

    /**
     * Each view field keeps one keypad view found in the constructor, only so unbind can reach it
     * and remove its listener. None of them is handed to the Calculator.
     */
    private View view7f08013e;

    private View view7f08013f;

    private View view7f080140;

    private View view7f08013d;

    private View view7f080141;

    private View view7f08014a;

    private View view7f080093;

    private View view7f080186;

    private View view7f0800a9;

    private View view7f080132;

    private View view7f080133;

    private View view7f080134;

    private View view7f080135;

    private View view7f080136;

    private View view7f080137;

    private View view7f080138;

    private View view7f080139;

    private View view7f08013a;

    private View view7f08013b;

    /**
     * Uses the Calculator itself as the view to search, so with this form every keypad id must be
     * found inside the Calculator's own view tree.
     */
    public Calculator_ViewBinding(Calculator target) {
        this(target, target);
    }

    /**
     * Looks up each view by id under source. findRequiredView throws if an id is absent and names
     * the handler from the description string, so a layout missing any of these keys fails here
     * rather than on a later click.
     */
    public Calculator_ViewBinding(final Calculator target, View source) {
        this.target = target;

        // Reused for every lookup; only the per-view fields outlive the constructor.
        View view;
        view = Utils.findRequiredView(source, R.id.op_calc, "method 'onCalcClick'");
        view7f08013e = view;
        // The listeners capture the final target parameter rather than the field, so clearing the
        // field alone would not release the Calculator; that is why unbind also removes each
        // listener. DebouncingOnClickListener drops clicks that repeat in quick succession before
        // calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCalcClick(p0);
            }
        });
        // The five operator keys (div, mul, add, sub and percent below) all share onOpClick, so
        // that method has to tell them apart by the view it receives, for example by its id.
        view = Utils.findRequiredView(source, R.id.op_div, "method 'onOpClick'");
        view7f08013f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.op_mul, "method 'onOpClick'");
        view7f080140 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.op_add, "method 'onOpClick'");
        view7f08013d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.op_sub, "method 'onOpClick'");
        view7f080141 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.percent, "method 'onOpClick'");
        view7f08014a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpClick(p0);
            }
        });
        // clear is the only key routed to onActionClick.
        view = Utils.findRequiredView(source, R.id.clear, "method 'onActionClick'");
        view7f080093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onActionClick(p0);
            }
        });
        // sign_change and dot go to the same onNumClick as the ten digit keys, so that method must
        // also branch on the view it is passed.
        view = Utils.findRequiredView(source, R.id.sign_change, "method 'onNumClick'");
        view7f080186 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.dot, "method 'onNumClick'");
        view7f0800a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_0, "method 'onNumClick'");
        view7f080132 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_1, "method 'onNumClick'");
        view7f080133 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_2, "method 'onNumClick'");
        view7f080134 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_3, "method 'onNumClick'");
        view7f080135 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_4, "method 'onNumClick'");
        view7f080136 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_5, "method 'onNumClick'");
        view7f080137 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_6, "method 'onNumClick'");
        view7f080138 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_7, "method 'onNumClick'");
        view7f080139 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_8, "method 'onNumClick'");
        view7f08013a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.num_9, "method 'onNumClick'");
        view7f08013b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNumClick(p0);
            }
        });
    }

    /**
     * Must run exactly once after the constructor. Calling it again hits the null check and throws
     * IllegalStateException instead of dereferencing the view fields that were already cleared.
     */
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Setting each listener to null removes the captured Calculator from the view, and nulling
        // the field drops this binding's own hold on the view. The order of the keys here does not
        // matter.
        view7f08013e.setOnClickListener(null);
        view7f08013e = null;
        view7f08013f.setOnClickListener(null);
        view7f08013f = null;
        view7f080140.setOnClickListener(null);
        view7f080140 = null;
        view7f08013d.setOnClickListener(null);
        view7f08013d = null;
        view7f080141.setOnClickListener(null);
        view7f080141 = null;
        view7f08014a.setOnClickListener(null);
        view7f08014a = null;
        view7f080093.setOnClickListener(null);
        view7f080093 = null;
        view7f080186.setOnClickListener(null);
        view7f080186 = null;
        view7f0800a9.setOnClickListener(null);
        view7f0800a9 = null;
        view7f080132.setOnClickListener(null);
        view7f080132 = null;
        view7f080133.setOnClickListener(null);
        view7f080133 = null;
        view7f080134.setOnClickListener(null);
        view7f080134 = null;
        view7f080135.setOnClickListener(null);
        view7f080135 = null;
        view7f080136.setOnClickListener(null);
        view7f080136 = null;
        view7f080137.setOnClickListener(null);
        view7f080137 = null;
        view7f080138.setOnClickListener(null);
        view7f080138 = null;
        view7f080139.setOnClickListener(null);
        view7f080139 = null;
        view7f08013a.setOnClickListener(null);
        view7f08013a = null;
        view7f08013b.setOnClickListener(null);
        view7f08013b = null;
    }
}

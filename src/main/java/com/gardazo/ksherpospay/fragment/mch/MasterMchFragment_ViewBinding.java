/*
 * Binds the viewHeader view into MasterMchFragment's mViewHeader on construction and clears it in
 * unbind(). unbind() may run only once, because a second call finds target null and throws
 * IllegalStateException.
 */
package com.gardazo.ksherpospay.fragment.mch;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardazo.ksherpospay.view.ViewHeader;
import com.ksher.ksherboss.pro.R;

public class MasterMchFragment_ViewBinding implements Unbinder {
    private MasterMchFragment target;

    @UiThread
    public MasterMchFragment_ViewBinding(MasterMchFragment target, View source) {
        this.target = target;

        // Fails if the source view has no viewHeader child of type ViewHeader.
        target.mViewHeader = Utils.findRequiredViewAsType(source, R.id.viewHeader, "field 'mViewHeader'", ViewHeader.class);
    }

    @Override
    public void unbind() {
        MasterMchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewHeader = null;
    }
}

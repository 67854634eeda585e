/*
 * Fills the annotated view fields of a CollectionBtn from a source view. It also routes clicks on
 * the three collection buttons to a single onClick method, which branches on the view id.
 * CollectionBtn creates it through ButterKnife.bind with its inflated child layout as source,
 * before initView reads the fields. unbind undoes all of this, and only once.
 */
package com.gardazo.ksherpospay.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class CollectionBtn_ViewBinding implements Unbinder {
    private CollectionBtn target;

    private View view7f080047;

    private View view7f080048;

    private View view7f080046;

    /**
     * Searches the CollectionBtn itself, so the required ids must be found in its own view tree.
     */
    public CollectionBtn_ViewBinding(CollectionBtn target) {
        this(target, target);
    }

    public CollectionBtn_ViewBinding(final CollectionBtn target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing, naming the field from the description string.
        // The AsType variants also fail when the view is not an ImageView.
        target.mViewCollectionCN = Utils.findRequiredView(source, R.id.view_collection_cn, "field 'mViewCollectionCN'");
        target.mViewCollectionTH = Utils.findRequiredView(source, R.id.view_collection_th, "field 'mViewCollectionTH'");
        target.iconWechat = Utils.findRequiredViewAsType(source, R.id.icon_wechat, "field 'iconWechat'", ImageView.class);
        target.iconAlipay = Utils.findRequiredViewAsType(source, R.id.icon_alipay, "field 'iconAlipay'", ImageView.class);
        target.iconAlipay2 = Utils.findRequiredViewAsType(source, R.id.icon_alipay2, "field 'iconAlipay2'", ImageView.class);
        target.iconPromptpay = Utils.findRequiredViewAsType(source, R.id.icon_promptpay, "field 'iconPromptpay'", ImageView.class);
        target.iconAirpay = Utils.findRequiredViewAsType(source, R.id.icon_airpay, "field 'iconAirpay'", ImageView.class);
        target.iconLinepay = Utils.findRequiredViewAsType(source, R.id.icon_linepay, "field 'iconLinepay'", ImageView.class);
        target.iconTruemoney = Utils.findRequiredViewAsType(source, R.id.icon_truemoney, "field 'iconTruemoney'", ImageView.class);
        target.logoAP = Utils.findRequiredViewAsType(source, R.id.iv_logo_ap, "field 'logoAP'", ImageView.class);
        target.mViewCollectionAP = Utils.findRequiredView(source, R.id.view_collection_ap, "field 'mViewCollectionAP'");
        // Only these three button views are kept in fields, because their listeners are the ones
        // unbind must remove. The listeners capture the target parameter, not the field.
        view = Utils.findRequiredView(source, R.id.btn_collection_cn, "method 'onClick'");
        view7f080047 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_collection_th, "method 'onClick'");
        view7f080048 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_collection_ap, "method 'onClick'");
        view7f080046 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the target's fields be cleared after this.target is set to null. A
        // second call throws at the null check.
        CollectionBtn target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // initView reads these fields, so it must not run on the CollectionBtn after unbind.
        target.mViewCollectionCN = null;
        target.mViewCollectionTH = null;
        target.iconWechat = null;
        target.iconAlipay = null;
        target.iconAlipay2 = null;
        target.iconPromptpay = null;
        target.iconAirpay = null;
        target.iconLinepay = null;
        target.iconTruemoney = null;
        target.logoAP = null;
        target.mViewCollectionAP = null;
        view7f080047.setOnClickListener(null);
        view7f080047 = null;
        view7f080048.setOnClickListener(null);
        view7f080048 = null;
        view7f080046.setOnClickListener(null);
        view7f080046 = null;
    }
}

/*
 * Binds LinkPayActivity's views in the ButterKnife style. The constructor looks up four plain
 * views into the activity's fields and gives seven buttons a debouncing click listener. Every
 * listener forwards to the activity's single onClick. The buttons are also kept in this object's
 * own fields, so unbind can detach each listener and drop every reference once; after that the
 * binding can't be used again.
 */
package com.gardazo.ksherpospay.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ksher.ksherboss.pro.R;

public class LinkPayActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses that to detect a second call.
   */
  private LinkPayActivity target;

  /**
   * Each button view is held here only so unbind can clear its listener, because the activity has
   * no field for it.
   */
  private View btnClose;

  private View btnLinkpayOrder;

  private View btnLinkpay;

  private View btnMyShopLinkpay;

  private View btnQuestion;

  private View btnLinkpayOrderOffline;

  private View btnLinkpayOffline;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public LinkPayActivity_ViewBinding(LinkPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LinkPayActivity_ViewBinding(final LinkPayActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is not found under source, and the quoted text names the
    // field or method in that error.
    target.viewTips = Utils.findRequiredView(source, R.id.view_tips, "field 'viewTips'");
    target.viewQuestion = Utils.findRequiredView(source, R.id.view_question, "field 'viewQuestion'");
    target.viewOffline = Utils.findRequiredView(source, R.id.view_offline, "field 'viewOffline'");
    target.viewOnline = Utils.findRequiredView(source, R.id.view_online, "field 'viewOnline'");
    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    btnClose = view;
    // Every button forwards the clicked view to target.onClick, so the activity tells the buttons
    // apart by id. The debouncing listener drops a repeat click that arrives before the previous
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_linkpay_order, "method 'onClick'");
    btnLinkpayOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_linkpay, "method 'onClick'");
    btnLinkpay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_my_shop_linkpay, "method 'onClick'");
    btnMyShopLinkpay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_question, "method 'onClick'");
    btnQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_linkpay_order_offline, "method 'onClick'");
    btnLinkpayOrderOffline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_linkpay_offline, "method 'onClick'");
    btnLinkpayOffline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LinkPayActivity target = this.target;
    // A second unbind fails here instead of dereferencing the button fields that were already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewTips = null;
    target.viewQuestion = null;
    target.viewOffline = null;
    target.viewOnline = null;

    // Clearing the listeners releases the anonymous listeners that capture the activity, as well
    // as this object's own references.
    btnClose.setOnClickListener(null);
    btnClose = null;
    btnLinkpayOrder.setOnClickListener(null);
    btnLinkpayOrder = null;
    btnLinkpay.setOnClickListener(null);
    btnLinkpay = null;
    btnMyShopLinkpay.setOnClickListener(null);
    btnMyShopLinkpay = null;
    btnQuestion.setOnClickListener(null);
    btnQuestion = null;
    btnLinkpayOrderOffline.setOnClickListener(null);
    btnLinkpayOrderOffline = null;
    btnLinkpayOffline.setOnClickListener(null);
    btnLinkpayOffline = null;
  }
}

/*
 * Popup menu with summary and report entries, shown as a drop-down below an anchor view.
 * showPopupWindow toggles it: when open it closes, otherwise it opens with a horizontal offset
 * built from dimension resources. A click on either entry closes the popup first and then calls
 * the matching Callback method, if a callback is set.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gardazo.ksherpospay.utils.Util;
import com.ksher.ksherboss.pro.R;

public class PrintMenu extends PopupWindow {

    private Context mContext;
    private Callback mCallback;

    private View mNavMenuView;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dismissing comes before the callback, so the popup closes even when no callback is
            // set or the id matches no case.
            dismiss();
            if (mCallback != null) {
                switch (view.getId()) {
                    case R.id.btn_summary:
                        mCallback.onSummary();
                        break;
                    case R.id.btn_report:
                        mCallback.onReport();
                        break;
                }
            }
        }
    };

    public PrintMenu(Context context) {
        super(context);
        mContext = context;
        mNavMenuView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_print, null);
        mNavMenuView.findViewById(R.id.btn_summary).setOnClickListener(onClickListener);
        mNavMenuView.findViewById(R.id.btn_report).setOnClickListener(onClickListener);
        this.setContentView(mNavMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a touch outside the popup close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.NavMenuAnimation);
    }

    public void showPopupWindow(View view) {
        if (!this.isShowing()) {
            // Offset is navbar height minus menu width minus 13dp in pixels: for a 160px menu, a
            // 56px bar and 26px for 13dp, it is -160 + 56 - 26 = -130, moving the popup left of
            // the anchor.
            int POPUPWINDOW_POS = (int) (-mContext.getResources().getDimension(R.dimen.navbar_menu_width) + mContext.getResources().getDimension(R.dimen.navbar_height) - Util.dp2px(mContext, 13.0F));
            this.showAsDropDown(view, POPUPWINDOW_POS, 0);
        } else {
            this.dismiss();
        }
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onSummary();

        void onReport();
    }
}

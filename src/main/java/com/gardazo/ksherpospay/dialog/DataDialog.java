/*
 * Builds a centered dialog from an inflated layout. The Builder collects a context, a content
 * view, a pixel width and height (given directly, converted from dp, or read from a dimension
 * resource), an optional theme and the outside-touch flag. build() copies these into a DataDialog,
 * and onCreate then sets the view and writes the size and center gravity into the window
 * attributes. view(...) must be called before initDataPicker, because that method looks its picker
 * up inside the inflated view.
 */
package com.gardazo.ksherpospay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.gardazo.ksherpospay.utils.DensityUtils;

import java.util.Calendar;

public class DataDialog extends android.app.Dialog{
    private Context context;//上下文
    private View view;
    private int width;
    private int height;
    private boolean cancelTouchout;

    private DataDialog(Builder builder) {
        super(builder.context);
        context = builder.context;
        width = builder.width;
        height = builder.height;
        cancelTouchout = builder.cancelTouchout;
        view = builder.view;
    }

    /**
     * Same as the other constructor, but it also passes the theme resource chosen through style().
     */
    private DataDialog(Builder builder, int style) {
        super(builder.context,style);
        context = builder.context;
        width = builder.width;
        height = builder.height;
        cancelTouchout = builder.cancelTouchout;
        view = builder.view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // view is whatever Builder.view inflated; it stays null if view(...) was never called on
        // the builder.
        setContentView(view);
        setCanceledOnTouchOutside(cancelTouchout);//设置点击外部是否可取消
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;//设置出现在屏幕中间
        // width and height stay 0 unless a size setter ran on the builder, and the value is
        // written into the window as given.
        lp.width = width;//设置宽
        lp.height = height;//设置高
        window.setAttributes(lp);
    }

    public static final class Builder{
        private Context context;
        /**
         * -1 marks that no theme was given, so build() picks the constructor without a style.
         */
        private int resStyle = -1;
        private int width;
        private int height;
        private boolean cancelTouchout;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int resView){
            // Inflated with no parent, so the root's own layout_width and layout_height are not
            // applied; the window size comes from this builder's width and height instead.
            view = LayoutInflater.from(context).inflate(resView,null);
            return this;
        }

        public Builder heightpx(int val){
            height = val;
            return this;
        }

        public Builder widthpx(int val){
            width = val;
            return this;
        }

        public Builder heightdp(int val){
            height = DensityUtils.dp2px(context,val);
            return this;
        }

        public Builder widthdp(int val){
            width = DensityUtils.dp2px(context,val);
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            // getDimensionPixelOffset converts the dimension to pixels and drops the fraction, for
            // example 10.7px becomes 10.
            height = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            width = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder style(int val){
            resStyle = val;
            return this;
        }

        public Builder cancelTouchout(boolean val){
            cancelTouchout = val;
            return this;
        }

        public Builder initDataPicker(int pickerID,DatePicker.OnDateChangedListener changedListener){
            // Starts the picker on the current date in the device's default time zone.
            // Calendar.MONTH is zero-based, as DatePicker.init expects, so 5 March passes month 2.
            Calendar currentDate = Calendar.getInstance();
            int year = currentDate.get(Calendar.YEAR);
            int month = currentDate.get(Calendar.MONTH);
            int day = currentDate.get(Calendar.DAY_OF_MONTH);
            DatePicker picker = view.findViewById(pickerID);
            picker.init(year,month,day,changedListener);
            // The upper limit is now, so today stays selectable but later days cannot be picked.
            picker.setMaxDate(System.currentTimeMillis());
            return this;
        }

        public DataDialog build(){
            if (resStyle != -1){
                return new DataDialog(this,resStyle);
            }else {
                return new DataDialog(this);
            }
        }
    }
}

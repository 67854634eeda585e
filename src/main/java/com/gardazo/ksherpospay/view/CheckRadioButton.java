/*
 * Radio button whose toggle works in one of two modes. In radio mode a click can only check it.
 * When crbRadio or setRadioType gives false, it acts like a checkbox that flips on each click.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ksher.ksherboss.pro.R;

/**
 * 可以自动设置选中反选的RadioButton
 */

public class CheckRadioButton extends AppCompatRadioButton {

    /**
     * Stays in radio mode when the crbRadio attribute is absent.
     */
    private boolean isRadio = true;

    public CheckRadioButton(Context context) {
        this(context, null);
    }

    public CheckRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public CheckRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckRadioButton);
        if (array.hasValue(R.styleable.CheckRadioButton_crbRadio))
            isRadio = array.getBoolean(R.styleable.CheckRadioButton_crbRadio, true);
        array.recycle();
    }

    /**
     * 设置按钮逻辑 true 单选 false 多选
     */
    public void setRadioType(boolean isRadio) {
        this.isRadio = isRadio;
    }

    @Override
    public void toggle() {
        // 此处的重写可以达到多选的效果
        if (!isRadio) {
            setChecked(!isChecked());
        } else {
            // In radio mode a checked button stays checked when clicked, so unchecking it has to
            // come from a direct setChecked call.
            if(isRadio&&!isChecked())
                setChecked(!isChecked());
        }
    }
}

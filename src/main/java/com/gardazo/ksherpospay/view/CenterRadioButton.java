/*
 * Radio button that redraws its left compound drawable at a horizontal offset after the normal
 * draw, so that the icon alone, or the icon together with the text, sits centred.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.gardazo.ksherpospay.utils.Util;

/**
 * 居中的RadioButton
 */
public class CenterRadioButton extends AppCompatRadioButton {

    private int invalidateCount = 0;

    public CenterRadioButton(Context context) {
        super(context);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final String TAG = "CenterRadioButton";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 重绘图标的位置，达到居中的效果
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            // Example with width 200 and icon width 40: with no text the offset is (200-40)/2 =
            // 80. With text 60 px wide it is (200-40-60)/2 = 50, then moved left by 20 dp.
            int offset = 0;
            String text = getText().toString();
            if (TextUtils.isEmpty(text)) {
                offset = (getWidth() - drawable.getIntrinsicWidth()) / 2;
            } else {
                offset = ((int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(text))) / 2
                        - Util.dp2px(getContext(), 20);
            }
            drawable.setBounds(offset, 0, offset + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 这段代码保证在重绘时不出现坐标偏移
            if (invalidateCount++ <= 2) {
                drawable.invalidateSelf();
            }
        }
    }
}

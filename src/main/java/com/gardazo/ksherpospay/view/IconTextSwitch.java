/*
 * Two-label switch with an icon: the user picks the left or right text. The whole control can also
 * be disabled, which swaps the icon and greys both labels. The constructor inflates the layout,
 * reads the its* attributes and calls updateView. updateView refreshes the icon, texts and
 * clickability, then calls updateState, which alone restyles the labels from mEnable and
 * mCheckItem. Clicks and setCheckItem change only the selection and call updateState, while
 * setEnable goes through updateView.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ksher.ksherboss.pro.R;

/**
 * @des 图标文字切换开关
 */
public class IconTextSwitch extends FrameLayout implements View.OnClickListener {

    /**
     * Text colour for both labels while disabled; neither label gets a background then.
     */
    private static final int COLOR_DISABLE = 0xffb7b5b6;

    private RelativeLayout mContainer;
    private ImageView mIcon;
    private LinearLayout mViewSwitch;
    private TextView mTvLeft, mTvRight;
    private Drawable mIconEnable, mIconDisable;
    private String mTextLeft, mTextRight;
    private boolean mEnable;
    /**
     * Starts on Left until a click or setCheckItem changes it. The choice is kept while the switch
     * is disabled.
     */
    private CheckItem mCheckItem = CheckItem.Left;

    public IconTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_icon_text_switch, this,
                false);
        mIcon = mContainer.findViewById(R.id.iv_icon);
        mViewSwitch = mContainer.findViewById(R.id.view_switch);
        mTvLeft = mContainer.findViewById(R.id.tv_left);
        mTvRight = mContainer.findViewById(R.id.tv_right);
        addView(mContainer);

        // 获取属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconTextSwitch);
        // Attributes that are not given leave the icons and texts null, so updateView shows no
        // icon or text for them. itsEnable defaults to true.
        if (array.hasValue(R.styleable.IconTextSwitch_itsIconEnable))
            mIconEnable = array.getDrawable(R.styleable.IconTextSwitch_itsIconEnable);
        if (array.hasValue(R.styleable.IconTextSwitch_itsIconDisable))
            mIconDisable = array.getDrawable(R.styleable.IconTextSwitch_itsIconDisable);
        if (array.hasValue(R.styleable.IconTextSwitch_itsTextLeft))
            mTextLeft = array.getString(R.styleable.IconTextSwitch_itsTextLeft);
        if (array.hasValue(R.styleable.IconTextSwitch_itsTextRight))
            mTextRight = array.getString(R.styleable.IconTextSwitch_itsTextRight);
        mEnable = array.getBoolean(R.styleable.IconTextSwitch_itsEnable, true);
        array.recycle();

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        updateView();
    }

    private void updateView() {
        mViewSwitch.setEnabled(mEnable);
        mIcon.setImageDrawable(mEnable ? mIconEnable : mIconDisable);
        mTvLeft.setText(mTextLeft);
        mTvRight.setText(mTextRight);
        // Non-clickable labels do not deliver taps to onClick, which keeps the selection fixed
        // while the switch is disabled.
        mTvLeft.setClickable(mEnable);
        mTvRight.setClickable(mEnable);
        updateState();
    }

    private void updateState() {
        if (mEnable) {
            int colorPrimary = getResources().getColor(R.color.common_color_1);
            // The selected side gets white text on bg_switch_text. The other side gets
            // common_color_1 text, and resource 0 removes any background from it.
            mTvLeft.setTextColor(mCheckItem == CheckItem.Left ? Color.WHITE : colorPrimary);
            mTvRight.setTextColor(mCheckItem == CheckItem.Right ? Color.WHITE : colorPrimary);
            mTvLeft.setBackgroundResource(mCheckItem == CheckItem.Left ? R.drawable.bg_switch_text : 0);
            mTvRight.setBackgroundResource(mCheckItem == CheckItem.Right ? R.drawable.bg_switch_text : 0);
        } else {
            mTvLeft.setTextColor(COLOR_DISABLE);
            mTvRight.setTextColor(COLOR_DISABLE);
            mTvLeft.setBackgroundResource(0);
            mTvRight.setBackgroundResource(0);
        }
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves the selection unchanged but still restyles the
        // labels.
        switch (v.getId()) {
            case R.id.tv_left:
                mCheckItem = CheckItem.Left;
                break;
            case R.id.tv_right:
                mCheckItem = CheckItem.Right;
                break;
        }
        updateState();
    }

    /**
     * 设置选中的item
     */
    public void setCheckItem(CheckItem item) {
        // Passing null leaves neither label highlighted, since both comparisons in updateState
        // fail.
        mCheckItem = item;
        updateState();
    }

    /**
     * 获得选中条目
     */
    public CheckItem getCheckItem() {
        return mCheckItem;
    }

    /**
     * 是否是可用状态
     */
    public void setEnable(boolean enable) {
        // Goes through updateView rather than updateState, because the icon and the labels'
        // clickability also depend on mEnable.
        mEnable = enable;
        updateView();
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * 可选的条目
     */
    public enum CheckItem {Left, Right}
}

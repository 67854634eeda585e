/*
 * Title bar that inflates a header layout and keeps references to its two left icons, its left,
 * center and right titles and its right icon. XML attributes set only the center title and a back
 * button. The host configures the other parts through the getters.
 */
package com.gardazo.ksherpospay.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ksher.ksherboss.pro.R;

public class ViewHeader extends FrameLayout {
    /**
     * Root of the inflated layout; setBackgroundColor and getViewHeader act on it.
     */
    private RelativeLayout mViewHeader;
    /**
     * Serves as the back icon when vhShowBack is true; otherwise its look comes from the layout
     * alone.
     */
    private ImageView mLeftIcon;
    private ImageView mLeftIcon2;
    private TextView mLeftTitle;
    private TextView mCenterTitle;
    private ImageView mRightIcon;
    private TextView mRightTitle;


    public ViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated against this FrameLayout without attaching, so its root params resolve here,
        // then added as its child.
        mViewHeader = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_header, this, false);
        mLeftIcon = (ImageView) mViewHeader.findViewById(R.id.headerLeftIcon);
        mLeftIcon2 = (ImageView) mViewHeader.findViewById(R.id.headerLeftIcon2);
        mLeftTitle = (TextView) mViewHeader.findViewById(R.id.headerLeftTitle);
        mCenterTitle = (TextView) mViewHeader.findViewById(R.id.headerCenterTitle);
        mRightIcon = (ImageView) mViewHeader.findViewById(R.id.headerRightIcon);
        mRightTitle = (TextView) mViewHeader.findViewById(R.id.headerRightTitle);
        addView(mViewHeader);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewHeader);
        // Setting the center title text makes the title visible.
        if (array.hasValue(R.styleable.ViewHeader_vhCenterTitle)) {
            mCenterTitle.setVisibility(VISIBLE);
            mCenterTitle.setText(array.getString(R.styleable.ViewHeader_vhCenterTitle));
        }

        // vhShowBack shows a back icon that finishes the host; the context must be an
        // Activity or the cast fails on click.
        if (array.hasValue(R.styleable.ViewHeader_vhShowBack) && array.getBoolean(R.styleable.ViewHeader_vhShowBack, false)) {
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)getContext()).finish();
                }
            });
        }
        array.recycle();
    }

    /**
     * The getters hand out the inner views themselves, so text, images, visibility and listeners
     * set by a caller apply directly to the header.
     */
    public TextView getRightTitle() {
        return mRightTitle;
    }

    public ImageView getRightIcon() {
        return mRightIcon;
    }

    public TextView getCenterTitle() {
        return mCenterTitle;
    }

    public TextView getLeftTitle() {
        return mLeftTitle;
    }

    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    public ImageView getLeftIcon2() {
        return mLeftIcon2;
    }

    public RelativeLayout getViewHeader() {
        return mViewHeader;
    }

    /**
     * Colours the inner header layout rather than this FrameLayout, and does not call the
     * FrameLayout's own method.
     */
    @Override
    public void setBackgroundColor(int color) {
        mViewHeader.setBackgroundColor(color);
    }
}

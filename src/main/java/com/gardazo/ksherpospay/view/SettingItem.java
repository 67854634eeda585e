package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ksher.ksherboss.pro.R;

/**
 * Settings row whose title, subtitle and arrow visibility come from XML attributes.
 */
public class SettingItem extends RelativeLayout {
    private View container;
    private TextView title;
    private TextView subTitle;
    private ImageView arrow;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, this, false);
        // The title id is taken from another package's R class, so this only finds the view if
        // that id matches the one in item_setting.
        title = container.findViewById(api.qcloud.R.id.title);
        subTitle = container.findViewById(R.id.subtitle);
        arrow = container.findViewById(R.id.arrow);
        // Styleable indexes are raw numbers: 2 is title, 1 subtitle, 0 arrow shown, defaulting to
        // visible.
        TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        title.setText(typedValue.getString(2));
        subTitle.setText(typedValue.getString(1));
        arrow.setVisibility(typedValue.getBoolean(0, true) ? View.VISIBLE : View.GONE);
        typedValue.recycle();
        addView(container);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    public ImageView getArrow() {
        return arrow;
    }
}

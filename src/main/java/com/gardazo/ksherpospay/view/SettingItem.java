/*
 * Settings row that inflates a fixed layout and fills its title, subtitle and arrow from the
 * siTitle, siSubtitle and siArrow XML attributes. The getters return the three child views, so
 * callers can change text or visibility later.
 */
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

public class SettingItem extends RelativeLayout {
    private View container;
    private TextView title;
    private TextView subTitle;
    private ImageView arrow;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated unattached, then added only after its children are filled.
        container = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, this, false);
        title = container.findViewById(R.id.title);
        subTitle = container.findViewById(R.id.subtitle);
        arrow = container.findViewById(R.id.arrow);
        // The arrow is shown unless siArrow is set false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // A missing title or subtitle attribute gives null, which TextView shows as empty text.
        title.setText(typedArray.getString(R.styleable.SettingItem_siTitle));
        subTitle.setText(typedArray.getString(R.styleable.SettingItem_siSubtitle));
        arrow.setVisibility(typedArray.getBoolean(R.styleable.SettingItem_siArrow, true) ? View.VISIBLE : View.GONE);
        // Recycled once all values are read, as TypedArray requires.
        typedArray.recycle();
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

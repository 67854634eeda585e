package com.gardazo.ksherpospay.japan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the digits typed on the number pad.
 */
public class NumberTextView extends TextView {

    /**
     * Only the layout-inflation constructor exists, so the view is created from XML.
     */
    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.gardazo.ksherpospay.tools.scan;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * Scanner overlay: a square frame in the app's accent colour, without the laser line.
 */
public class FinderView extends ViewFinderView {

    public FinderView(Context context) {
        super(context);
        setSquareViewFinder(true);
        setLaserEnabled(false);
        // ARGB value; the leading ff makes it fully opaque.
        setBorderColor(0xfff76270);
    }
}

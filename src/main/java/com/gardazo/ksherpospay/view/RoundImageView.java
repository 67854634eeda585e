/*
 * Image view that clips its drawing to a rectangle whose corners are rounded by 12-pixel quadratic
 * curves. onLayout stores the current size, and onDraw builds the clip path from that size before
 * the image is drawn.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }


    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Below API 18, clipPath is not available with hardware acceleration, so the view draws in
        // software there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Kept from the last layout; both are zero until the first layout pass.
     */
    float width, height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clip to a rectangle with 12px rounded corners
        if (width > 12.0F && height > 12.0F) {
            // If either side is 12px or less, the clip is skipped and the image is drawn with
            // square corners.
            Path path = new Path();
            // Each side runs straight between points 12px in from the corners, and each quadTo
            // uses the corner itself as its control point.
            path.moveTo(12.0F, 0);
            path.lineTo(width - 12.0F, 0);
            path.quadTo(width, 0, width, 12.0F);
            path.lineTo(width, height - 12.0F);
            path.quadTo(width, height, width - 12.0F, height);
            path.lineTo(12.0F, height);
            path.quadTo(0, height, 0, height - 12.0F);
            path.lineTo(0, 12.0F);
            path.quadTo(0, 0, 12.0F, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }


}

/*
 * Image view that draws its content clipped to a circle centred in the view, with a radius of half
 * its shorter side, using anti-aliasing and bitmap filtering while drawing.
 */
package com.tallavo.tallavo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    private Paint paint = null;
    private PaintFlagsDrawFilter drawFilter = null;
    private Path clipPath = null;

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // The filter clears no flags (0) and adds anti-aliasing and bitmap filtering to whatever
        // super.onDraw paints.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A transparent background leaves the corners outside the circle showing whatever lies
        // behind the view.
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Built lazily on the first draw and cached. Example: a 200x100 view gives centre (100,
        // 50) and radius min(100, 50) = 50. Because the path is cached, it keeps the first-draw
        // size.
        if (clipPath == null) {
            clipPath = new Path();
            clipPath.addCircle(width / 2.0f, height / 2.0f, Math.min(width / 2.0f, height/2.0f),
                    Path.Direction.CCW);
            clipPath.close();
        }

        // save and restoreToCount confine the clip and the draw filter to this view's own
        // super.onDraw.
        int state = canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.onDraw(canvas);
        canvas.restoreToCount(state);
    }
}

/*
 * Outlines one rectangular cell in yellow on top of whatever image the view holds. setWinRect
 * turns a corner and a size into the rectangle and invalidates, and onDraw paints the image first
 * and then the stroke over it.
 */
package com.ralnevex.casinoslotclassic2015.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A full-screen overlay that outlines one winning cell.
 */
public class WinLineImageView extends ImageView {
    private final Paint paint = new Paint();
    private final Rect winRect = new Rect();

    public WinLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6.0F);
        paint.setColor(Color.YELLOW);
    }

    public void setWinRect(int x, int y, int width, int height) {
        // Rect takes right and bottom edges rather than a size, so x 10 with width 50 spans 10 to
        // 60.
        winRect.set(x, y, x + width, y + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(winRect, paint);
    }
}

/*
 * Draws one straight pay line across the whole view. setLine stores the two end points and picks a
 * colour by line type, then invalidates so that onDraw paints the line with the shared 8-pixel
 * anti-aliased paint.
 */
package com.ralnevex.casinoslotclassic2015.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full-screen overlay that draws one pay line, in the colour of its line type (1 to 5).
 */
public class DrawView extends View {
    private static final int[] LINE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startX, startY, endX, endY;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8.0F);
    }

    public void setLine(int startX, int startY, int endX, int endY, int lineType) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        // The line type counts from 1, so type 1 takes index 0 (red) and type 5 takes index 4
        // (magenta), while the modulo sends type 6 back to red.
        paint.setColor(LINE_COLORS[(lineType - 1) % LINE_COLORS.length]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}

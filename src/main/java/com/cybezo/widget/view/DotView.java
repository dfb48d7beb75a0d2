/*
 * Draws a filled circle at the view's center, with content centered over it in white.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round red badge with a short text in it, such as an unread count. Its size comes from the
 * layout; the caller redraws it after setContent.
 */
public class DotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        paint.setColor(0xFFF5515F);
        // The radius is the smaller half side, so the circle fits a non-square view.
        canvas.drawCircle(x, y, Math.min(x, y), paint);
        paint.setColor(Color.WHITE);
        // ascent is negative, so subtracting half of descent plus ascent centers the text
        // vertically: ascent -10 and descent 3 put the baseline 3.5 px below the center.
        canvas.drawText(content, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

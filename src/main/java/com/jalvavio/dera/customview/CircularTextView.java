/*
 * Paints an outer circle in the stroke color and an inner one, smaller by the stroke width, in the
 * solid color, then the text over them.
 */
package com.jalvavio.dera.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView drawn inside a filled circle with an outline.
 */
public class CircularTextView extends AppCompatTextView {

    /**
     * In pixels; at 0 the inner circle hides the outer ring.
     */
    private float mStrokeWidth;
    private int mStrokeColor = Color.BLACK;
    private int mSolidColor = Color.WHITE;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The smaller side decides the radius: a 100 by 60 view gets 30, centred at 50, 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(mStrokeColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(mSolidColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mStrokeWidth, paint);
        super.onDraw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels: 2 dp at density 3 gives 6 px.
        mStrokeWidth = dp * getContext().getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(String color) {
        mStrokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setSolidColor(String color) {
        mSolidColor = Color.parseColor(color);
        invalidate();
    }
}

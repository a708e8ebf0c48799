// Small stand-in for the PinLockView library (com.andrognito.pinlockview),
// written for this app because no registry here serves it.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of circles, one per PIN digit; entered digits are drawn filled. */
public class IndicatorDots extends View {
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Here attrs go only to View and no custom attribute is read, so the pin length starts at
        // 4 and the dot sizes and colours are fixed; the library's IndicatorDots reads its dot
        // size, spacing, backgrounds and pin length from them.
        density = context.getResources().getDisplayMetrics().density;
        filledPaint.setColor(Color.DKGRAY);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.GRAY);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * density);
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        filled = Math.min(filled, pinLength);
        requestLayout();
        invalidate();
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Shows {@code count} dots as filled. */
    public void updateDot(int count) {
        filled = Math.max(0, Math.min(count, pinLength));
        invalidate();
    }

    public int getFilledCount() {
        return filled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (24 * density); // 16dp dot plus 8dp gap
        int w = pinLength * cell + getPaddingLeft() + getPaddingRight();
        int h = cell + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = 24 * density, r = 7 * density;
        float x = (getWidth() - pinLength * cell) / 2f + cell / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pinLength; i++, x += cell) {
            canvas.drawCircle(x, y, r, i < filled ? filledPaint : emptyPaint);
        }
    }
}

package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Lays its children out in equal slices along one axis, measuring each child exactly to its slice.
 */
public class WeightLayout extends ViewGroup {
    private boolean borderFeatureHorizontal = false;
    private Paint paintBorder = new Paint();
    /**
     * 0 means horizontal and 1 means vertical. onLayout treats any value other than HORIZONTAL as
     * vertical.
     */
    private int mode = 0;
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;

    public WeightLayout(Context context) {
        this(context, null);
    }

    public WeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, ViewGroup skips onDraw and the borders would never appear.
        setWillNotDraw(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightLayout);
        // first attribute of the WeightLayout styleable
        if (ta.hasValue(0)) {
            mode = ta.getInt(0, HORIZONTAL);
        }
        ta.recycle();
        paintBorder.setColor(ContextCompat.getColor(context, R.color.border_color));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(2);
    }

    public void setBorderHorizontal(boolean borderHorizontal) {
        this.borderFeatureHorizontal = borderHorizontal;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Worked example: a width of 300 with 3 children in horizontal mode gives slices of 100
        // each.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();

        float sliceWidth = width, sliceHeight = height;
        if (getChildCount() > 0) {
            if (mode == HORIZONTAL) sliceWidth = width * 1f / getChildCount();
            else sliceHeight = height * 1f / getChildCount();

            int lastH = getPaddingTop(), lastW = getPaddingLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int widthSpec = MeasureSpec.makeMeasureSpec((int) sliceWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec((int) sliceHeight, MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
                // Offsets are ints, and the compound += truncates the float slice. With a width of
                // 100, 3 children and no padding, lefts fall at 0, 33 and 66, so the last child ends
                // at 99.
                child.layout(lastW, lastH, (int) (lastW + sliceWidth), (int) (lastH + sliceHeight));
                if (mode == HORIZONTAL) lastW += sliceWidth;
                else lastH += sliceHeight;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a top line plus one divider between each pair of children. Three children give
        // dividers at width/3 and 2·width/3 of the width inside the padding. The dividers assume
        // equal horizontal slices.
        if (borderFeatureHorizontal && getChildCount() > 0) {
            canvas.drawLine(0, 0, getWidth(), 0, paintBorder);
            float sliceWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) * 1f / getChildCount();
            float lastW = getPaddingLeft() + sliceWidth;
            for (int i = 0; i < getChildCount() - 1; i++) {
                canvas.drawLine(lastW, 0, lastW, getHeight(), paintBorder);
                lastW += sliceWidth;
            }
        }
    }

}

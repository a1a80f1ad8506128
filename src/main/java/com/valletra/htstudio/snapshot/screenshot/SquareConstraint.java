/*
 * Keeps a frame layout square by measuring its height under the same constraints as its width.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareConstraint extends FrameLayout {


    public SquareConstraint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareConstraint(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so an exact width of 300 also gives a
        // height of 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

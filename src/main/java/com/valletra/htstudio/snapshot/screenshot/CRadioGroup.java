/*
 * A RadioGroup that lays its children out in one row of equal-width cells across the padded area.
 * Each child is forced to the full inner height, and the superclass layout is not used.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

public class CRadioGroup extends RadioGroup {
    public CRadioGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = (r - l) - (this.getPaddingLeft() + this.getPaddingRight());
        int height = (b - t) - (this.getPaddingTop() + this.getPaddingBottom());
        // With no children this is a float division by zero, but the guard below keeps the result
        // from being used.
        float childWidth = (float) width / this.getChildCount();

        if (this.getChildCount() > 0) {
            int totalW = 0;
            for (int i = 0; i < this.getChildCount(); i ++) {
                final View child = getChildAt(i);
                // Children are measured again at the exact cell size, so the sizes from the normal
                // measure pass are overridden.
                child.measure(MeasureSpec.makeMeasureSpec((int) childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                // Example: a width of 300 with 3 children gives 100 px each, at x 0, 100 and 200
                // after the left padding.
                child.layout(getPaddingLeft() + totalW, getPaddingTop(), (int) (getPaddingLeft() + totalW + childWidth), getPaddingTop() + height);
                // totalW is an int, so this addition truncates. For example, an inner width of 301
                // with 3 children gives cells of 100.33, offsets of 0, 100 and 200, and a last
                // right edge of 300, leaving one pixel unused.
                totalW += childWidth;
            }
        }
    }
}

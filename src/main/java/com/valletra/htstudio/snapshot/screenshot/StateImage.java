/*
 * Image view that shows one drawable when it is not selected and another when it is, with both
 * read from XML attributes. It also pads its image in proportion to its size.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class StateImage extends AppCompatImageView {
    /**
     * A value of -1 means the attribute was not given, and setSelected then keeps whatever image
     * is already shown.
     */
    private int icNormal = -1;
    private int icSelected = -1;

    public StateImage(Context context, AttributeSet set) {
        super(context, set);
        TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.StateImage);
        // first and second attributes of the StateImage styleable
        if (typedArray.hasValue(0))
            icNormal = typedArray.getResourceId(0, -1);
        if (typedArray.hasValue(1))
            icSelected = typedArray.getResourceId(1, -1);
        typedArray.recycle();
        // Shows the normal icon from the start, because the unselected branch of setSelected sets
        // the image.
        this.setSelected(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each side gets a quarter of the width, so the image fits the middle half. A tagged view
        // also gets top padding: with w=200 and h=120 the padding is 50, 20, 50, 0.
        setPadding(w / 4, 0, w / 4, 0);
        if (getTag() != null) {
            setPadding(w / 4, h / 6, w / 4, 0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            if (icSelected != -1) {
                setImageResource(icSelected);
            }
        } else {
            if (icNormal != -1) {
                setImageResource(icNormal);
            }
        }
    }
}

/*
 * Floating overlay icon that the user drags around its window and taps to ask for a screenshot. It
 * must be added through the given WindowManager with WindowManager.LayoutParams, because each drag
 * step writes new x and y into those params and calls updateViewLayout. A press that ends within
 * 15 px and 200 ms of where it began calls TakeScreenShotListener.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class ImgMoveImage extends AppCompatImageView {
    private int DOWN_RAW_X, DOWN_RAW_Y;
    private int xparamOrigin;
    private int yparamOrigin;
    private long pressStartTime;
    private TakeScreenShotListener listener;
    /**
     * Display size read once in the constructor; it sets the drag bounds.
     */
    private final int widthScreen;
    private final int heightScreen;
    private WindowManager windowManager;

    public ImgMoveImage(Context context, @NonNull WindowManager windowManager, @NonNull TakeScreenShotListener listener) {
        super(context, null);
        this.listener = listener;
        this.windowManager = windowManager;
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        widthScreen = point.x;
        heightScreen = point.y;
    }

    /**
     * The cast holds only once the view has been added to a window with
     * WindowManager.LayoutParams.
     */
    public WindowManager.LayoutParams getParams() {
        return (WindowManager.LayoutParams) getLayoutParams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Saves the window position and raw finger position at touch-down; each move is applied as
        // an offset from these, not added to the previous step.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartTime = System.currentTimeMillis();
            xparamOrigin = this.getParams().x;
            yparamOrigin = this.getParams().y;
            DOWN_RAW_X = (int) event.getRawX();
            DOWN_RAW_Y = (int) event.getRawY();

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // a short press without much movement counts as a tap
            long pressDuration = System.currentTimeMillis() - pressStartTime;
            if (Math.abs(event.getRawX() - DOWN_RAW_X) < 15 && Math.abs(event.getRawY() - DOWN_RAW_Y) < 15 &&
                    pressDuration < 200) {
                listener.onTakeScreenShotAction();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dxValue = (int) event.getRawX() - DOWN_RAW_X;
            int dyValue = (int) event.getRawY() - DOWN_RAW_Y;
            int xparam = xparamOrigin + dxValue;
            int yparam = yparamOrigin + dyValue;
            // Bounds are symmetric around 0: with a 1080 px wide screen, x stays within plus or
            // minus 490. A step past either axis is dropped and returns false, so the icon stays
            // at its last accepted spot.
            if (xparam <= widthScreen / 2 - 50 && xparam >= -(widthScreen / 2 - 50)) {
                if (yparam <= heightScreen / 2 - 50 && yparam >= -(heightScreen / 2 - 50)) {
                    this.getParams().x = xparamOrigin + dxValue;
                    this.getParams().y = yparamOrigin + dyValue;
                    windowManager.updateViewLayout(this, this.getLayoutParams());
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }

        }
        // Returning true for ACTION_DOWN keeps later move and up events coming to this view.
        return true;
    }

    public interface TakeScreenShotListener {
        void onTakeScreenShotAction();
    }

}

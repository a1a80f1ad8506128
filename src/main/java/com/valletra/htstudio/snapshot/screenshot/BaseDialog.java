/*
 * A base for dialogs built from a subclass-supplied layout. onCreate sets that layout, gives the
 * window a transparent background at full width and content height, takes the outside-touch
 * setting from the subclass and installs a key filter. It then calls onCreateDialog last, so
 * subclasses can look up their views.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public abstract boolean cancleOnTouch();

    public abstract int getLayoutId();

    public abstract boolean dismissOnBack();

    public abstract void onCreateDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(cancleOnTouch());
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every key event passes through here, not only Back. When dismissOnBack is false,
                // returning true consumes all keys. When it is true, keys go on to default
                // handling.
                return !dismissOnBack();
            }
        });
        // Runs after setContentView, so findViewById works inside subclasses.
        onCreateDialog();
    }


}

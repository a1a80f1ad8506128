/*
 * A confirmation dialog that shows a title and detail text and reports the user's choice through
 * an OnActionClick callback. The constructor only stores the strings, the flag and the callback.
 * onCreate inflates the layout, fills the two text views and wires the OK and cancel buttons, so
 * the text appears once the dialog is first created.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class ActionDialog extends Dialog {

    String titleText;
    /**
     * When true, OK dismisses the dialog before the callback runs. When false, the dialog stays
     * open and the caller must dismiss it.
     */
    private boolean dismissOnOK = false;
    TextView title;
    String detail;
    TextView msg;
    AppCompatImageView icon;

    private OnActionClick click;
    public ActionDialog(@NonNull Context context, String t, String msg, boolean dismissOnOK, @NonNull OnActionClick click) {
        super(context);
        titleText = t;
        this.dismissOnOK = dismissOnOK;
        detail = msg;
        this.click = click;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_dialog);
        // Neither Back nor a tap outside closes the dialog, so the user's way out is through the
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout draw its own shape, and the window fills
        // the width while wrapping its content's height.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        title = findViewById(R.id.title);
        msg = findViewById(R.id.detail);
        icon = findViewById(R.id.icon);
        title.setText(titleText);
        msg.setText(detail);
        findViewById(R.id.ok_bt).setOnClickListener(v -> {
            if (dismissOnOK) {
                dismiss();
            }
            click.onActionClick();
        });
        // Cancel always dismisses the dialog first and then calls onCancel.
        findViewById(R.id.cancle).setOnClickListener(v -> {
            dismiss();
            click.onCancel();
        });
    }

    public interface OnActionClick {
        void onActionClick();
        void onCancel();
    }
}

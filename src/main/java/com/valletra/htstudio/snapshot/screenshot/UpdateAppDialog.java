/*
 * Dialog that lists feature strings in a RecyclerView and offers a button that opens the app's
 * store page. When forceUpdate is false it adds a Cancel button and lets back dismiss it. The
 * buttons are TextViews added to a WeightLayout, which gives each child an equal slice, and its
 * divider lines are turned on. Touches outside never cancel the dialog.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UpdateAppDialog extends BaseDialog {
    /**
     * Filled in the constructor and attached to the list only in onCreateDialog, so it already
     * holds the features by the time it is bound.
     */
    private FeatureAdapter adapter = new FeatureAdapter();

    private boolean forceUpdate;
    private boolean dismissOnBack = true;

    private RecyclerView recyclerView;
    private TextView title;
    private WeightLayout weightLayout;
    private Context context;

    public UpdateAppDialog(@NonNull Context context, boolean forceUpdate, ArrayList<String> listFeature) {
        super(context);
        this.context = context;
        this.forceUpdate = forceUpdate;
        adapter.set(listFeature);
    }

    @Override
    public void onCreateDialog() {
        recyclerView = findViewById(R.id.recycle);
        title = findViewById(R.id.title);
        weightLayout = findViewById(R.id.content);
        weightLayout.setBorderHorizontal(true);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        TextView btUpdate = new TextView(getContext());
        btUpdate.setText("Update now");
        btUpdate.setTextSize(16);
        btUpdate.setGravity(Gravity.CENTER);
        btUpdate.setTextColor(Color.RED);
        btUpdate.setOnClickListener(v -> {
            String packageName = context.getPackageName();
            try {
                // The market: URI targets an installed store app. If starting it throws, for
                // example when no app handles it, the web store URL is opened instead. NEW_TASK
                // allows starting from a context that may not be an Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        weightLayout.addView(btUpdate);

        // A forced update leaves no Cancel button, back does not dismiss the dialog, and touches
        // outside do not cancel it.
        dismissOnBack = !forceUpdate;
        if (!forceUpdate) {
            TextView btCancel = new TextView(getContext());
            btCancel.setText("Cancel");
            btCancel.setTextSize(16);
            btCancel.setGravity(Gravity.CENTER);
            btCancel.setTextColor(Color.BLACK);
            btCancel.setOnClickListener(v -> {
                dismiss();
            });
            weightLayout.addView(btCancel);
        }
    }

    @Override
    public boolean dismissOnBack() {
        return dismissOnBack;
    }

    @Override
    public boolean cancleOnTouch() {
        // Always false, so a touch outside never closes the dialog, whether or not the update is
        // forced.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.update_app_dialog;
    }
}

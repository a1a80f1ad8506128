/*
 * A RecyclerView adapter that shows one string per row, binding each position's string into a
 * TextView from an inflated item layout. set copies the caller's strings into the adapter's own
 * list and redraws every row. Later changes to the caller's list therefore do not show until set
 * is called again.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class FeatureAdapter  extends RecyclerView.Adapter<FeatureAdapter.FeatureHolder>{

    private ArrayList<String> data = new ArrayList<>();

    public void set (ArrayList<String> d) {
        // Clearing and then adding makes set a full replacement of the old items rather than an
        // append.
        data.clear();
        data.addAll(d);
        // Every row is redrawn because no per-item change is tracked.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the item's layout params resolve against it.
        return new FeatureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_app_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureHolder holder, int position) {
        holder.contentTitle.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class FeatureHolder extends RecyclerView.ViewHolder{
        TextView contentTitle;
        public FeatureHolder(@NonNull View itemView) {
            super(itemView);
            // The TextView is looked up once per holder, so binding only sets text.
            contentTitle = itemView.findViewById(R.id.titleView);
        }
    }
}

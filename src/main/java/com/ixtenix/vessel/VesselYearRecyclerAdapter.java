/*
 * Recycler adapter that repeats a fixed list of years by wrapping positions. getItemCount reports
 * the list size times 1000 plus one, and onBindViewHolder shows the item at the position modulo
 * the list size, so the same age_recycler_item rows cycle.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;

public class VesselYearRecyclerAdapter extends RecyclerView.Adapter<VesselYearRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<VesselYearPickerDataModel> mObjects;

    public VesselYearRecyclerAdapter(Context mContext, ArrayList<VesselYearPickerDataModel> mObjects) {
        this.mContext = mContext;
        this.mObjects = mObjects;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.age_recycler_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // With 5 items, position 7 shows item 2.
        viewHolder.textView.setText(mObjects.get(i % mObjects.size()).getYearText());
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, and 5 items yield 5001.
        return mObjects == null ? 0 : mObjects.size() * 1000 + 1;
    }

    /**
     * Caches the row's text view so each bind skips a view lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public OutlineableTextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tvAgeRowText);
        }
    }
}

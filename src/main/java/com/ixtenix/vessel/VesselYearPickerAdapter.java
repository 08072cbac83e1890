/*
 * Backs a list of year rows with VesselYearPickerDataModel items, inflating age_row_item rows that
 * show each item's year text in the default font. In infinite mode getCount reports a huge count
 * and getItem wraps each position onto the real list with a modulo, so the rows seem to repeat
 * without end. Otherwise positions map one to one onto the list.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;

public class VesselYearPickerAdapter extends ArrayAdapter<VesselYearPickerDataModel> {

    private ArrayList<VesselYearPickerDataModel> objects;
    private boolean mInfiniteScrolling;

    public VesselYearPickerAdapter(ArrayList<VesselYearPickerDataModel> data, Context context, boolean infiniteScrolling) {
        super(context, R.layout.age_row_item, data);
        // Kept so getItem can read the list size when it wraps positions.
        this.objects = data;
        mInfiniteScrolling = infiniteScrolling;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VesselYearPickerDataModel dataModel = getItem(position);
        if (dataModel == null) {
            // With no item, the recycled view is handed back unchanged, and it may be null.
            return convertView;
        }

        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.age_row_item, parent, false);
        }

        TextView tvText = (TextView) convertView.findViewById(R.id.tvAgeRowText);

        tvText.setText(dataModel.getYearText());

        Typeface o7Font = Util.getDefaultFont(getContext());
        tvText.setTypeface(o7Font);

        return convertView;
    }

    @Override
    public VesselYearPickerDataModel getItem(int position) {

        ArrayList<VesselYearPickerDataModel> items = objects;
        if (items == null)
            return null;
        else if (mInfiniteScrolling)
            return super.getItem(position % items.size());
        else
            return super.getItem(position);
    }

    @Override
    public int getCount() {
        // In infinite mode this is 1073741823 rows.
        return mInfiniteScrolling ? Integer.MAX_VALUE / 2: objects.size();
    }
}

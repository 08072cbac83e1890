/*
 * Shows each country entry of the picker as a row whose single text view holds the country name in
 * a shared default typeface, colored by whether the entry is marked selected. The typeface is
 * loaded by the first adapter built and kept in a static field for all later adapters and rows.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;

public class CountryItemAdapter extends ArrayAdapter<CountryItemModel>  {

    CountryItemAdapter(ArrayList<CountryItemModel> data, Context context) {
        super(context, R.layout.country_row, data);
        // Loaded only while the static field is still null, so later adapters reuse the first
        // typeface.
        if (defaultFont == null) {
            defaultFont = Util.getDefaultFont(getContext());
        }
    }

    private static Typeface defaultFont;

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CountryItemModel countryItem = getItem(position);
        if (countryItem == null) {
            // A missing item yields no view rather than an empty row.
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_row, parent, false);
        }

        TextView countryName = convertView.findViewById(R.id.txbCountry);
        countryName.setText(countryItem.getCountryName());
        countryName.setTypeface(defaultFont, Typeface.NORMAL);

        // The default color is set on every call because a recycled row may still carry the
        // selected color from an earlier item.
        countryName.setTextColor(getContext().getResources().getColor(R.color.vessel_countryselect_default_text_color));
        if (countryItem.isSelected()) {
            countryName.setTextColor(getContext().getResources().getColor(R.color.vessel_countryselect_selected_text_color));
        }

        return convertView;
    }
}

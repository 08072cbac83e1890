package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerDialog extends VesselNonQueueableDialog implements View.OnClickListener {

    private CountryItemAdapter adapter;

    private ImageButton btnCloseSettingsView;

    private ListView lvCountries;

    public static final String TAG = "CountryPickerDialog";
    /**
     * Height of one row, measured in onCreate from item 0 and used by the zoom math; zero until
     * then.
     */
    private int itemMeasuredHeight = 0;
    private Runnable refreshRunnable;

    private ArrayList<CountryItemModel> list;

    private TextView tvSettingsAppName;

    private TextView tvSettingsUdidHash;


    /**
     * Index of the current country in list. It is shifted once by the padding and later
     * overwritten by markSelectedItem with the middle visible position.
     */
    private int mStartupSelectedItem = 0;

    CountryPickerDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_country_picker);

        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        TextView tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        lvCountries = findViewById(R.id.lvCountries);
        OutlineableButton btnOk = findViewById(R.id.btnOk);
        TextView tvSettingsTitle = findViewById(R.id.tvSettingsTitle);

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));

        btnOk.setTypeface(Util.getDefaultFont(getContext()));

        btnCloseSettingsView.setOnClickListener(this);
        tvSettingsAppName.setOnClickListener(this);

        // Shown or hidden by tapping the app name, see onClick.
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());

        String str = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
        tvSettingsAppName.setText(str);

        // Read as parallel arrays: the loop below pairs countryNames[i] with countryCodes[i] and
        // runs over the codes' length.
        String[] countryCodes = O7SDK.getValidCountryCodes();
        String[] countryNames = O7SDK.getValidCountryNames();

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);

        //Handle country selection
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the first item marked selected, or the stored code if none is marked. It
                // then closes the dialog and runs the refresh callback if one was set.
                O7SDK.saveCountryAndSendEvent(getSelectedCountryCode(), getContext());
                cancel();
                if (refreshRunnable != null) {
                    refreshRunnable.run();
                }
                Util.playButtonClickSoundEffect(getContext());
            }
        });

        // Local pair that keeps each code attached to its name while sorting. The order is
        // String.compareTo on names, so it is case-sensitive and goes by UTF-16 code unit.
        class CItemSortable implements Comparable<CItemSortable> {
            CItemSortable(String n, String c) {
                mCName = n;
                mCCode = c;
            }

            private String mCName;
            private String mCCode;

            @Override
            public int compareTo(@NonNull CItemSortable o) {
                return (mCName.compareTo(o.mCName));
            }
        }

        @SuppressWarnings("CanBeFinal")
        List<CItemSortable> srtList = new ArrayList<>();

        for (int i = 0; i < countryCodes.length; i++) {
            CItemSortable item = new CItemSortable(countryNames[i], countryCodes[i]);
            srtList.add(item);
        }

        Collections.sort(srtList);

        list = new ArrayList<>();
        String selectedCountry = O7SDK.getCountryCode();
        for (int i = 0; i < srtList.size(); i++) {
            CItemSortable sCItem = srtList.get(i);
            CountryItemModel listItem = new CountryItemModel();
            listItem.setCountryId(sCItem.mCCode);
            listItem.setCountryName(sCItem.mCName);
            // If no code matches, nothing is marked and the startup index stays 0; if several
            // match, the last one sets the index.
            if (listItem.getCountryId().equals(selectedCountry)) {
                listItem.setSelected(true);
                mStartupSelectedItem = i;
            }

            list.add(listItem);
        }

        adapter = new CountryItemAdapter(list, getContext());
        lvCountries.setAdapter(adapter);


        lvCountries.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // State 0 is SCROLL_STATE_IDLE: once the list comes to rest, the first visible row
                // is snapped to the top and the middle row becomes the selection.
                if (scrollState == 0) {
                    if (view != null && view.getChildAt(0) != null) {
                        smoothScrollToPosition(lvCountries, lvCountries.getFirstVisiblePosition(), 0);
                        markSelectedItem();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Indexes here are child indexes, not adapter positions; any exception stops
                // scaling for this callback only.
                try {
                    for (int i = 0; i < visibleItemCount; i++) {
                        setItemZoomFactor(i);
                    }
                } catch (Exception ignored) {

                }
            }
        });


        // Builds row 0 off-screen and measures it with unspecified specs to get a row height
        // before layout; this assumes at least one country.
        View view = adapter.getView(0, null, lvCountries);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        itemMeasuredHeight = view.getMeasuredHeight();


        //Pad list with empty items to adjust scrolling
        lvCountries.post(new Runnable() {
            @Override
            public void run() {
                int lastVisibility = lvCountries.getLastVisiblePosition();
                int fistVisibility = lvCountries.getFirstVisiblePosition();
                int visibleItems = lastVisibility - fistVisibility;
                for (int i = 0; i < visibleItems; i++) {
                    if (i % 2 == 0) {
                        list.add(new CountryItemModel());
                    } else {
                        list.add(0, new CountryItemModel());
                    }
                }
                adapter.notifyDataSetChanged();
                mStartupSelectedItem += (visibleItems / 2);
                // setSelection puts sel at the top, so the real current country sits
                // visibleItems/2 rows lower, in the middle.
                int sel = mStartupSelectedItem - (visibleItems / 2);
                lvCountries.setSelection(sel);
            }
        });

        Util.handleNotch(findViewById(R.id.dialogHeaderCountryPicker), tvSettingsTitle);
    }

    private String getSelectedCountryCode() {
        for (int i = 0; i < list.size(); i++) {
            CountryItemModel item = list.get(i);
            if (item.isSelected()) {
                return item.getCountryId();
            }
        }
        return O7SDK.getCountryCode();
    }

    private void markSelectedItem() {
        int lastVisibility = lvCountries.getLastVisiblePosition();
        int fistVisibility = lvCountries.getFirstVisiblePosition();
        int visibleItems = lastVisibility - fistVisibility;
        // Middle row is the first visible position plus half the span: first 10, last 16 gives 13.
        // All flags are cleared before it is marked.
        int sel = fistVisibility + (visibleItems / 2);
        mStartupSelectedItem = sel;
        for (int i = 0; i < list.size(); i++) {
            CountryItemModel item = list.get(i);
            item.setSelected(false);
        }

        CountryItemModel itemToSelect = (CountryItemModel) lvCountries.getItemAtPosition(sel);

        itemToSelect.setSelected(true);

        adapter.notifyDataSetChanged();

    }

    /**
     * Skips the scroll when the row is already flush with the top, or sits below the top while the
     * list can't scroll further down. Otherwise it posts to the current thread's looper, so the
     * scroll starts after the scroll-state callback returns.
     */
    private static void smoothScrollToPosition(final AbsListView view, final int position, final int offset) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

    /**
     * Returns the view at a given position if it is currently displayed
     *
     * @param view     The parent view
     * @param position The position of the child to retrieve
     * @return The view being displayed at the position or null if it is not visible
     */
    private static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }


    private void setItemZoomFactor(int visibleItemNumber) {

        // visibleItemNumber is a child index, so getChildAt can return null once rows change.
        View item = lvCountries.getChildAt(visibleItemNumber);
        if (item == null) {
            return;
        }

        float y = item.getY();
        // A maximum of 1 leaves the raw factor, which peaks at 1.
        float zoomFactor = getItemZoomFactorByPosition(y, 1);

        item.setScaleX(zoomFactor);
        item.setScaleY(zoomFactor);

    }

    /**
     * Scale grows linearly down to a center point set 0.6 row heights below half the list height,
     * then shrinks past it. Example: list height 1000 and row 100 give center 560. A row at y 360
     * has bottom 460 and factor 460/560 ≈ 0.82; a row at y 560 has bottom 660 and factor 1 -
     * 100/560 ≈ 0.82. The comparison truncates the center to an int.
     */
    private float getItemZoomFactorByPosition(float y, float maxZoomFactor) {
        float factor = 1;
        float lowerEdge;
        float listCenter;
        float itemBottom = y + itemMeasuredHeight;

        //Shift zoom point
        listCenter = (float) lvCountries.getHeight() / 2 + ((float) itemMeasuredHeight * 0.6f);

        //zoom from top edge to list center
        if (itemBottom <= (int) listCenter) {
            factor = itemBottom / listCenter;
        }
        //zoom from list center to bottom edge
        else {
            lowerEdge = itemBottom - listCenter;
            factor -= lowerEdge / listCenter;
        }

        factor *= maxZoomFactor;
        return factor;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        // Runs after the base onStart, on every start of the dialog.
        Util.resizeWindowOnStart(window);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        // Both checks run on each click. The toggle turns any state other than GONE into GONE.
        if (v.getId() == btnCloseSettingsView.getId()) {
            cancel();
        }
        if (v.getId() == tvSettingsAppName.getId()) {
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Optional; runs only after OK saves the country and cancels the dialog.
     */
    public void setRefreshRunnable(Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

}

/*
 * A three-row year picker built on a CustomListView. initYearArray fills the list from the current
 * year down to 1900, adding a "----" row after the default year. The first layout sizes the view
 * to three row heights. While scrolling, each visible row is scaled by its distance from the
 * middle row, and when scrolling stops the list snaps a row to the top. The largest row is the
 * selected year, reported through VesselYearPickerCallback. goOneUp and goOneDown step the list
 * from code. initYearArray must run before the first layout, because onLayout asks the adapter for
 * a row.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VesselYearPicker extends LinearLayout {

    private CustomListView lvYears;
    private RelativeLayout relLayoutMaster;
    /**
     * Height of one row, taken in onLayout. The picker height and the zoom curve both come from
     * it, and it stays 0 until the first layout.
     */
    private int itemMeasuredHeight = 0;
    private LinearLayout.LayoutParams masterLayoutParams;
    boolean isLayoutCompleted = false;
    private VesselYearPickerCallback mCallback = null;
    /**
     * Static, so a value set with setDefaultYear applies to every later initYearArray call in the
     * process.
     */
    private static String mDefaultYear;

    ArrayList<VesselYearPickerDataModel> list = new ArrayList<>();
    private VesselYearPickerAdapter adapter;
    /**
     * Record the direction of the last goOneUp or goOneDown call. When the direction changes, the
     * other method shifts its target index by one.
     */
    boolean previouslyGoneUp = false;
    boolean previouslyGoneDown = false;
    /**
     * Set by goOneDown so that the next idle check in smoothScrollToPosition reports the year
     * instead of snapping. It is cleared there.
     */
    boolean scrolling = false;

    public interface VesselYearPickerCallback {
        void onYearSelected(String yearSelected);
    }

    public VesselYearPicker(Context context) {
        super(context);
        initControl(context);
    }

    public VesselYearPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VesselYearPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    @SuppressLint("NewApi")
    public VesselYearPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initControl(context);
    }


    public static void setDefaultYear(String year) {
        mDefaultYear = year;
    }


    private void initControl(Context context) {
        masterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is available, the layout is not inflated and both findViewById lookups
        // below return null.
        if (inflater != null) {
            inflater.inflate(R.layout.vessel_number_picker, this);
        }

        lvYears = findViewById(R.id.lvYears);
        relLayoutMaster = findViewById(R.id.relLayoutMaster);

    }

    /**
     * Returns the years from endYear down to startYear in descending order, with yearGroupSeparator
     * inserted right after defaultYear
     */
    private String[] getDisplayValues(int startYear, int endYear, int defaultYear, String yearGroupSeparator) {
        List<String> displayValues = new ArrayList<>();
        // Example: getDisplayValues(1900, 1905, 1903, "----") gives 1905, 1904, 1903, ----, 1902,
        // 1901, 1900. A default year outside the range adds no separator.
        for (int i = endYear; i >= startYear; --i) {
            displayValues.add(Integer.toString(i));
            if (i == defaultYear) {
                displayValues.add(yearGroupSeparator);
            }
        }
        return displayValues.toArray(new String[displayValues.size()]);
    }

    public void initYearArray() {
        String[] displayYears;
        int defaultYearFromProperty = 0;
        int startYear = 1900;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        if (mDefaultYear == null) {
            // Without setDefaultYear, the default_age_gate_year resource is used. A non-numeric
            // mDefaultYear makes parseInt throw NumberFormatException.
            defaultYearFromProperty = getContext().getResources().getInteger(R.integer.default_age_gate_year);
        } else {
            defaultYearFromProperty = Integer.parseInt(mDefaultYear);
        }

        int selectedDefaultIndex = 0;
        int endYear = currentYear;

        displayYears = getDisplayValues(startYear, endYear, defaultYearFromProperty, "----");

        // Rows are appended to list, so a second call adds a second copy. selectedDefaultIndex
        // stays 0 (the current year) if the default year is not in the list.
        for (int i = 0; i < displayYears.length; i++) {
            list.add(new VesselYearPickerDataModel(displayYears[i], false));
            if (displayYears[i].equals(Integer.toString(defaultYearFromProperty))) {
                selectedDefaultIndex = i;
            }
        }

        adapter = new VesselYearPickerAdapter(list, getContext(), true);
        lvYears.setAdapter(adapter);
        lvYears.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, the first visible row is snapped to the top. The idle
                // state after that snap then reports the year through smoothScrollToPosition.
                if (scrollState == SCROLL_STATE_IDLE) {

                    if (view != null && view.getChildAt(0) != null) {
                        smoothScrollToPosition(lvYears, lvYears.getFirstVisiblePosition(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Rescales each visible child on every scroll callback. Exceptions are
                    // dropped, so a scaling failure does not interrupt scrolling.
                    for (int i = 0; i < visibleItemCount; ++i) {
                        setItemZoomFactor(i);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Worked example: with 7 entries and the default at index 2, the selection starts at 2 + 7
        // * 1000 = 7002. getSelectedYear maps that back with 7002 % 7 = 2, and the positions
        // before it let the user scroll up as well as down.
        int pos =  selectedDefaultIndex + list.size()* 1000;
        lvYears.setSelection(pos);

    }

    private void setItemZoomFactor(int index) {
        View child = lvYears.getChildAt(index);
        if (child == null) return;
        // Scale follows a triangle across three rows. With row height h, a row at y=0 gets 0.5 *
        // 1.5 = 0.75, a row at y=h gets 1.5, and a row at y=2h gets 0.75 again, so the middle row
        // is the largest.
        float alpha = getItemZoomFactorByPosition(child.getY(),1.5f);
        child.setScaleX(alpha);
        child.setScaleY(alpha);
    }

    private float getItemZoomFactorByPosition(float y, float maxScale){
        // Shifting y by one row puts the peak at y=h. The factor rises from 0 at y=-h and falls
        // back to 0 at y=3h, and it goes negative beyond that band.
        float relativePositionTop = y + itemMeasuredHeight;
        int measuredListHeight = itemMeasuredHeight * 2;
        float alpha;
        if(relativePositionTop <= measuredListHeight){
            alpha = relativePositionTop / measuredListHeight;
        } else{
            alpha = 1 - ((relativePositionTop - measuredListHeight) / measuredListHeight);
        }
        return alpha * maxScale;
    }


    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Converts an adapter position to a child index, and returns null when that position is
        // not on screen.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        }

        return null;
    }

    public void smoothScrollToPosition(final AbsListView view, final int position, final int offset) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or a scroll started by goOneDown is finishing
        if (((child != null) && (child.getTop() == 0)) || (scrolling)) {
            // The callback gets the year of the most scaled visible row only on this path, so a
            // selection is reported once the list has settled.
            if (mCallback != null) {
                mCallback.onYearSelected(getSelectedYear());
            }
            scrolling = false;
            return;
        }

        // Post scroll as a new event to Looper
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When this scroll ends, onScrollStateChanged reaches idle again, and the
                // row-at-top check above then reports the year.
                view.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Measures adapter row 0 with unspecified size specs (0) to learn the row height. The
        // adapter is created in initYearArray and is null here before that.
        View child = adapter.getView(0, null, lvYears);
        child.measure(0, 0);

        itemMeasuredHeight = child.getMeasuredHeight();
        // The picker and relLayoutMaster are set to three row heights only on the first layout.
        // The flag stops the layout that setLayoutParams requests from resizing them again, and
        // later layouts only refresh itemMeasuredHeight.
        if (!isLayoutCompleted) {
            isLayoutCompleted = true;
            masterLayoutParams.height = (int) (itemMeasuredHeight * 3f);
            ViewGroup.LayoutParams ownLayoutParams = this.getLayoutParams();
            ownLayoutParams.height = masterLayoutParams.height;
            this.setLayoutParams(ownLayoutParams);
            relLayoutMaster.setLayoutParams(masterLayoutParams);
        }
    }

    /**
     * Scrolls the picker one item up
     */
    public void goOneUp() {

        // Targets the first visible row with an offset of one row height, so that row lands in the
        // middle row. After a goOneDown the target moves down by one.
        int selectedIndex = lvYears.getFirstVisiblePosition();
        if (previouslyGoneDown == true) {
            selectedIndex = selectedIndex +1;
        }
        lvYears.smoothScrollToPositionFromTop(selectedIndex, itemMeasuredHeight);
        previouslyGoneUp = true;
        previouslyGoneDown = false;
    }

    /**
     * Scrolls the picker one item down
     */
    public void goOneDown() {
        // Sets scrolling so that the idle callback after this scroll reports the year directly
        // instead of snapping again.
        scrolling = true;
        // The last visible row, placed one row height from the top, lands in the middle row. After
        // a goOneUp the target moves up by one.
        int selectedIndex = lvYears.getLastVisiblePosition();
        if (previouslyGoneUp == true) {
            selectedIndex = selectedIndex -1;
        }
        lvYears.smoothScrollToPositionFromTop(selectedIndex, itemMeasuredHeight);
        previouslyGoneUp = false;
        previouslyGoneDown = true;
    }

    public String getSelectedYear() {
        // Adds the child index of the most scaled row to the first visible position to get the
        // adapter position. That is then reduced modulo list.size() to an index into list.
        int listIndex = lvYears.getFirstVisiblePosition() + getSelectedIndex();
        int size = list.size();
        int realIndex = listIndex % size;
        return list.get(realIndex).getYearText();
    }

    private int getSelectedIndex(){
        int startListIndex = lvYears.getFirstVisiblePosition();
        int endListIndex = lvYears.getLastVisiblePosition();
        int realIndex = 0;
        float alpha = 0;
        // Keeps the visible child with the largest scaleX. On a tie the earlier child wins, and
        // the result is 0 when every scale is 0 or less.
        for(int i = 0 ; i <= endListIndex - startListIndex; ++i){
            if(lvYears.getChildAt(i).getScaleX() > alpha) {
                alpha = lvYears.getChildAt(i).getScaleX();
                realIndex = i;
            }
        }
        return realIndex;
    }

    public void setCallback(VesselYearPickerCallback callback) {
        this.mCallback = callback;
    }


    public void setScrollingBehaviourLimits(float friction, float velocityScale) {
        Logger.debug("VYearPick","Setting friction: " + friction + ", velocityScale: " + velocityScale);
        // Both values go straight to the list's fling friction and velocity scale.
        lvYears.setFriction(friction);
        lvYears.setVelocityScale(velocityScale);
    }

    public void disableManualScrolling(){
        lvYears.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes only ACTION_MOVE, so dragging no longer scrolls the list, while down
                // and up events still reach it.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }
}

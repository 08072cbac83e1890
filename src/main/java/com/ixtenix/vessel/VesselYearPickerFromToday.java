/*
 * A three-row scrolling year list whose selected year is whichever row sits at the top.
 * initControl inflates the layout and builds the list once. When scrolling stops, the scroll
 * listener snaps the list, and smoothScrollToPosition reports the settled year through the
 * callback once that row is flush with the top. onLayout measures one row to size the control and
 * the highlighter on its first pass, then runs the onLayoutInflated runnable. The arrow methods
 * move one row at a time through the same snapping path.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class VesselYearPickerFromToday extends LinearLayout {

    /**
     * Height of one measured row, refreshed on every layout pass; it is 0 until the first
     * onLayout.
     */
    private int itemMeasuredHeight = 0;
    private CustomListView lvYears;

    private VesselYearPickerAdapter adapter;
    private LinearLayout.LayoutParams masterLayoutParams;
    private RelativeLayout relLayoutMaster;
    private View selectionHighlighter;

    /**
     * Guards the one-time sizing in onLayout, since layout passes repeat.
     */
    boolean isLayoutCompleted = false;

    /**
     * Writes a static field, so one value is shared across every picker instance.
     */
    public static void setDefaultYear(String mDefaultYear) {
        VesselYearPickerFromToday.mDefaultYear = mDefaultYear;
    }

    private static String mDefaultYear;

    private VesselYearPickerCallback mCallback = null;
    /**
     * Run once, after the first layout pass has sized the control.
     */
    private Runnable layoutInflated = null;

    public VesselYearPickerFromToday(Context context) {
        super(context);
        initControl(context);
    }

    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    @SuppressLint("NewApi")
    public VesselYearPickerFromToday(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initControl(context);
    }

    public void onLayoutInflated(Runnable r){
        layoutInflated = r;
    }

    public int getItemMeasuredHeight(){
        return itemMeasuredHeight;
    }

    private void initControl(Context context) {

        // One params object is shared by this view and relLayoutMaster, so the height set in
        // onLayout applies to both.
        masterLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the layout is not added, and the findViewById lookups below return
        // null.
        if (inflater != null)
            inflater.inflate(R.layout.vessel_number_picker_from_today, this);

        lvYears = findViewById(R.id.lvYears);
        relLayoutMaster = findViewById(R.id.relLayoutMaster);
        selectionHighlighter = findViewById(R.id.selHighlighter);

        initYearArray();
    }

    /**
     * Builds the row labels: the placeholder, then years from maxValue down to minValue, then two
     * blank rows. For min 1900 and max 1902 this gives "----", 1902, 1901, 1900, "", "", which is
     * max - min + 4 entries.
     */
    private String[] getDisplayValues(int minValue, int maxValue, String placeholder) {
        List<String> displayedValues = new ArrayList<>();

        displayedValues.add(placeholder);

        for(int i = maxValue; i >= minValue; i--) {
            displayedValues.add(Integer.toString(i));
        }
        // The two blank rows let the oldest year scroll up to the top row, which is the selected
        // one, while the three-row view still has rows beneath it.
        displayedValues.add("");
        displayedValues.add("");

        return displayedValues.toArray(new String[displayedValues.size()]);
    }

    public void initYearArray() {

        ArrayList<VesselYearPickerDataModel> sampleData = new ArrayList<>();

        // The newest year is read once, when the list is built.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);

        String[] displayValues = getDisplayValues(1900, curYear, "----");
        for(int i=0; i < displayValues.length; i++){
            sampleData.add(new VesselYearPickerDataModel(displayValues[i], false));
        }

        // Finite mode, so the list ends at the blank rows instead of repeating.
        adapter = new VesselYearPickerAdapter(sampleData, this.getContext(), false);

        lvYears.setAdapter(adapter);
        lvYears.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snaps only once scrolling has stopped, and only when a child row exists to
                // align.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view != null && view.getChildAt(0) != null) {
                        // Aligns the top visible row to offset 0; if it is already flush, the year
                        // is reported instead.
                        smoothScrollToPosition(lvYears, lvYears.getFirstVisiblePosition(), 0);
                    }
                }
            }

            @SuppressWarnings("unused")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Starts on the placeholder row at index 0.
        lvYears.setSelection(0);

    }

    /**
     * Turns an adapter position into an on-screen child index. With first visible 10 and 3
     * children, only positions 10 to 12 return a view and the rest return null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    public void smoothScrollToPosition(final AbsListView view, final int position, final int offset){
        View currentChild = getChildAtPosition(view, position);
        // The row counts as settled when its top is exactly 0, or when it sits lower but the list
        // cannot scroll further down, as at the end of the list. In that case the callback gets
        // the year and no scroll starts.
        if(currentChild != null && (currentChild.getTop() == 0 || (currentChild.getTop() > 0 && !view.canScrollVertically(1)))){
            if(mCallback != null)
                mCallback.onYearSelected(getSelectedYear());
            return;
        }
        // Otherwise the scroll is posted to this thread's looper and runs after this call returns.
        // When that scroll stops, the idle listener calls back here to check again.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Position 1 is the first year row, measured instead of the placeholder. measure(0, 0)
        // passes UNSPECIFIED specs, so the row takes its natural size.
        View item = adapter.getView(1, null, lvYears);
        item.measure(0, 0);

        itemMeasuredHeight = item.getMeasuredHeight();

        if(!isLayoutCompleted){
            isLayoutCompleted = true;
            // Three rows tall, so a 40 px row gives 120 px.
            masterLayoutParams.height = (int) (itemMeasuredHeight * 3f);
            setLayoutParams(masterLayoutParams);
            relLayoutMaster.setLayoutParams(masterLayoutParams);

            if(layoutInflated != null){
                layoutInflated.run();
            }

            // The highlighter takes a row's height.
            setHighlighterSize(item.getMeasuredWidth(), item.getMeasuredHeight());
        }
    }

    private void setHighlighterSize(int width, int height) {
        // Width is 1.2 times the row width, so 100 px becomes 120 px, and the highlighter is
        // centred horizontally.
        RelativeLayout.LayoutParams highlLP = new RelativeLayout.LayoutParams((int) ((double) width * 1.2), height);
        highlLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        selectionHighlighter.setLayoutParams(highlLP);
    }

    public void goOneUp() {
        // Offset -10 places the target row 10 px above the top; the idle snap then aligns it to 0.
        smoothScrollToPosition(lvYears, lvYears.getFirstVisiblePosition()  - 1, -10);
    }

    public void goOneDown() {
        // Same as goOneUp, but targets the row one further down the list.
        smoothScrollToPosition(lvYears, lvYears.getFirstVisiblePosition() + 1, -10);
    }

    public void setCallback(VesselYearPickerCallback mCallback) {
        this.mCallback = mCallback;
    }

    // Notified when the list settles on a year
    public interface VesselYearPickerCallback {
        void onYearSelected(String year);
    }

    public String getSelectedYear() {
        // Returns the item at the first visible position, so the result can be the placeholder or
        // a blank string as well as a year.
        return ((VesselYearPickerDataModel)(lvYears.getItemAtPosition(lvYears.getFirstVisiblePosition()))).getYearText();
    }

    public void setScrollingBehaviourLimits(float friction, float velocityScale) {
        Logger.debug("VYearPick", "Setting friction: " + friction + ", velocityScale: " + velocityScale);
        // Friction and velocity scale shape how far and fast the list flings.
        this.lvYears.setFriction(friction);
        this.lvYears.setVelocityScale(velocityScale);
    }
}

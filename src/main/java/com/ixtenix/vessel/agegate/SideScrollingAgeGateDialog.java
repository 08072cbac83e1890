/*
 * Shows an age gate as a horizontal, snapping carousel of years, where the entry nearest the
 * centre is drawn largest and becomes the selection. initRecyclerView builds the list once, from
 * the current year down to 1900 with a "-----" separator after the default year, and stores it
 * ascending unless reversed order was enabled first. It then jumps close to a start position 500
 * list-lengths in and smooth-scrolls the rest of the way. Every scroll rescales the children by
 * their distance from the centre. When scrolling goes idle, the most enlarged child, mapped back
 * into the list with a modulo, sets mSelectedYear, and OK is enabled only if that entry is
 * numeric.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.NoInternetConnectionDialog;
import com.ixtenix.vessel.VesselYearPicker;
import com.ixtenix.vessel.VesselYearPickerDataModel;
import com.ixtenix.vessel.VesselYearRecyclerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SideScrollingAgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener
{

    /**
     * Each arrow press scrolls 1.3 item widths, so a 200 px item moves 260 px.
     */
    private static final float smoothMoveIndex = 1.3f;
    /**
     * Item count cached in onScrolled and used as the loop bound when rescaling; while it is 0,
     * before the first scroll, rescaling does nothing.
     */
    private int totalItemsInView = 0;

    private CustomRecyclerView mYearRecycler;

    private Button btnOk;
    private ImageButton imbGoRight;
    private ImageButton imbGoLeft;

    private LinearLayoutManager recyclerViewLayoutManager;
    /**
     * Both sizes are captured once, from the first non-null child seen while rescaling; until then
     * the width is 0 and the arrow buttons scroll by 0.
     */
    private int defaultItemHeight = 0;
    private int defaultItemWidth = 0;

    /**
     * Read only in initRecyclerView, so it must be set before onCreate runs.
     */
    private boolean mReverseYearOrder = false;

    private final ArrayList<VesselYearPickerDataModel> list = new ArrayList<>();
    /**
     * Stays null until the first idle scroll, so getSelectedYear returns null before then.
     */
    private String mSelectedYear = null;

    public SideScrollingAgeGateDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_age_gate_horizontal);

        mYearRecycler = findViewById(R.id.mYearRecyclerView);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        imbGoRight = findViewById(R.id.imbGoRight);
        imbGoLeft = findViewById(R.id.imbGoLeft);

        imbGoRight.setOnClickListener(this);
        imbGoLeft.setOnClickListener(this);

        VesselYearPicker.setDefaultYear(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - getAgeGateGridThreshold()));

        TextView txvPrivacyPolicy = findViewById(R.id.txvPrivacyPolicy);
        txvPrivacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Util.isOnline(getContext()))
                {
                    O7SDK.addEvent("privacy-policy-click", "app-features", null, null, null, null, null, null, null, false);
                    com.ixtenix.vessel.Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
                }
                else
                {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
                    noInternetConnectionDialog.show();
                }
            }
        });

        TextView txbAgeGateHeader = findViewById(R.id.txbAgeGateHeaderText);

        btnOk.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        txbAgeGateHeader.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        txvPrivacyPolicy.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));

        // OK is enabled only once an idle scroll settles on a numeric entry.
        btnOk.setEnabled(false);
        initRecyclerView();
    }

    /**
     * Has effect only if called before onCreate, because the list is built there.
     */
    public void enableReversedYearOrder()
    {
        mReverseYearOrder = true;
    }

    @Override
    protected String getSelectedYear()
    {
        return mSelectedYear;
    }


    @Override
    public void onClick(View v)
    {
        // These are separate checks, but only one id can match the clicked view.
        if (v.getId() == btnOk.getId())
        {
            commitSelectedAge();
        }

        if (v.getId() == imbGoLeft.getId())
        {
            moveRecyclerLeft();
        }

        if (v.getId() == imbGoRight.getId())
        {
            moveRecyclerRight();
        }
    }

    /**
     * Counts down from upperValue to lowerValue inclusive and adds the separator right after
     * tresholdValue. For example, 1 to 5 with threshold 3 gives 5, 4, 3, separator, 2, 1. If the
     * threshold is out of range, no separator is added.
     */
    private String[] getDisplayValues(int lowerValue, int upperValue, int tresholdValue, String separator)
    {
        List<String> valuesList = new ArrayList<>();
        for (int index = upperValue ; index >= lowerValue; index--)
        {
            valuesList.add(Integer.toString(index));
            if (index == tresholdValue)
            {
                valuesList.add(separator);
            }
        }
        return valuesList.toArray(new String[0]);
    }

    private void initRecyclerView()
    {

        final int defaultYear = Calendar.getInstance().get(Calendar.YEAR) - getAgeGateGridThreshold();
        String[] stringYears = getDisplayValues(1900, Calendar.getInstance().get(Calendar.YEAR), defaultYear, "-----");

        int defaultSelection = 0;

        // Reversed keeps the descending order. With a threshold of 13, the default year sits at
        // array index 13, so defaultSelection becomes 15.
        if (mReverseYearOrder)
        {
            for (int index = 0; index < stringYears.length; index++)
            {
                list.add(new VesselYearPickerDataModel(stringYears[index], false));
                if (stringYears[index].equals(Integer.toString(defaultYear)))
                {
                    defaultSelection = index + 2;
                }
            }
        }
        else
        {
            // Walking backwards stores the years ascending, so the separator now comes before the
            // default year. For 1900, 1901, separator, 1902, with 1902 as the default,
            // defaultSelection is 3.
            for (int index = stringYears.length - 1; index >= 0; index--)
            {
                list.add(new VesselYearPickerDataModel(stringYears[index], false));
                if (stringYears[index].equals(Integer.toString(defaultYear)))
                {
                    defaultSelection = list.size() - 1;
                }
            }
        }


        // Starts far into the position range so the carousel can scroll both ways; onScrollStopped
        // maps positions back with modulo list.size(). A 130-entry list with selection 3 gives
        // 65003, and 65003 % 130 = 3.
        final int f_fakeItemCount = 500;;
        final int f_defaultIndex = defaultSelection + list.size()*f_fakeItemCount;

        recyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mYearRecycler.setLayoutManager(recyclerViewLayoutManager);

        VesselYearRecyclerAdapter adapter = new VesselYearRecyclerAdapter(getContext(), list);

        mYearRecycler.setAdapter(adapter);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mYearRecycler);

        mYearRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle resolves the selection. Settling disables OK, so a year cannot be committed
                // while a fling is still moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    onScrollStopped();
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    btnOk.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                totalItemsInView = recyclerViewLayoutManager.getItemCount();
                changeHeightAccordingToScroll(recyclerView);
            }
        });

        mYearRecycler.setHasFixedSize(true);

        btnOk.setEnabled(false);
        // Fling speed is scaled by the base class velocity scale.
        mYearRecycler.setFlingSpeedFactor(getVelocityScale());

        mYearRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Rescales after layout passes, but only once onScrolled has cached a nonzero item
                // count.
                changeHeightAccordingToScroll(mYearRecycler);
            }
        });
        // Jumps to 10 positions short of the target, so the later smooth scroll covers only a
        // short distance and fires the scroll callbacks that rescale and select.
        mYearRecycler.scrollToPosition(f_defaultIndex - 10);
        smoothInit(f_defaultIndex);
    }

    private void smoothInit(final int f_defaultIndex)
    {
        // Waits 30 ms on this thread's looper, then runs the smooth scroll on the UI thread of the
        // tracker's current activity.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mYearRecycler.smoothScrollToPosition(f_defaultIndex);
                            }
                        });

                    }
                },
                30L);
    }

    private void onScrollStopped()
    {
        // getSelectedIndex returns an offset among the visible children, so adding the first
        // visible position gives an adapter position, which modulo maps into the list. First
        // visible 65001 plus offset 2 gives 65003 % 130 = 3.
        int selectedIndex = (recyclerViewLayoutManager.findFirstVisibleItemPosition() + getSelectedIndex()) % list.size();
        mSelectedYear = list.get(selectedIndex).getYearText();

        // The "-----" separator fails the integer check, which keeps OK disabled.
        if (isInteger(mSelectedYear))
        {
            btnOk.setEnabled(true);
        }
        else
        {
            btnOk.setEnabled(false);
        }
    }

    private boolean isInteger(String selectedYear)
    {
        try
        {
            Integer.parseInt(selectedYear);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns x/c up to the centre c and 1-(x-c)/c beyond it, times scale, so the value peaks at
     * the centre and falls to 0 at both edges. With width 1000 and scale 1.5: x=500 gives 1.5,
     * x=250 or 750 gives 0.75, and x=1000 gives 0.
     */
    private float getItemZoomFactorByPosition(float currentPos, float centrePos, float scale)
    {
        float distance = 0f;

        distance = Math.abs(currentPos);
        if (distance > centrePos)
        {
            distance = 1f - ((distance-centrePos) / centrePos);
        }
        else
        {
            distance = distance / centrePos;
        }

        distance *= scale;

        return distance;
    }

    private void changeHeightAccordingToScroll(RecyclerView recyclerView)
    {
        // The bound is the adapter item count, not the number of attached children, so getChildAt
        // returns null past the attached views and those indices are skipped.
        for (int index = 0; index < totalItemsInView; index++)
        {
            View child = recyclerView.getChildAt(index);
            if (child != null)
            {
                if (defaultItemHeight == 0)
                {
                    defaultItemHeight = child.getHeight();
                }
                if (defaultItemWidth == 0)
                {
                    defaultItemWidth = child.getWidth();
                }

                float percent = getItemZoomFactorByPosition(child.getLeft() + (child.getWidth()/2), mYearRecycler.getWidth() / 2, 1.5f);
                child.setScaleX(percent);
                child.setScaleY(percent);

                // The offset is the scaled half-height minus the half-height. With height 400, a
                // scale of 1.5 sets top to 100 and a scale of 0.75 sets top to -50.
                int heightDef = recyclerView.getHeight() / 2;

                int heightNew = (int)((float)heightDef * percent);

                int topMargin = heightNew - heightDef;

                child.setTop(topMargin);
            }

        }
    }

    /**
     * Returns the offset of the child with the largest scaleX relative to the first visible item,
     * not an adapter position; ties keep the earlier child.
     */
    private int getSelectedIndex()
    {
        int atIndex = recyclerViewLayoutManager.findFirstVisibleItemPosition();

        int lastIndex = recyclerViewLayoutManager.findLastVisibleItemPosition();

        float maxScale = 0;
        int indexScale = 0;

        // Assumes the layout manager's children run exactly from the first to the last visible
        // position.
        for (int i = 0; i <= lastIndex - atIndex; i++)
        {
            if (recyclerViewLayoutManager.getChildAt(i).getScaleX() > maxScale)
            {
                maxScale = recyclerViewLayoutManager.getChildAt(i).getScaleX();
                indexScale = i;
            }
        }

        return indexScale;

    }

    private void moveRecyclerRight()
    {
        int wallkBy = (int)((float)defaultItemWidth * smoothMoveIndex);
        mYearRecycler.smoothScrollBy(wallkBy, 0);
    }

    private void moveRecyclerLeft()
    {
        int wallkBy = 0 - (int)((float)defaultItemWidth * smoothMoveIndex);
        mYearRecycler.smoothScrollBy(wallkBy, 0);
    }

}

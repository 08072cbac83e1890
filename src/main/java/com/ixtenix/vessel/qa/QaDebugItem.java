package com.ixtenix.vessel.qa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

/**
 * One QA row: title, subtitle, and a background coloured by the scenario's result.
 */
public class QaDebugItem extends LinearLayout {

    LinearLayout llBackground;
    TextView qaItemTitle;
    TextView qaItemSubtitle;

    public QaDebugItem(Context context) {
        super(context);

        initControl(context);
    }

    public QaDebugItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initControl(context);
    }

    public QaDebugItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initControl(context);
    }

    /**
     * The four-argument super constructor exists only from API 21. The NewApi lint check is
     * suppressed, so this constructor must only be used on API 21 and later.
     */
    @SuppressLint("NewApi")
    public QaDebugItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initControl(context);
    }

    /**
     * Initialise the interface with given context
     * @param context Context used to inflate the layout
     */
    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root and attaches the layout, so its children become children
        // of this item.
        inflater.inflate(R.layout.qa_debug_item, this);

        // These lookups must run after inflation. The setters below assume the views were found.
        qaItemTitle = (TextView) findViewById(R.id.qaItemTitle);
        qaItemSubtitle = (TextView) findViewById(R.id.qaItemSubtitle);
        llBackground = (LinearLayout) findViewById(R.id.llBackground);
    }

    /**
     * Set ITEM to have given TITLE
     * @param title Title to be set
     */
    public void setItemTitle (String title) {
        qaItemTitle.setText(title);
    }

    /**
     * Set ITEM's SUBTITLE to given string
     * @param text Text to be set as subtitle
     */
    public void setItemText(String text) {
        qaItemSubtitle.setText(text);
    }

    /**
     * Set ITEM's background color to Green if successfully validated, Red else
     * @param validated True if the Item has passed all the required steps of its test scenario, False if has not
     */
    public void setItemValidated(boolean validated) {
        // Text colour switches for contrast: black on green, white on red.
        if (validated) {
            llBackground.setBackgroundColor(Color.parseColor("#00FF00"));
            qaItemTitle.setTextColor(Color.BLACK);
            qaItemSubtitle.setTextColor(Color.BLACK);
        } else {
            llBackground.setBackgroundColor(Color.parseColor("#FF0000"));
            qaItemTitle.setTextColor(Color.WHITE);
            qaItemSubtitle.setTextColor(Color.WHITE);
        }
    }
}

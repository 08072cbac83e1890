/*
 * A settings row that inflates a title, an optional subtitle and a toggle image into itself and
 * keeps its own checked flag. The title and subtitle come from the SettingsCheckItem XML
 * attributes, so the context-only constructor leaves both null and the subtitle hidden. A tap on
 * the row or on the toggle flips the flag, swaps the on/off image and reports the new state to the
 * registered callback. setOptionChecked and setOptionUnchecked change the state without calling
 * the callback.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

public class SettingsCheckItem extends LinearLayout implements View.OnClickListener {

    public interface SettingsCheckItemCallback {

        void onCheckedChanged(boolean isChecked);
    }

    ImageButton mChkBox;

    String settingsTitle;
    TextView txbSettingsCheckItemTitle;
    String settingsSubtitle;
    TextView txbSettingsCheckItemSubtitle;

    private SettingsCheckItemCallback mCallback;
    /**
     * Starts false; only the two setters change it, and each also swaps the image, so the flag and
     * the picture stay in step.
     */
    private boolean mChkBoxChecked;

    public SettingsCheckItem(Context context) {
        super(context);
        initControl(context);
    }

    public SettingsCheckItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read before initControl, which copies these fields into the text
        // views; recycle hands the TypedArray back once they are read.
        TypedArray titleValues = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        titleValues.recycle();
        initControl(context);
    }

    public SettingsCheckItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray titleValues = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        titleValues.recycle();
        initControl(context);
    }

    @SuppressLint("NewApi")
    public SettingsCheckItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray titleValues = context.obtainStyledAttributes(attrs, R.styleable.SettingsCheckItem);
        settingsTitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsTitle);
        settingsSubtitle = titleValues.getString(R.styleable.SettingsCheckItem_settingsSubtitle);
        titleValues.recycle();
        initControl(context);
    }

    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns before inflating, so the child views and their
        // listeners are never set.
        if(inflater == null) {
            return;
        }

        inflater.inflate(R.layout.settings_check_item, this);
        mChkBox = findViewById(R.id.imbCheckBox);
        mChkBox.setOnClickListener(this);
        // The row and the toggle share this listener, and onClick sends either source to the same
        // toggle.
        this.setOnClickListener(this);

        txbSettingsCheckItemTitle = findViewById(R.id.txbSettingsCheckItemTitle);
        txbSettingsCheckItemSubtitle = findViewById(R.id.txbSettingsCheckItemSubtitle);

        txbSettingsCheckItemTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbSettingsCheckItemSubtitle.setTypeface(Util.getDefaultFont(getContext()));

        txbSettingsCheckItemTitle.setText(settingsTitle);
        // A null or empty subtitle removes its view from the layout instead of leaving an empty
        // line.
        if(settingsSubtitle == null || settingsSubtitle.isEmpty()) {
            txbSettingsCheckItemSubtitle.setVisibility(GONE);
        } else {
            txbSettingsCheckItemSubtitle.setText(settingsSubtitle);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    public void setSettingsCallback(SettingsCheckItemCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Compares view ids, so clicks count only when they come from the row itself or from the
        // toggle image.
        if (this.getId() == v.getId() || mChkBox.getId() == v.getId()) {
            toggleOptionChecked();
        }
    }

    private void toggleOptionChecked() {
        // Example: a tap on an unchecked row sets the flag to true, shows the on image, and then
        // passes true to the callback.
        if (isOptionChecked()) {
            setOptionUnchecked();
            if (mCallback != null) {
                mCallback.onCheckedChanged(false);
            }
        } else {
            setOptionChecked();
            if(mCallback != null) {
                mCallback.onCheckedChanged(true);
            }

        }
    }

    public boolean isOptionChecked(){
        return mChkBoxChecked;
    }

    public void setOptionChecked(){
        mChkBoxChecked = true;
        mChkBox.setImageResource(R.drawable.vessel_toggle_on);
    }

    public void setOptionUnchecked(){
        mChkBoxChecked = false;
        mChkBox.setImageResource(R.drawable.vessel_toggle_off);
    }
}

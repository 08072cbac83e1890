package com.ixtenix.vessel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixtenix.o7vessel.R;

/**
 * A text view with an outlined text, drawn as OutlineableButton draws it: a stroke pass in the
 * outline colour, then a fill pass in the text colour. It reads the same bOutlineSize and
 * bOutlineColor attributes; with no outline size it draws like a plain text view.
 */
public class OutlineableTextView extends AppCompatTextView {

    private int mOutlineSize;
    private int mOutlineColor;

    public OutlineableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.OutlineableButton);
        mOutlineSize = (int) attributesArray.getDimension(R.styleable.OutlineableButton_bOutlineSize, 0);
        mOutlineColor = attributesArray.getColor(R.styleable.OutlineableButton_bOutlineColor, 0);
        attributesArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOutlineSize <= 0) {
            super.onDraw(canvas);
            return;
        }
        int textColor = getCurrentTextColor();
        Paint p = getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(mOutlineSize);
        setTextColor(mOutlineColor);
        super.onDraw(canvas);

        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(0);
        setTextColor(textColor);
        super.onDraw(canvas);
    }
}

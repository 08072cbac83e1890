/*
 * Button that draws its label twice on every frame. The first pass uses a stroke of the outline
 * size and color with the stored shadow. The second uses a plain fill in the text color with no
 * shadow. Outline values come from custom attributes or setters, and shadow values from the
 * android shadow attributes or setShadowLayer. The overridden setTextColor and setShadowLayer keep
 * stored copies, because each draw pass overwrites the TextView's own color and shadow. Disabling
 * the button tints its background gray.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.ixtenix.o7vessel.R;

public class OutlineableButton extends AppCompatButton {

    private static final int DEFAULT_OUTLINE_SIZE = 0;
    private static final int DEFAULT_OUTLINE_COLOR = 0;

    /**
     * The fill color for the second pass. A stored copy is needed because the outline pass
     * replaces the view's text color.
     */
    private int mTextColor;
    private int mOutlineSize;
    private int mOutlineColor;

    /**
     * The shadow is applied only during the outline pass.
     */
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private int mShadowColor;

    /**
     * This constructor reads no attributes, so every field except the text color keeps its Java
     * default until a setter is called.
     */
    public OutlineableButton(Context context) {
        super(context);
        setAttributes(null);
    }

    public OutlineableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    private void setAttributes(AttributeSet attrs) {
        mOutlineSize = DEFAULT_OUTLINE_SIZE;
        mOutlineColor = DEFAULT_OUTLINE_COLOR;
        mTextColor = getCurrentTextColor();

        if (attrs != null) {
            TypedArray attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.OutlineableButton);

            if (attributesArray.hasValue(R.styleable.OutlineableButton_bOutlineSize)) {
                // The dimension in px is truncated to an int, so 2.6 px becomes 2.
                mOutlineSize = (int) attributesArray.getDimension(R.styleable.OutlineableButton_bOutlineSize, 0);
            }

            if (attributesArray.hasValue(R.styleable.OutlineableButton_bOutlineColor)) {
                mOutlineColor = attributesArray.getColor(R.styleable.OutlineableButton_bOutlineColor, 0);
            }

            // If any one of the four shadow attributes is present, all four are read, and a
            // missing one defaults to 0.
            if (attributesArray.hasValue(R.styleable.OutlineableButton_android_shadowRadius)
                    || attributesArray.hasValue(R.styleable.OutlineableButton_android_shadowDx)
                    || attributesArray.hasValue(R.styleable.OutlineableButton_android_shadowDy)
                    || attributesArray.hasValue(R.styleable.OutlineableButton_android_shadowColor)) {
                mShadowRadius = attributesArray.getFloat(R.styleable.OutlineableButton_android_shadowRadius, 0);
                mShadowDx = attributesArray.getFloat(R.styleable.OutlineableButton_android_shadowDx, 0);
                mShadowDy = attributesArray.getFloat(R.styleable.OutlineableButton_android_shadowDy, 0);
                mShadowColor = attributesArray.getColor(R.styleable.OutlineableButton_android_shadowColor, 0);
            }
            // The TypedArray is recycled once all values have been read from it.
            attributesArray.recycle();
        }
    }

    private void setPaintToOutline() {
        Paint p = getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(mOutlineSize);
        // Calling super bypasses the override, so mTextColor keeps the fill color instead of
        // taking the outline color.
        super.setTextColor(mOutlineColor);

        // Also goes through super, so the stored shadow fields are not overwritten with the same
        // values.
        super.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
    }

    private void setPaintToRegular() {
        Paint p = getPaint();
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(0);
        super.setTextColor(mTextColor);

        // Clears the shadow so it appears only beneath the outline. The stored shadow fields stay
        // intact for the next frame.
        super.setShadowLayer(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The paint is switched to the outline state before measuring, the same state the first
        // draw pass starts from.
        setPaintToOutline();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.mTextColor = color;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        this.mShadowRadius = radius;
        this.mShadowDx = dx;
        this.mShadowDy = dy;
        this.mShadowColor = color;
    }

    /**
     * Only stores the value. No redraw is requested, so the change shows on the next draw.
     */
    public void setOutlineSize(int outlineSize) {
        this.mOutlineSize = outlineSize;
    }

    public void setOutlineColor(int outlineColor) {
        this.mOutlineColor = outlineColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline pass comes first so the filled text ends up on top of the stroke.
        setPaintToOutline();
        super.onDraw(canvas);

        setPaintToRegular();
        super.onDraw(canvas);
    }

    /**
     * This Overrides setEnabled method so we can set ColorFilter on button backgroundDrawable.
     * When button is disabled, we change background drawable color to gray.
     * When button is enabled, we remove it's ColorFilter.
     *
     * @param enabled boolean flag that indicates button's enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Without a background there is nothing to tint.
        if (getBackground() == null) {
            return;
        }
        if (enabled) {
            getBackground().setColorFilter(null);
        } else {
            getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }
}

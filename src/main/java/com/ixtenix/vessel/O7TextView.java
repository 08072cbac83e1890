/*
 * Text view that auto-fits its font size to its box and draws the text twice, first as a stroked
 * outline and then filled. Each measure pass calls resizeText, which restores the last fitted size
 * and steps 1 px at a time to the largest size whose laid-out height fits the padded area. That
 * size is clamped to the min/max bounds and optionally scaled down for multi-line text. initPaint
 * then copies the size, color, typeface and alignment into the two paints that onDraw uses. The
 * outline's width and color come from setShadowLayer's radius and color.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import org.springframework.util.Assert;

public class O7TextView extends AppCompatTextView {

    

	/**
	 * Fill color for textPaint. setTextColor keeps it in sync, and it is re-read after inflation.
	 */
	private int color;
	/**
	 * Both stroke values stay 0 until setShadowLayer is called.
	 */
	private int strokeColor;
	private float strokeWidth;
	private Paint.Join strokeJoin = Paint.Join.ROUND;
	private TextPaint textPaint, textPaintOutline;
	private Layout.Alignment alignment = null;

    private boolean multiLineDownScale = false;
    /**
     * With the default limit of Integer.MAX_VALUE, no real line count reaches it, even when
     * down-scaling is enabled.
     */
    private int multiLineDownScaleLineLimit = Integer.MAX_VALUE;
    private float multiLineDownScaleFactor = 1.0F;

    private float minTextSize = 1;
    private float maxTextSize = Float.MAX_VALUE;
    /**
     * Last fitted size in px, or 0 before the first successful fit.
     */
    private float originalTextSize;

    public O7TextView(Context context) {
        super(context);
        color = getCurrentTextColor();
    }

    public O7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getCurrentTextColor();
    }

    public O7TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = getCurrentTextColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The color is read again once inflation has applied the XML attributes.
        color = getCurrentTextColor();

        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resizeText needs the measured width and height, so it runs after super.onMeasure.
        // initPaint runs after it so both paints pick up the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resizeText();
        initPaint();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        
        // set width of layout
        int width = getMeasuredWidth();

        // draw outlined text
        StaticLayout textOutlinedLayout = new StaticLayout(
                getText(), textPaintOutline, width, alignment, 1.0f, 0, true);
        
		// Both layouts span the full measured width and ignore padding. super.onDraw is never
		// called, so these two layouts are the only text that gets drawn.
		StaticLayout textLayout = new StaticLayout(
				getText(), textPaint, width, alignment, 1.0f, 0, true);

        // The outline is drawn first so the fill covers the inner half of the stroke.
        textOutlinedLayout.draw(canvas);
        textLayout.draw(canvas);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.color = color;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        // The radius becomes the outline stroke width and the color becomes the outline color. The
        // two paints used in onDraw get no shadow layer of their own.
        this.strokeWidth = radius;
		this.strokeColor = color;
    }

    /**
     * Reuses the two paints across calls and refreshes them after each measure, so a new size,
     * color or typeface reaches onDraw.
     */
    private void initPaint() {
    	if(textPaint==null){
			textPaint = new TextPaint(); 
		}
		textPaint.setAntiAlias(true);
    	textPaint.setTextSize(getTextSize());
    	textPaint.setColor(color);
    	textPaint.setStyle(Paint.Style.FILL);
    	textPaint.setTypeface(getTypeface());
    	
    	if(textPaintOutline==null){
			textPaintOutline = new TextPaint(); 
		}
    	textPaintOutline.setAntiAlias(true);
    	textPaintOutline.setTextSize(getTextSize());
    	textPaintOutline.setColor(strokeColor);
    	textPaintOutline.setStyle(Paint.Style.STROKE);
    	textPaintOutline.setTypeface(getTypeface());
    	textPaintOutline.setStrokeWidth(strokeWidth);
		if(strokeJoin==null) {
			strokeJoin = Paint.Join.ROUND;
		}
		textPaintOutline.setStrokeJoin(strokeJoin);
		// Alignment comes from the view's own layout once one exists. Until then it stays null.
		if(getLayout()!=null){
			alignment = getLayout().getAlignment();
		}
    }

	private static final float spacingMult = 1.0f;
	private static final float spacingAdd = 0.0f;
	private static final boolean includePadding = true;

    public void resizeText() {
        // Going back to the last fitted size undoes any outside size change. On the first pass the
        // size from XML is the starting point.
        if (originalTextSize != 0.0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        String text = getText().toString();
        if (text.length() == 0) {
            return;
        }

        int textAreaWidth = getMeasuredWidth();
        int textAreaHeight = getMeasuredHeight();

        // With wrap_content the measured size follows the text itself, so the background's
        // intrinsic size serves as the box instead.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getBackground() != null) {
            textAreaWidth = getBackground().getIntrinsicWidth();
        }
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getBackground() != null) {
            textAreaHeight = getBackground().getIntrinsicHeight();
        }

        // There is no usable box yet, for example on an early measure pass, so the size is left
        // unchanged.
        if (textAreaWidth <= 0 || textAreaHeight <= 0) {
            return;
        }

        float resizedTextSize = calcSize(text, textAreaWidth, textAreaHeight);


        // getLineCount reads the layout built before the new size is applied. Example: a limit of
        // 3, a factor of 0.8 and a fitted size of 30 px on a 3-line layout gives 24 px.
        if (multiLineDownScale && getLineCount() >= multiLineDownScaleLineLimit) {
            resizedTextSize = resizedTextSize * multiLineDownScaleFactor;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resizedTextSize);


        // The size is read back after setting it, so the stored value is in px.
        originalTextSize = getTextSize();
    }

    /**
     * Chooses one of three branches by comparing the height at the current size with the available
     * height. Example: available height 100, and a height of 60 at 20 px. The grow loop then tries
     * 21, 22 and so on; if 34 px gives 104, it stops there and returns 33.
     */
    private float calcSize(String text, int textAreaWidth, int textAreaHeight) {
        float currentTextSize = getTextSize();

        int availableHeight = textAreaHeight - (getPaddingTop() + getPaddingBottom());
        int availableWidth = textAreaWidth - (getPaddingLeft() + getPaddingRight());

        int currentHeight = calcHeight(currentTextSize, availableWidth, text);

        // On an exact fit the size is only clamped into the min/max range.
        if (currentHeight == availableHeight) {
            
            if (currentTextSize >= maxTextSize) {
                currentTextSize = maxTextSize;
            } else if (currentTextSize <= minTextSize) {
                currentTextSize = minTextSize;
            }

        } else if (currentHeight < availableHeight) {
            
            float maxSize = currentTextSize;

            // Stops at the first size that overflows, keeping the last one that fit. Once a step
            // passes maxTextSize, it returns maxTextSize.
            do {
                maxSize = maxSize + 1.0f;

                if (maxSize > maxTextSize) {
                    currentTextSize = maxTextSize;
                    break;
                }

                currentHeight = calcHeight(maxSize, availableWidth, text);

                if (currentHeight <= availableHeight) {
                    currentTextSize = maxSize;
                }

            } while (currentHeight <= availableHeight && maxSize <= maxTextSize);

        } else {
            
            float minSize = currentTextSize;

            // Stops at the first size that fits. Once a step reaches minTextSize, it returns
            // minTextSize without measuring it, even if the text still overflows. Example: with a
            // minimum of 1 and a start of 3, it measures 2, then steps to 1 and returns 1.
            do {
                minSize = minSize - 1.0f;

                if (minSize <= minTextSize) {
                    currentTextSize = minTextSize;
                    break;
                }

                currentHeight = calcHeight(minSize, availableWidth, text);

                if (currentHeight <= availableHeight) {
                    currentTextSize = Math.min(minSize, maxTextSize);
                }

            } while (currentHeight > availableHeight && minSize >= minTextSize);
        }

        return currentTextSize;
    }

    private int calcHeight(float textSize, int width, CharSequence text) {
        // Copies the view's paint so the typeface and other settings match, while the view's own
        // paint is left untouched.
        TextPaint tp = new TextPaint(getPaint());
        tp.setTextSize(textSize);

        // Uses the same spacing values and padding flag as the onDraw layouts, so the measured
        // height matches what is drawn.
        StaticLayout staticLayout = new StaticLayout(
                text,
                tp,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                spacingMult,
                spacingAdd,
                includePadding);

        return staticLayout.getHeight();
    }

    /**
     * When the text has at least the given number of lines, scale the resized text down
     * with provided factor.
     *
     * @param lineLimit number of lines from which the text is scaled down
     * @param factor scale factor, written as float
     */
    public void configureMultiLineDownScale(int lineLimit, float factor) {
        // Takes effect on the next resizeText. None of the methods here switches it off again.
        multiLineDownScale = true;
        this.multiLineDownScaleLineLimit = lineLimit;
        this.multiLineDownScaleFactor = factor;
    }

    /**
     * Set min text size allowed.
     * @param minTextSize min text size allowed
     */
    public void setMinTextSize(float minTextSize) {
        // Spring's Assert.state throws IllegalStateException when the condition is false.
        Assert.state(minTextSize > 0, "minTextSize must be > 0");
        Assert.state(minTextSize <= this.maxTextSize, "minTextSize must be <= max text size");
        this.minTextSize = minTextSize;
        // A new layout is requested only when the current size falls outside the new range. The
        // next onMeasure then refits the size.
        if (getTextSize() < minTextSize) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Get min text size allowed.
     * @return min text size allowed
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set max text size allowed.
     * @param maxTextSize max text size allowed
     */
    public void setMaxTextSize(float maxTextSize) {
        // Unlike the minimum, the maximum has no check that it is greater than 0, only that it is
        // at least the minimum.
        Assert.state(maxTextSize >= this.minTextSize, "maxTextSize must be >= min text size");
        this.maxTextSize = maxTextSize;
        if (getTextSize() > maxTextSize) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Get max text size allowed.
     * @return max text size allowed
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }
}

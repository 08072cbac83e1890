/*
 * Image view that draws a loading-bar fill revealed from left to right through an alpha mask, with
 * a shine image on top. show() decodes the mask once and reloads the fill and shine whenever the
 * fill resource changes, copying the mask into a mutable bitmap to draw into. onDraw builds a
 * canvas on that copy when needed, slides the fill into place by completedFactor, cuts it to the
 * mask with DST_IN, and draws the result and the shine. setCompleted clamps a percentage and asks
 * for a redraw.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixtenix.o7vessel.R;

public class SplashScreenProgressBar extends AppCompatImageView {
    private int progressBarResourceId;
    private Bitmap progressBar, maskedProgress, shine;
    private Canvas maskCanvas;
    private Bitmap mask;
    private Paint paint;
    /**
     * Fraction of the bar that is filled, from 0 to 1.
     */
    private float completedFactor;

    public SplashScreenProgressBar(Context context) {
        super(context);
    }

    public SplashScreenProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashScreenProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        show(R.drawable.vessel_loadingbar_fill, R.drawable.splash_pb_shine);
    }

    public void show(int progressBarDrawableId, int shineDrawableId) {
        if (mask == null) {
            mask = BitmapFactory.decodeResource(getResources(), R.drawable.vessel_loadingbar_alpha);
        }

        // A repeated call with the same fill id reloads nothing and keeps the progress. Setting
        // maskCanvas to null makes onDraw rebuild its canvas on the new maskedProgress copy.
        if (progressBarDrawableId != progressBarResourceId) {
            progressBarResourceId = progressBarDrawableId;
            completedFactor = 0;
            progressBar = null;
            maskCanvas = null;
            shine = null;

            shine = BitmapFactory.decodeResource(getResources(), shineDrawableId);
            progressBar = BitmapFactory.decodeResource(getResources(), progressBarDrawableId);
            Bitmap.Config maskConfig = mask.getConfig();
            // A null config falls back to ARGB_8888 so copy() has a format to use.
            if (mask.getConfig() == null) {
                maskConfig = Bitmap.Config.ARGB_8888;
            }
            maskedProgress = mask.copy(maskConfig, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped until show() has decoded the mask and shine.
        if (mask == null || shine == null) {
            return;
        }
        if (maskCanvas == null) {
            maskCanvas = new Canvas(maskedProgress);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        super.onDraw(canvas);

        // For example, a width of 200 and a factor of 0.25 give 150. The fill is drawn at x =
        // -150, so only its rightmost 50 pixels appear, at the left edge.
        float progressTranslateX = progressBar.getWidth() * (1.0f - completedFactor);
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(progressBar, -progressTranslateX, 0.0f, null);
        // DST_IN keeps the fill only where the mask is opaque, and the canvas was cleared first so
        // earlier frames do not remain.
        maskCanvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        canvas.drawBitmap(maskedProgress, 0.0f, 0.0f, null);
        canvas.drawBitmap(shine, 0.0f, 0.0f, null);
    }

    public void setCompleted(int progress) {
        // For example, 130 becomes 100 (factor 1.0), and -5 becomes 0.
        int clipped = progress > 100 ? 100 : progress;
        clipped = clipped < 0 ? 0 : clipped;
        completedFactor = ((float)clipped) / 100;
        invalidate();
    }
}

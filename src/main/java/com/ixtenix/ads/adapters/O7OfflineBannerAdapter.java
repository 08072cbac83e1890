/*
 * Serves a banner from local image resources in AdParams.O7Offline.bgndRes, with no network
 * involved. Each fetch builds a new ImageView sized in pixels from the banner width. It shows the
 * next image in the array, wrapping back to the first, and reports a successful load at once. A
 * tap on the view is reported as an ad click.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.ad.AdParams;

public class O7OfflineBannerAdapter extends BannerAdapter<O7OfflineBannerAdapter.GridParams> {

    private ImageView adView;
    /**
     * Index of the next image to show. It persists across fetches and wraps to 0 once it passes
     * the end of the array.
     */
    private int currBgnd;

    public O7OfflineBannerAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void fetch(Activity activity) {
        // fetch creates and configures views, so it has to run on the UI thread.
        Util.ensureUiThread();
        // A missing or empty resource array fails with OTHER before any view is built. getView
        // then still returns any view from an earlier fetch.
        if (AdParams.O7Offline.bgndRes == null || AdParams.O7Offline.bgndRes.length < 1) {
            super.onAdLoadFailed(O7LoadStatus.OTHER);
            return;
        }
        adView = new ImageView(activity);
        adView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Display display = (activity.getWindowManager()).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int adWidth = getWidth();
        float density = metrics.density;
        // Converts dp to pixels. For example, width 320 at density 2.0 gives 640 px.
        float widthPixels = adWidth * density;

        // Height is 90 dp unless the width is exactly 320, in which case it is 50 dp. For example,
        // width 728 at density 1.5 gives 90 × 1.5 = 135 px.
        int defaultHeight = 90;
        if (adWidth == 320)
            defaultHeight = 50;
        float heightPixels = defaultHeight * density;

        // The int casts truncate any fractional pixel.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) widthPixels, (int) heightPixels);
        adView.setLayoutParams(adParams);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                O7OfflineBannerAdapter.super.onAdClicked();
            }
        });

        // With three images, the fourth fetch finds currBgnd at 3 and resets it to 0, so the
        // images cycle in order.
        if (currBgnd >= AdParams.O7Offline.bgndRes.length)
            currBgnd = 0;

        // The post-increment shows the image at the current index, then advances the index for the
        // next fetch.
        adView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), AdParams.O7Offline.bgndRes[currBgnd++]));
        // Hiding and re-showing are queued in that order, so the view ends up visible after both
        // run.
        if (adView.getVisibility() == View.VISIBLE) {
            (adView).post(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.GONE);
                }
            });
            (adView).post(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Success is reported synchronously, before the two posted visibility changes run.
        super.onAdLoadSuccess();
    }

    @Override
    public String getPlacementId() {
        return "";
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams() {
        };
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        @Override
        protected String getParams() {
            return "";
        }
    }
}

/*
 * Plays PromoBanner objects one after another. parsePromoBanners builds them from the downloaded
 * grid file, addToQueue collects them, and playPromoBanners sets this queue as every banner's
 * callback and renders the first. Each banner's close callback renders the next one, until the
 * index passes the end of the list.
 */
package com.ixtenix.vessel.promo;

import com.ixtenix.o7sdk.GridHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queue used to queue Promo Banner displays.
 * It gives the O7Vessel Framework the ability to play Promo banners one at a time
 */
public class PromoBannerQueue implements PromoBannerCallback {

    private List<PromoBanner> promoBanners = new ArrayList<PromoBanner>();
    /**
     * Index of the next banner to render. It only grows, so once all banners have played, another
     * playPromoBanners call renders nothing unless more banners were added.
     */
    private int queueIndex = 0;

    public void addToQueue(PromoBanner pB) {
        promoBanners.add(pB);
    }

    public void playPromoBanners() {
        if (promoBanners == null) return;

        for (PromoBanner promoBanner : promoBanners) {
            promoBanner.setCallback(this);
        }

        playNext();
    }

    private void playNext() {
        // With an empty list, size() - 1 is -1, so nothing renders.
        if (queueIndex <= promoBanners.size() - 1) {
            promoBanners.get(queueIndex).renderPromoBanner();
            queueIndex++;
        }
    }

    @Override
    public void onPromoBannerClosed() {
        playNext();
    }


    public static List<PromoBanner> parsePromoBanners() {

        List<PromoBanner> banners = new ArrayList<PromoBanner>();

        try {
            JSONObject jsonDownloadedFileContents = new JSONObject(GridHelper.getInstance().getGridFileContents());
            JSONObject adJson = jsonDownloadedFileContents.getJSONObject("ad");
            JSONArray updateBannerJsonArray = adJson.getJSONArray("updateBanner");

            for (int i = 0; i < updateBannerJsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) updateBannerJsonArray.get(i);
                PromoBanner promoBanner = new PromoBanner();
                promoBanner.actionUrl = jsonObject.getString("actionUrl");
                promoBanner.previewUrl = jsonObject.getString("previewUrl");
                promoBanner.expirationTime = jsonObject.getInt("expirationTime");
                promoBanner.bannerType = jsonObject.getString("t");
                promoBanner.impressionCount = jsonObject.getInt("impCount");
                promoBanner.adId = jsonObject.getString("adId");
                // "aHT" is optional and defaults to 0, which turns auto-hide off. The other keys
                // are required, and a missing one or any other error stops parsing, returning the
                // banners read before it.
                promoBanner.autoHideTime = jsonObject.has("aHT") ? jsonObject.getInt("aHT") : 0;
                banners.add(promoBanner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return banners;
    }
}

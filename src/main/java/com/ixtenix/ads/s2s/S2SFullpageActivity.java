package com.ixtenix.ads.s2s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtenix.ads.adapters.S2SFullpageAdapter;

/**
 * The screen of a server-to-server full-page ad. The adapter that shows the ad hands itself over
 * when it starts the activity and gives the view to fill the screen with; the activity's end (the
 * ad's close link or back) is the ad's close.
 */
public class S2SFullpageActivity extends Activity {

    private static S2SFullpageAdapter sStarting;
    private S2SFullpageAdapter mAdapter;

    public static void start(Activity activity, S2SFullpageAdapter adapter) {
        sStarting = adapter;
        activity.startActivity(new Intent(activity, S2SFullpageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = sStarting;
        sStarting = null;
        View ad = mAdapter == null ? null : mAdapter.presentIn(this);
        if (ad == null) {
            mAdapter = null;
            finish();
            return;
        }
        setContentView(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.adClosed(true);
        }
    }
}

package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.models.AdProviderGridPayload;
import com.ixtenix.ads.selectors.AdSelectorCallback;
import com.ixtenix.ads.selectors.AdapterSkipReason;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Logger;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One ad network slot of one ad type, under the name the grid gives it. The waterfall calls
 * fetch(Activity, AdSelectorCallback); the subclass answers with exactly one onAdLoadSuccess() or
 * onAdLoadFailed(). Show, close and click results go to the listener (the ad type's manager).
 *
 * Adapters are told apart by identity: equals and hashCode are Object's, because one name stands
 * under several types (AdapterList keeps them all in one HashSet).
 *
 * An adapter also serves as the O7AdInfo of its own ads.
 */
public abstract class BaseAdapter<P extends BaseAdapter.GridParams> implements Adapter, O7AdInfo {

    private static final String TAG = Logger.createTag(BaseAdapter.class);

    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * What the ad type's manager hears from its adapters besides load results.
     */
    public interface Listener {
        void onAdRequested(BaseAdapter adapter);

        void onAdShowSuccess(BaseAdapter adapter);

        void onAdShowFail(BaseAdapter adapter);

        void onAdClosed(BaseAdapter adapter, boolean rewarded);

        void onAdClicked(BaseAdapter adapter);
    }

    private final Context mContext;
    private final String mName;
    private final O7AdType mAdType;
    private int mFingerPrint;
    private AdNetworkName mNetworkName;
    private boolean mIBAMode;
    private volatile boolean mIBAFiltersPassed;
    private volatile boolean mSetupDone;
    private P mGridParams;
    private AdProviderGridPayload mPayload;
    private FingerprintPayload mFingerprintPayload;
    private Listener mListener;

    // State of the fetch in progress, guarded by this.
    private AdSelectorCallback mSelectorCallback;
    private int mLoadResults;
    private boolean mTimeoutCalled;

    public BaseAdapter(Context context, String name, O7AdType adType) {
        mContext = context.getApplicationContext();
        mName = name;
        mAdType = adType;
    }

    // --- registry settings (AdapterList) ---

    public BaseAdapter setFingerPrint(int fingerPrint) {
        mFingerPrint = fingerPrint;
        return this;
    }

    public int getFingerPrint() {
        return mFingerPrint;
    }

    public BaseAdapter setNetworkName(AdNetworkName networkName) {
        mNetworkName = networkName;
        return this;
    }

    /**
     * The network also names the consent the waterfall checks for an IBA adapter, so it becomes
     * the network name unless one was set.
     */
    public BaseAdapter enableIBAMode(AdNetworkName networkName) {
        mIBAMode = true;
        if (mNetworkName == null) {
            mNetworkName = networkName;
        }
        return this;
    }

    @Override
    public AdNetworkName getNetworkName() {
        return mNetworkName;
    }

    @Override
    public boolean isIBAMode() {
        return mIBAMode;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public O7AdType getAdType() {
        return mAdType;
    }

    @Override
    public Adapter getAdapter() {
        return this;
    }

    /**
     * The name the backend knows the provider by: the grid's name.
     */
    public String getAdProviderBEIdentifier() {
        return mName;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    // --- grid settings ---

    /**
     * The grid's entry for this provider: its params, age limit, bid settings.
     */
    public void setGridPayload(AdProviderGridPayload payload) {
        mPayload = payload;
        setGridParams(payload.params);
    }

    /**
     * Reads the grid params JSON into a fresh GridParams; null or bad JSON leaves the defaults.
     */
    public void setGridParams(String params) {
        P gridParams = newGridParams();
        if (params != null && !params.isEmpty()) {
            try {
                sMapper.updatingReader(gridParams).readValue(params);
            } catch (IOException e) {
                Logger.warning(TAG, "bad grid params for " + mName + ": " + params, e);
            }
        }
        mGridParams = gridParams;
    }

    public String getParams() {
        return getGridParams().getParams();
    }

    protected P getGridParams() {
        if (mGridParams == null) {
            mGridParams = newGridParams();
        }
        return mGridParams;
    }

    protected abstract P newGridParams();

    public abstract String getPlacementId();

    public int getAdProviderAgeLimit() {
        return mPayload == null ? 0 : mPayload.ageLimit;
    }

    /**
     * The grid's header-bidding settings.
     */
    protected AdProviderGridPayload.Ext getHBExtension() {
        return mPayload == null ? null : mPayload.ext;
    }

    protected float getHBFloorPrice() {
        return mPayload == null ? 0 : mPayload.floor;
    }

    protected String getCoppaDynamic() {
        return mPayload == null ? null : mPayload.coppaDynamic;
    }

    // --- waterfall ---

    public boolean isForceIBAFilters() {
        return false;
    }

    public void setIBAFiltersPassed(boolean passed) {
        mIBAFiltersPassed = passed;
    }

    /**
     * Whether the adapter may ask for interest-based ads: an IBA adapter is fetched only when
     * tracking is allowed, and a forced-filter one is told the outcome.
     */
    public boolean isIBAFiltersPassed() {
        return isForceIBAFilters() ? mIBAFiltersPassed : mIBAMode;
    }

    public boolean skipRequest() {
        return false;
    }

    public void skipFetch(AdapterSkipReason reason) {
        Logger.debug(TAG, "%s %s skipped: %s", mName, mAdType, reason);
    }

    /**
     * Starts a new operation: load results count again, and the timeout of the last one is
     * forgotten.
     */
    public synchronized void resetOperationCount() {
        mLoadResults = 0;
        mTimeoutCalled = false;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void markSetupDone() {
        mSetupDone = true;
    }

    public void setup(Activity activity) {
        Logger.debug(TAG, "setup %s %s", mName, mAdType);
    }

    public void fetch(Activity activity, AdSelectorCallback callback) {
        synchronized (this) {
            mSelectorCallback = callback;
        }
        if (mListener != null) {
            mListener.onAdRequested(this);
        }
        fetch(activity);
    }

    public abstract void fetch(Activity activity);

    /**
     * The waterfall has moved past this adapter: a load result that comes later is dropped, so it
     * cannot count for the adapter the waterfall waits on next.
     */
    public synchronized void timeout() {
        mTimeoutCalled = true;
    }

    protected synchronized boolean isTimeoutCalled() {
        return mTimeoutCalled;
    }

    @Override
    public AgeGateInfo getAgeGateInfo() {
        AdSelectorCallback callback;
        synchronized (this) {
            callback = mSelectorCallback;
        }
        return callback == null ? null : callback.getAgeGateInfo();
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    // --- results ---

    /**
     * The selector callback of the current fetch when a load result may still be reported for
     * it, else null: only the first result of a fetch counts, and none after its timeout.
     */
    private synchronized AdSelectorCallback takeLoadResult() {
        if (mTimeoutCalled || mSelectorCallback == null || mLoadResults++ > 0) {
            return null;
        }
        return mSelectorCallback;
    }

    protected void onAdLoadSuccess() {
        AdSelectorCallback callback = takeLoadResult();
        if (callback == null) {
            Logger.debug(TAG, "%s %s: late load success dropped", mName, mAdType);
            return;
        }
        callback.adLoadSuccess(mName);
    }

    protected void onAdLoadFailed(O7LoadStatus status) {
        AdSelectorCallback callback = takeLoadResult();
        Logger.debug(TAG, "%s %s: load failed, %s", mName, mAdType, status);
        if (callback != null) {
            callback.adLoadFailed(mName);
        }
    }

    protected void onAdShowSuccess() {
        if (mListener != null) {
            mListener.onAdShowSuccess(this);
        }
    }

    protected void onAdShowFail() {
        if (mListener != null) {
            mListener.onAdShowFail(this);
        }
    }

    protected void onAdClosed(boolean rewarded) {
        if (mListener != null) {
            mListener.onAdClosed(this, rewarded);
        }
    }

    protected void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked(this);
        }
    }

    // --- modes and helpers ---

    /**
     * Test ads, set in the debug preferences; never in a release build.
     */
    protected boolean isTestMode() {
        return !AppConfig.RC && AdsPreferenceUtil.isAdsPreferenceChecked(mContext, AdsPreferenceUtil.TEST_MODE);
    }

    protected boolean isDebugMode() {
        return !AppConfig.RC && AdsPreferenceUtil.isAdsPreferenceChecked(mContext, AdsPreferenceUtil.DEBUG_MODE);
    }

    protected Context getApplicationContext() {
        return mContext;
    }

    protected void clearTimestampAndPayload() {
        mFingerprintPayload = null;
    }

    /**
     * Marks the ad about to be shown with this adapter's fingerprint and the time.
     */
    protected void setTimestampAndPayload() {
        mFingerprintPayload = new FingerprintPayload(mFingerPrint, System.currentTimeMillis());
    }

    protected FingerprintPayload getPayload() {
        return mFingerprintPayload;
    }

    @Override
    public String toString() {
        return mName + "/" + mAdType;
    }

    /**
     * The adapter's settings from the grid; fields are read from the grid's JSON by name.
     */
    public static class GridParams {
        protected String getParams() {
            return "";
        }
    }
}

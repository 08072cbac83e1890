package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.toaster.ToasterLayout;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLASS DECRIPTION: This class is to attach the required listeners for Banner Interstitials
 */
final class BannerIntegration extends AbstractIntegration {
    private static char[] encodedChars = {};

    /**
     * C'tor
     *
     * @param ctr a {@link DralatecConnector}.
     */
    BannerIntegration(DralatecConnector ctr) throws UnsupportedEncodingException {
        super(ctr);

    }

    @Override
    public final void setupListeners() {
        int dividend = flag + 95;
        counter = dividend % 128;
        int parity = dividend % 2;
        this.getAgent().setupViewListeners(buildBannerParams());
        dividend = counter + 69;
        flag = dividend % 128;
        if ((dividend % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        ((BannerIntegration) null).superHashCode();
    }

    @Override
    public final void register() {

        final BannerIntegration outer = this;
        /**
         * This listeners gets the parameters from Smaato and pass it on to Traceback
         */
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, '\u0000', 0).intern() + decodeString(12, '\u0cb2', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {

                // Retrieve CustomWebView
                final CustomWebView internalView = (CustomWebView) getParam(0, args);
                if (!outer.isRelevantView(internalView)) {
                    // We aren't concerned with other ID's
                    return;
                }
                int step = flag + 111;
                counter = step % 128;
                int parity = step % 2;

                // If a view was found, check what type it is
                BaseView view = outer.findBaseView(internalView);
                boolean supportedView;
                // Determine what type the ad view is.
                if (view instanceof BannerView || view instanceof ToasterLayout) {
                    supportedView = true;
                } else {
                    step = counter + 3;
                    flag = step % 128;
                    if (step % 2 != 0) {
                        supportedView = view instanceof FullScreenBanner.FullScreenView;
                    } else {
                        boolean fullScreen = view instanceof FullScreenBanner.FullScreenView;
                        int length = ((Object[]) null).length;
                        supportedView = fullScreen;
                    }
                }
                if (supportedView) {
                    ReceivedBanner receivedBanner = outer.findReceivedBanner(internalView);
                    if (receivedBanner != null) {
                        int mul = flag + 15;
                        counter = mul % 128;
                        parity = mul % 2;
                        outer.getAgent().copyJSONEntries(params, outer.buildBannerJson(receivedBanner));
                        outer.getAgent().copyJSONEntries(params, outer.parseRichMedia(receivedBanner.getRichMediaData(), decodeString(5, '\ub155', 125).intern()));
                    }
                    if (internalView != null) {
                        int division = flag + 97;
                        counter = division % 128;
                        parity = division % 2;
                        if (internalView.getParent() instanceof FullScreenBanner.FullScreenView) {
                            int div = counter + 5;
                            flag = div % 128;
                            parity = div % 2;
                            FullScreenBanner.FullScreenView parentView = (FullScreenBanner.FullScreenView) internalView.getParent();

                            if (parentView != null) {
                                outer.postOnMainThread(new ViewListenerRunnable(outer, parentView, params, internalView));
                                int mul = flag + 33;
                                counter = mul % 128;
                                parity = mul % 2;
                            }
                            FullScreenBanner ad_banner = outer.findFullScreenBanner(parentView);
                            if (ad_banner != null) {
                                outer.postOnMainThread(new AlertListenerRunnable(outer, ad_banner, params, internalView));
                            }
                        } else if (internalView.getParent() instanceof BaseView) {
                            BaseView baseIntersitial = outer.findBaseView(internalView);
                            if (baseIntersitial != null) {
                                outer.postOnMainThread(new ViewListenerRunnable(outer, baseIntersitial, params, internalView));

                            }
                        }
                    }
                    outer.sendEvent(outer.EVENT_AD_DISPLAYED, params, Advertising.AdType.BANNER, internalView);
                }
            }
        });

        /**
         *  This listener gets called when a Banner clicked
         */
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, '\u0000', 0).intern() + decodeString(12, '\u0cb2', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {

                // Retrieve CustomWebView
                CustomWebView customView = (CustomWebView) getParam(0, args);
                if (outer.isRelevantView(customView)) {
                    BaseView view = outer.findBaseView(customView);
                    boolean supportedView;
                    if (view instanceof BannerView || view instanceof ToasterLayout) {
                        supportedView = true;
                    } else {
                        int step = counter + 17;
                        flag = step % 128;
                        if (step % 2 == 0) {
                            boolean fullScreen = view instanceof FullScreenBanner.FullScreenView;
                            ((BannerIntegration) null).superHashCode();
                            supportedView = fullScreen;
                        } else {
                            supportedView = view instanceof FullScreenBanner.FullScreenView;
                        }
                        if (!supportedView) {
                            step = counter + 79;
                            flag = step % 128;
                            int parity = step % 2;
                        }
                    }

                    if (supportedView) {
                        outer.getAgent().copyJSONEntries(params, outer.buildBannerJson(outer.findReceivedBanner(customView)));
                        outer.sendEvent(outer.EVENT_CLICK_EXTRA, params, Advertising.AdType.BANNER, customView);
                    }
                }
                int tail = counter + 85;
                flag = tail % 128;
                int tailParity = tail % 2;
            }
        });

        int xyz = counter + 55;
        flag = xyz % 128;
        if (xyz % 2 == 0) {
            int nul = 5 / 0;
        }
    }

    @Override
    public final void destroy() {
        int pqr = flag + 29;
        counter = pqr % 128;
        this.getAgent().removeViewListeners(buildBannerParams());
        if (pqr % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Builds the params to send to the agent for general view listeners
     *
     * @return JSONObject of params
     */
    private static JSONObject buildBannerParams() {

        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(15, '\u0000', 13).intern(), BaseView.class.getName());
            params.put(decodeString(13, '\u42bb', 28).intern(), bannerPackage);
            params.put(decodeString(14, '\u799d', 41).intern(), decodeString(12, '\u0cb2', 1).intern());
            params.put(decodeString(16, '\u0000', 55).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(27, '\ue6e1', 71).intern(), decodeString(27, '\u0000', 98).intern(), e);
            return params;
        }
        int abc = flag + 111;
        counter = abc % 128;
        int parity = abc % 2;
        return params;
    }

    /**
     * Locates the FullScreenBanner held by the given full screen view
     *
     * @param view FullScreenView object to be searched
     * @return The banner referred to in the FullScreenView
     */
    private FullScreenBanner findFullScreenBanner(final FullScreenBanner.FullScreenView view) {
        int abc = counter + 91;
        flag = abc % 128;
        boolean evenStep = abc % 2 == 0;
        FullScreenBanner ad_banner;
        try {
            if (evenStep) {
                ad_banner = (FullScreenBanner) getAgent().getFirstFieldOfType(view.getClass(), FullScreenBanner.class).get(view);
                ((BannerIntegration) null).superHashCode();
            } else {
                ad_banner = (FullScreenBanner) getAgent().getFirstFieldOfType(view.getClass(), FullScreenBanner.class).get(view);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(27, '\ue6e1', 71).intern(), decodeString(51, '\ua7f7', 130).intern(), getConnector().getConnectorDisplayName(), e);
            return null;
        }
        int xyz = flag + 71;
        counter = xyz % 128;
        if (xyz % 2 != 0) {
            int nul = 28 / 0;
        }
        return ad_banner;
    }

    // Decodes an obfuscated string constant from the shared char table.
    private static String decodeString(int len, char mask, int start) {
        int ghi = counter + 87;
        flag = ghi % 128;
        int def = ghi % 2;
        char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            int jkl = counter + 71;
            flag = jkl % 128;
            int abc = jkl % 2;
            c[i] = (char) (int) (encodedChars[start + i] ^ i * key ^ mask);
        }
        return new String(c);
    }

    private static long key = -3536060685456516861L;
    private static int counter;
    private static int flag = 1;
    private static final String bannerPackage = BaseView.class.getPackage().getName();

    static {
        int step = flag + 103;
        counter = step % 128;
        if (step % 2 != 0) {
            int nul = 38 / 0;
        }
    }

    class ListenerWrapper implements AlertBannerStateListener {
        private BannerIntegration outer = BannerIntegration.this;
        private WeakReference<CustomWebView> viewRef;
        private AlertBannerStateListener listener;
        private JSONObject params;

        public final CustomWebView getView() {
            return this.viewRef.get();
        }

        public final JSONObject getParams() {
            return this.params;
        }

        ListenerWrapper(AlertBannerStateListener listener, JSONObject params, CustomWebView view) {
            this.listener = listener;
            this.viewRef = new WeakReference<>(view);
            this.params = params;
        }

        @Override
        public void onWillLeaveActivity() {
            if (this.listener != null) {
                this.listener.onWillLeaveActivity();
            }

        }

        @Override
        public void onWillCancelAlert() {
            if (this.listener != null) {
                this.listener.onWillCancelAlert();
            }
        }

        @Override
        public void onWillShowBanner() {
            if (this.listener != null) {
                this.listener.onWillShowBanner();
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

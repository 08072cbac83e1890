/*
 * Builds the fixed catalogue of ad-network adapters that the ad system can draw on, and separately
 * creates single adapters for networks that are reached through an API endpoint. getAdapters
 * creates one new HashSet and passes it, with the same Context, to seventeen per-network register
 * methods, each of which constructs adapter instances and adds them to that set. Every entry gets
 * a name string and an O7AdType. Some entries also chain setup calls before they are added: a
 * fingerprint number, a network name, or enableIBAMode. createS2SAdapter adds nothing to any set;
 * it picks a banner or full-page S2S adapter from the ad type and returns it, or returns null when
 * a required string is absent.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static methods and no fields, so nothing is kept between calls and every getAdapters
 * call builds a fresh set of new adapter objects.
 */
public final class AdapterList {

    /**
     * Returns a new mutable set on each call, so a caller can change its copy without touching
     * later results. HashSet removes duplicates through BaseAdapter's equals and hashCode, and
     * those two methods decide whether entries sharing a name, such as "welrenex" under BANNER,
     * INTERSTITIAL and NATIVE_AD, stay separate.
     */
    public static Set<BaseAdapter> getAdapters(Context context) {
        // A HashSet keeps no iteration order, so the order of the register calls below does not
        // decide the order in which callers later walk the adapters.
        Set<BaseAdapter> adapters = new HashSet<>();

        // Each register method only adds to the shared set and never reads it, so the order of
        // these calls matters in one case only: when two adapters compare equal, HashSet keeps the
        // one added first and ignores the later add.
        registerAdmobAdapters(context, adapters);
        registerAdxAdapters(context, adapters);
        registerInmobiAdapters(context, adapters);
        registerFacebookAdapters(context, adapters);
        registerVungleAdapters(context, adapters);
        registerSupersonicAdapters(context, adapters);
        registerSmaatoAdapters(context, adapters);
        registerApplovinAdapters(context, adapters);
        registerApplifierAdapters(context, adapters);
        registerWelrenexAdapters(context, adapters);
        registerChartboostAdapters(context, adapters);
        registerMobvistaAdapters(context, adapters);
        registerSuperawesomeAdapters(context, adapters);
        registerO7Adapters(context, adapters);
        registerMytargetAdapters(context, adapters);
        registerCrosspromoAdapters(context, adapters);
        registerRTBAdapters(context, adapters);

        // Every register method adds at least one entry, so the returned set is never null and
        // never empty. On the smallest scale, the crosspromo group alone adds one entry.
        return adapters;
    }

    /**
     * Adds one entry per name. The offline banner uses fingerprint 5. NoBannerBannerAdapter is the
     * only banner entry in this file without a fingerprint. "NoClips" is a rewarded
     * NoRewardedAdapter.
     */
    private static void registerO7Adapters(
            final Context context,
            final Set<BaseAdapter> adapters) {
        // The value returned by setFingerPrint, not the constructor's result, is what gets added,
        // so that method's return type must be assignable to BaseAdapter for this line to compile.
        adapters.add(
                new O7OfflineBannerAdapter(
                        context,
                        "o7offline",
                        O7AdType.BANNER
                ).setFingerPrint(5));

        // No setFingerPrint call here, unlike every other BANNER entry in this file, so any reader
        // of this adapter's fingerprint sees whatever BaseAdapter holds when none is set.
        adapters.add(
                new NoBannerBannerAdapter(
                        context,
                        "NoBanner",
                        O7AdType.BANNER
                )
        );

        // Every rewarded name in this file contains "Clips" in some letter case, here "NoClips",
        // instead of the bare network name used for the other types.
        adapters.add(
                new NoRewardedAdapter(
                        context,
                        "NoClips",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * The name "mobvista" is reused for a BANNER entry and an INTERSTITIAL entry, a second
     * interstitial uses "mobvista-video", and the rewarded entry uses "mobvistaclips". Only the
     * banner carries a fingerprint (65), and no entry chains setNetworkName or enableIBAMode.
     */
    private static void registerMobvistaAdapters(
            final Context context,
            final Set<BaseAdapter> adapters) {

        // A class with Native in its name is registered under BANNER, so it counts among the
        // banner entries and not the NATIVE_AD ones.
        adapters.add(
                new MobvistaNativeBannerAdapter(
                        context,
                        "mobvista",
                        O7AdType.BANNER
                ).setFingerPrint(65));

        // Same name as the banner above but with INTERSTITIAL, so within this set a name alone
        // does not identify one entry; the type is needed too.
        adapters.add(
                new MobvistaInterstitialAdapter(
                        context,
                        "mobvista",
                        O7AdType.INTERSTITIAL
                )
        );

        // A second INTERSTITIAL entry for this network. It differs from the one above by class and
        // name, "mobvista-video", and not by type.
        adapters.add(
                new MobvistaNonRewardedAdapter(
                        context,
                        "mobvista-video",
                        O7AdType.INTERSTITIAL
                )
        );

        // Lowercase "mobvistaclips", unlike the capitalised Clips names most networks use. Each
        // string is stored exactly as typed, so changing its case changes the value.
        adapters.add(
                new MobvistaRewardedAdapter(
                        context,
                        "mobvistaclips",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * Two classes, each registered twice under the same type. The copies differ by name and by the
     * ChartboostCall passed as a fourth constructor argument: FIRST_CALL goes with the plain name
     * and SECOND_CALL with the "-2nd" name.
     */
    private static void registerChartboostAdapters(
            final Context context,
            final Set<BaseAdapter> adapters) {
        adapters.add(
                new ChartboostNonRewardedAdapter(
                        context,
                        "chartboost",
                        O7AdType.INTERSTITIAL,
                        ChartboostCall.FIRST_CALL
                )
        );

        // Keep "chartboost-2nd" and SECOND_CALL together; changing only one of them would pair the
        // second name with FIRST_CALL, or the plain name with SECOND_CALL.
        adapters.add(
                new ChartboostNonRewardedAdapter(
                        context,
                        "chartboost-2nd",
                        O7AdType.INTERSTITIAL,
                        ChartboostCall.SECOND_CALL
                )
        );

        adapters.add(
                new ChartboostRewardedAdapter(
                        context,
                        "ChartboostClips",
                        O7AdType.REWARDED,
                        ChartboostCall.FIRST_CALL
                )
        );

        // Rewarded counterpart of the pairing above: "ChartboostClips-2nd" with SECOND_CALL. That
        // makes four Chartboost entries, none with a fingerprint or other chained setup.
        adapters.add(
                new ChartboostRewardedAdapter(
                        context,
                        "ChartboostClips-2nd",
                        O7AdType.REWARDED,
                        ChartboostCall.SECOND_CALL
                )
        );
    }

    /**
     * Four ad types, each in plain, "-2nd" and "-13plus" form. The same name string appears under
     * BANNER, INTERSTITIAL and NATIVE_AD, so entries are told apart by type as well as name.
     * Rewarded names use a Clips suffix in mixed case: "WelrenexClips" but "iqzoneclips-13plus".
     * Banner fingerprints are 31, 32 and 82.
     */
    private static void registerWelrenexAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {

        adapters.add(
                new WelreNexBannerAdapter(
                        context,
                        "welrenex",
                        O7AdType.BANNER
                ).setFingerPrint(31));

        adapters.add(
                new WelreNexBannerAdapter(
                        context,
                        "welrenex-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(32));

        // Only the "-13plus" tier chains enableIBAMode(AdNetworkName.WELRENEX). On this banner it
        // runs on whatever setFingerPrint(82) returns, so both calls must return an adapter type.
        adapters.add(
                new WelreNexBannerAdapter(
                        context,
                        "welrenex-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(82)
                        .enableIBAMode(AdNetworkName.WELRENEX)
        );

        // The plain and "-2nd" interstitials chain nothing and are added exactly as their
        // constructor returns them.
        adapters.add(
                new WelreNexNonRewardedAdapter(
                        context,
                        "welrenex",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new WelreNexNonRewardedAdapter(
                        context,
                        "welrenex-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        // enableIBAMode is chained straight onto the constructor here, because non-banner entries
        // have no fingerprint step before it.
        adapters.add(
                new WelreNexNonRewardedAdapter(
                        context,
                        "welrenex-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.WELRENEX)
        );

        adapters.add(
                new WelreNexRewardedAdapter(
                        context,
                        "WelrenexClips",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new WelreNexRewardedAdapter(
                        context,
                        "WelrenexClips-2nd",
                        O7AdType.REWARDED
                )
        );

        // Although this name starts with "iqzoneclips", the entry is built from
        // WelreNexRewardedAdapter and passes AdNetworkName.WELRENEX, so it belongs to this group.
        adapters.add(
                new WelreNexRewardedAdapter(
                        context,
                        "iqzoneclips-13plus",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.WELRENEX)
        );

        adapters.add(
                new WelreNexNativeAdapter(
                        context,
                        "welrenex",
                        O7AdType.NATIVE_AD
                )
        );

        adapters.add(
                new WelreNexNativeAdapter(
                        context,
                        "welrenex-2nd",
                        O7AdType.NATIVE_AD
                )
        );

        // The last of twelve Welrenex entries: three tiers for each of four types, with
        // enableIBAMode on exactly the three "-13plus" ones.
        adapters.add(
                new WelreNexNativeAdapter(
                        context,
                        "welrenex-13plus",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.WELRENEX)
        );
    }

    /**
     * Applifier has plain, "-2nd" and "-3rd" tiers for interstitial and rewarded only. It has no
     * "-13plus" tier, so none of its six entries call enableIBAMode, and since it has no banners
     * none get a fingerprint.
     */
    private static void registerApplifierAdapters(
            final Context context,
            final Set<BaseAdapter> adapters) {
        adapters.add(
                new ApplifierNonRewardedAdapter(
                        context,
                        "applifier",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new ApplifierNonRewardedAdapter(
                        context,
                        "applifier-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        // Third interstitial tier. Its rewarded twin below is "ApplifierClips-3rd", which keeps
        // the capitalised Clips form.
        adapters.add(
                new ApplifierNonRewardedAdapter(
                        context,
                        "applifier-3rd",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new ApplifierRewardedAdapter(
                        context,
                        "ApplifierClips",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new ApplifierRewardedAdapter(
                        context,
                        "ApplifierClips-2nd",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new ApplifierRewardedAdapter(
                        context,
                        "ApplifierClips-3rd",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * Three tiers per type (plain, "-2nd", "-13plus") across banner, interstitial and rewarded,
     * nine entries in all. Banner fingerprints run 73, 74 and 75 in tier order, and each "-13plus"
     * entry chains enableIBAMode(AdNetworkName.APPLOVIN).
     */
    private static void registerApplovinAdapters(
            final Context context,
            final Set<BaseAdapter> adapters) {
        // banner adapters
        adapters.add(
                new ApplovinBannerAdapter(
                        context,
                        "applovin",
                        O7AdType.BANNER
                ).setFingerPrint(73));

        adapters.add(
                new ApplovinBannerAdapter(
                        context,
                        "applovin-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(74));

        // setFingerPrint(75) runs first and enableIBAMode is then called on its result. The value
        // added is whatever the second call returns.
        adapters.add(
                new ApplovinBannerAdapter(
                        context,
                        "applovin-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(75)
                        .enableIBAMode(AdNetworkName.APPLOVIN));

        // non rewarded adapters
        adapters.add(
                new ApplovinNonRewardedAdapter(
                        context,
                        "applovin",
                        O7AdType.INTERSTITIAL
                )
        );

        // The plain and "-2nd" interstitials carry no chained calls, so only the "-13plus"
        // interstitial below differs from its constructor's output.
        adapters.add(
                new ApplovinNonRewardedAdapter(
                        context,
                        "applovin-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new ApplovinNonRewardedAdapter(
                        context,
                        "applovin-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.APPLOVIN)
        );

        // rewarded adapters
        adapters.add(
                new ApplovinRewardedAdapter(
                        context,
                        "ApplovinClips",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new ApplovinRewardedAdapter(
                        context,
                        "ApplovinClips-2nd",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new ApplovinRewardedAdapter(
                        context,
                        "ApplovinClips-13plus",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.APPLOVIN)
        );
    }

    /**
     * Four tiers per type, where "-13plus-2nd" is added on top of the usual three, across
     * interstitial, rewarded and banner, twelve entries in all. Both "-13plus" tiers chain
     * enableIBAMode(AdNetworkName.SMAATO), while the plain and "-2nd" tiers chain nothing beyond
     * banner fingerprints.
     */
    private static void registerSmaatoAdapters(
            final Context context,
            final Set<BaseAdapter> adapters) {
        // non rewarded adapters
        adapters.add(
                new SmaatoNonRewardedAdapter(
                        context,
                        "smaato",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new SmaatoNonRewardedAdapter(
                        context,
                        "smaato-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new SmaatoNonRewardedAdapter(
                        context,
                        "smaato-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.SMAATO)
        );

        // The tier suffix is appended after "-13plus" rather than replacing it, giving
        // "smaato-13plus-2nd". The rewarded and banner groups below follow the same pattern.
        adapters.add(
                new SmaatoNonRewardedAdapter(
                        context,
                        "smaato-13plus-2nd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.SMAATO)
        );

        // rewarded adapters
        adapters.add(
                new SmaatoRewardedAdapter(
                        context,
                        "SmaatoClips",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new SmaatoRewardedAdapter(
                        context,
                        "SmaatoClips-2nd",
                        O7AdType.REWARDED
                )
        );

        adapters.add(
                new SmaatoRewardedAdapter(
                        context,
                        "SmaatoClips-13plus",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.SMAATO)
        );

        // Fourth rewarded tier. Like the interstitial above it calls enableIBAMode, because its
        // name carries "-13plus".
        adapters.add(
                new SmaatoRewardedAdapter(
                        context,
                        "SmaatoClips-13plus-2nd",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.SMAATO)
        );

        // banner adapters
        adapters.add(
                new SmaatoBannerAdapter(
                        context,
                        "smaato",
                        O7AdType.BANNER
                ).setFingerPrint(52));

        // Banners are registered last in this group and use fingerprints 52, 60, 61 and 81, which
        // do not run consecutively.
        adapters.add(
                new SmaatoBannerAdapter(
                        context,
                        "smaato-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(60));

        adapters.add(
                new SmaatoBannerAdapter(
                        context,
                        "smaato-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(61)
                        .enableIBAMode(AdNetworkName.SMAATO));

        // Across this file each fingerprint number is used by exactly one banner, and 81 belongs
        // to this fourth Smaato tier.
        adapters.add(
                new SmaatoBannerAdapter(
                        context,
                        "smaato-13plus-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(81)
                        .enableIBAMode(AdNetworkName.SMAATO));
    }

    /**
     * All eight Facebook entries, two tiers for each of banner, interstitial, rewarded and native,
     * chain enableIBAMode(AdNetworkName.FACEBOOK), even though no name contains "-13plus". There
     * are only plain and "-2nd" tiers.
     */
    private static void registerFacebookAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new FacebookBannerAdapter(
                        context,
                        "facebook",
                        O7AdType.BANNER
                ).setFingerPrint(12)
                        .enableIBAMode(AdNetworkName.FACEBOOK)
        );
        // Fingerprint 71 for the second tier, while the first banner uses 12. On both banners
        // enableIBAMode runs on the result of setFingerPrint.
        adapters.add(
                new FacebookBannerAdapter(
                        context,
                        "facebook-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(71)
                        .enableIBAMode(AdNetworkName.FACEBOOK)
        );
        // non rewarded adapters
        adapters.add(
                new FacebookNonRewardedAdapter(
                        context,
                        "facebook",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.FACEBOOK)
        );
        // The interstitial tiers reuse the banner names "facebook" and "facebook-2nd", told apart
        // here only by O7AdType.
        adapters.add(
                new FacebookNonRewardedAdapter(
                        context,
                        "facebook-2nd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.FACEBOOK)
        );
        // rewarded adapters
        adapters.add(
                new FacebookRewardedAdapter(
                        context,
                        "FacebookClips",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.FACEBOOK));
        // Rewarded entries use "FacebookClips" names. Like every entry in this group, they chain
        // enableIBAMode directly after the constructor.
        adapters.add(
                new FacebookRewardedAdapter(
                        context,
                        "FacebookClips-2nd",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.FACEBOOK));
        // native
        adapters.add(
                new FacebookNativeAdapter(
                        context,
                        "facebook",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.FACEBOOK)
        );

        // Native entries reuse "facebook" and "facebook-2nd" a third time, under NATIVE_AD.
        adapters.add(
                new FacebookNativeAdapter(
                        context,
                        "facebook-2nd",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.FACEBOOK)
        );
    }

    /**
     * Each of the seven InMobi entries chains setNetworkName(AdNetworkName.INMOBI). The "-13plus"
     * entries then also chain enableIBAMode with the same constant, so on those the network name
     * is set before IBA mode.
     */
    private static void registerInmobiAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new InMobiBannerAdapter(
                        context,
                        "InMobi",
                        O7AdType.BANNER
                ).setFingerPrint(2)
                        .setNetworkName(AdNetworkName.INMOBI)
        );
        // Banner fingerprints are 2 and 35. Banner names start with "InMobi", interstitial names
        // with "inmobi" and rewarded names with "InmobiClips", and each string is kept exactly as
        // written.
        adapters.add(
                new InMobiBannerAdapter(
                        context,
                        "InMobi-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(35)
                        .setNetworkName(AdNetworkName.INMOBI)
                        .enableIBAMode(AdNetworkName.INMOBI)
        );
        // non rewarded adapters
        adapters.add(
                new InMobiNonRewardedAdapter(
                        context,
                        "inmobi",
                        O7AdType.INTERSTITIAL)
                        .setNetworkName(AdNetworkName.INMOBI)
        );
        // InMobi has no "-2nd" banner or interstitial; only the rewarded type has a "-2nd" tier.
        adapters.add(
                new InMobiNonRewardedAdapter(
                        context,
                        "inmobi-13plus",
                        O7AdType.INTERSTITIAL)
                        .setNetworkName(AdNetworkName.INMOBI)
                        .enableIBAMode(AdNetworkName.INMOBI)
        );
        // rewarded adapters
        adapters.add(
                new InMobiRewardedAdapter(
                        context,
                        "InmobiClips",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.INMOBI));

        // Second rewarded tier, chaining only setNetworkName and not enableIBAMode.
        adapters.add(
                new InMobiRewardedAdapter(
                        context,
                        "InmobiClips-2nd",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.INMOBI));

        // Rewarded is the only InMobi type with three tiers: plain, "-2nd" and "-13plus".
        adapters.add(
                new InMobiRewardedAdapter(
                        context,
                        "InmobiClips-13plus",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.INMOBI)
                        .enableIBAMode(AdNetworkName.INMOBI));
    }

    /**
     * The largest group: six tiers (plain, "-2nd", "-3rd", "-13plus", "-13plus-2nd",
     * "-13plus-3rd") for each of four types, 24 entries. The three plain-family tiers chain
     * setNetworkName(AdNetworkName.ADMOB). The three "-13plus" tiers chain
     * enableIBAMode(AdNetworkName.ADMOB) instead and never call setNetworkName.
     */
    private static void registerAdmobAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "adMob",
                        O7AdType.BANNER
                ).setFingerPrint(1)
                        .setNetworkName(AdNetworkName.ADMOB));
        // The first banner is named "adMob" with a capital M, while the later tiers are lowercase.
        // Fingerprints by tier are 1, 70 and 85 for the plain tiers and 69, 83 and 86 for the
        // "-13plus" tiers, so fingerprint order does not follow tier order.
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "admob-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(70)
                        .setNetworkName(AdNetworkName.ADMOB));
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "admob-3rd",
                        O7AdType.BANNER
                ).setFingerPrint(85)
                        .setNetworkName(AdNetworkName.ADMOB));
        // From here on the chain switches from setNetworkName to enableIBAMode. These banners get
        // a fingerprint and IBA mode but no network name.
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "admob-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(69)
                        .enableIBAMode(AdNetworkName.ADMOB)
        );
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "admob-13plus-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(83)
                        .enableIBAMode(AdNetworkName.ADMOB)
        );
        adapters.add(
                new AdmobBannerAdapter(
                        context,
                        "admob-13plus-3rd",
                        O7AdType.BANNER
                ).setFingerPrint(86)
                        .enableIBAMode(AdNetworkName.ADMOB)
        );

        // non rewarded adapters
        adapters.add(
                new AdmobNonRewardedAdapter(
                    context,
                    "admob",
                    O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADMOB)
        );
        // Interstitial tiers carry no fingerprint. The plain-family ones chain setNetworkName
        // directly after the constructor.
        adapters.add(
                new AdmobNonRewardedAdapter(
                        context,
                        "admob-2nd",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADMOB)
        );
        adapters.add(
                new AdmobNonRewardedAdapter(
                        context,
                        "admob-3rd",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADMOB)
        );
        // As with banners, the "-13plus" interstitials chain only enableIBAMode.
        adapters.add(
                new AdmobNonRewardedAdapter(
                        context,
                        "admob-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADMOB)
        );
        adapters.add(
                new AdmobNonRewardedAdapter(
                        context,
                        "admob-13plus-2nd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADMOB)
        );
        adapters.add(
                new AdmobNonRewardedAdapter(
                        context,
                        "admob-13plus-3rd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        // rewarded adapters
        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "AdMobClips",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "AdMobClips-2nd",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        // Rewarded names mix cases. "AdMobClips", "AdMobClips-2nd" and "AdMobClips-13plus" are
        // capitalised, while "admobclips-3rd", "admobclips-13plus-2nd" and "admobclips-13plus-3rd"
        // are all lowercase.
        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "admobclips-3rd",
                        O7AdType.REWARDED
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "AdMobClips-13plus",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "admobclips-13plus-2nd",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobRewardedAdapter(
                        context,
                        "admobclips-13plus-3rd",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        //native adapters
        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob",
                        O7AdType.NATIVE_AD
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        // Native names repeat the interstitial names exactly, for example "admob-2nd", but under
        // NATIVE_AD.
        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob-2nd",
                        O7AdType.NATIVE_AD
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob-3rd",
                        O7AdType.NATIVE_AD
                ).setNetworkName(AdNetworkName.ADMOB)
        );

        // The native "-13plus" tiers follow the same rule as the other types: enableIBAMode and no
        // setNetworkName.
        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob-13plus",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob-13plus-2nd",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.ADMOB)
        );

        adapters.add(
                new AdmobNativeAdapter(
                        context,
                        "admob-13plus-3rd",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.ADMOB)
        );
    }

    /**
     * Six tiers as in the AdMob group, but only for banner and interstitial, twelve entries. The
     * plain, "-2nd" and "-3rd" tiers chain setNetworkName(AdNetworkName.ADX). The three "-13plus"
     * tiers chain only enableIBAMode(AdNetworkName.ADX).
     */
    private static void registerAdxAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx",
                        O7AdType.BANNER
                ).setFingerPrint(13)
                .setNetworkName(AdNetworkName.ADX)
        );
        // Plain-family banner fingerprints are 13, 36 and 87, none shared with any other banner in
        // this file.
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(36)
                .setNetworkName(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx-3rd",
                        O7AdType.BANNER
                ).setFingerPrint(87)
                .setNetworkName(AdNetworkName.ADX)
        );
        // "-13plus" banner fingerprints are 44, 84 and 88. Each goes through setFingerPrint before
        // enableIBAMode.
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(44)
                .enableIBAMode(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx-13plus-2nd",
                        O7AdType.BANNER
                ).setFingerPrint(84)
                .enableIBAMode(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxBannerAdapter(
                        context,
                        "adx-13plus-3rd",
                        O7AdType.BANNER
                ).setFingerPrint(88)
                .enableIBAMode(AdNetworkName.ADX)
        );
        // non rewarded adapters
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADX)
        );
        // Interstitials mirror the banner tiers one for one, without fingerprints.
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx-2nd",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx-3rd",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.ADX)
        );
        // Here too the "-13plus" interstitials drop setNetworkName and chain only enableIBAMode.
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx-13plus-2nd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADX)
        );
        adapters.add(
                new AdxNonRewardedAdapter(
                        context,
                        "adx-13plus-3rd",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.ADX)
        );

    }

    /**
     * Four entries under "o7hb" names, one plain and one "-13plus" each for banner and
     * interstitial. Every entry chains setNetworkName(AdNetworkName.O7HB), and the "-13plus" ones
     * add enableIBAMode with the same constant. Banner fingerprints are 90 and 91.
     */
    private static void registerRTBAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new RTBBannerAdapter(
                        context,
                        "o7hb",
                        O7AdType.BANNER
                ).setFingerPrint(90)
                        .setNetworkName(AdNetworkName.O7HB)
        );
        // Three chained calls in a row. Each works on the previous call's return value, and the
        // last one's result is what enters the set.
        adapters.add(
                new RTBBannerAdapter(
                        context,
                        "o7hb-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(91)
                        .setNetworkName(AdNetworkName.O7HB)
                        .enableIBAMode(AdNetworkName.O7HB)
        );
        // non rewarded adapters
        adapters.add(
                new RTBInterstitialAdapter(
                        context,
                        "o7hb",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.O7HB)
        );
        adapters.add(
                new RTBInterstitialAdapter(
                        context,
                        "o7hb-13plus",
                        O7AdType.INTERSTITIAL
                ).setNetworkName(AdNetworkName.O7HB)
                        .enableIBAMode(AdNetworkName.O7HB)
        );
    }

    /**
     * Plain and "-2nd" tiers for interstitial and rewarded only. No entry chains any setup call,
     * so the four adapters are added as their constructors return them.
     */
    private static void registerVungleAdapters(final Context context,
                                               final Set<BaseAdapter> adapters
    ) {
        // non rewarded adapters
        adapters.add(
                new VungleNonRewardedAdapter(
                        context,
                        "vungle",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new VungleNonRewardedAdapter(
                        context,
                        "vungle-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        // rewarded adapters
        adapters.add(
                new VungleRewardedAdapter(
                        context,
                        "VungleClips",
                        O7AdType.REWARDED
                )
        );

        // The rewarded "-2nd" tier completes the four Vungle entries.
        adapters.add(
                new VungleRewardedAdapter(
                        context,
                        "VungleClips-2nd",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * Same shape as the Vungle group: two interstitial and two rewarded entries, with no chained
     * calls.
     */
    private static void registerSupersonicAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // non rewarded adapters
        adapters.add(
                new SupersonicNonRewardedAdapter(
                        context,
                        "supersonic",
                        O7AdType.INTERSTITIAL
                )
        );

        adapters.add(
                new SupersonicNonRewardedAdapter(
                        context,
                        "supersonic-2nd",
                        O7AdType.INTERSTITIAL
                )
        );

        // rewarded adapters
        adapters.add(
                new SupersonicRewardedAdapter(
                        context,
                        "SupersonicClips",
                        O7AdType.REWARDED
                )
        );

        // The rewarded "-2nd" tier keeps the capitalised "SupersonicClips" form used by the tier
        // above.
        adapters.add(
                new SupersonicRewardedAdapter(
                        context,
                        "SupersonicClips-2nd",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * One entry per type. "superawesome" is reused for BANNER and INTERSTITIAL, and only the
     * banner gets a fingerprint (76).
     */
    private static void registerSuperawesomeAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapter
        adapters.add(
                new SuperawesomeBannerAdapter(
                        context,
                        "superawesome",
                        O7AdType.BANNER
                ).setFingerPrint(76));

        // non rewarded adapters
        adapters.add(
                new SuperawesomeNonRewardedAdapter(
                        context,
                        "superawesome",
                        O7AdType.INTERSTITIAL
                )
        );

        // rewarded adapters
        adapters.add(
                new SuperawesomeRewardedAdapter(
                        context,
                        "SuperawesomeClips",
                        O7AdType.REWARDED
                )
        );
    }

    /**
     * Plain and "-13plus" tiers for banner, interstitial, rewarded and native, eight entries. Only
     * the "-13plus" ones chain enableIBAMode(AdNetworkName.MYTARGET). Banner fingerprints are 78
     * and 80, and the rewarded names are lowercase "mytargetclips".
     */
    private static void registerMytargetAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // banner adapters
        adapters.add(
                new MytargetBannerAdapter(
                        context,
                        "mytarget",
                        O7AdType.BANNER
                ).setFingerPrint(78)
        );
        // setFingerPrint(80) runs before enableIBAMode, so IBA mode is applied to whatever the
        // fingerprint call returns.
        adapters.add(
                new MytargetBannerAdapter(
                        context,
                        "mytarget-13plus",
                        O7AdType.BANNER
                ).setFingerPrint(80)
                        .enableIBAMode(AdNetworkName.MYTARGET)
        );
        // non rewarded adapters
        adapters.add(
                new MytargetNonRewardedAdapter(
                        context,
                        "mytarget",
                        O7AdType.INTERSTITIAL
                )
        );
        // The "-13plus" interstitial chains enableIBAMode directly after the constructor.
        adapters.add(
                new MytargetNonRewardedAdapter(
                        context,
                        "mytarget-13plus",
                        O7AdType.INTERSTITIAL
                ).enableIBAMode(AdNetworkName.MYTARGET));
        // rewarded adapters
        adapters.add(
                new MytargetRewardedAdapter(
                        context,
                        "mytargetclips",
                        O7AdType.REWARDED
                )
        );
        adapters.add(
                new MytargetRewardedAdapter(
                        context,
                        "mytargetclips-13plus",
                        O7AdType.REWARDED
                ).enableIBAMode(AdNetworkName.MYTARGET)
        );
        // native
        adapters.add(
                new MytargetNativeAdapter(
                        context,
                        "mytarget",
                        O7AdType.NATIVE_AD
                )
        );
        // The native "-13plus" entry reuses "mytarget-13plus", the same name as the banner and
        // interstitial entries of that tier.
        adapters.add(
                new MytargetNativeAdapter(
                        context,
                        "mytarget-13plus",
                        O7AdType.NATIVE_AD
                ).enableIBAMode(AdNetworkName.MYTARGET)
        );
    }

    /**
     * A single interstitial entry named "o7promo" with no chained setup. It is the only register
     * method that adds exactly one adapter.
     */
    private static void registerCrosspromoAdapters(
            final Context context,
            final Set<BaseAdapter> adapters
    ) {
        // non rewarded adapters
        adapters.add(
                new CrosspromoNonRewardedAdapter(
                        context,
                        "o7promo",
                        O7AdType.INTERSTITIAL
                )
        );
    }

    /**
     * Builds one adapter per call and, unlike getAdapters, adds it to no set, so the caller owns
     * the result and must handle a null return. Only adNetworkName and adApiEndpoint are checked.
     * context, adDownloadHandler, adsConfig and deviceSizeProvider go to the constructor
     * unchecked.
     */
    public static BaseAdapter createS2SAdapter(final Context context,
                                               final Handler adDownloadHandler,
                                               final BaseConfig adsConfig,
                                               final DeviceSizeProvider deviceSizeProvider,
                                               final String adNetworkName,
                                               final String adApiEndpoint,
                                               final O7AdType adType) {
        // required fields are not set
        if (adNetworkName == null || adApiEndpoint == null) {
            // Returns null rather than throwing. An empty name or endpoint passes this test,
            // because only null is rejected.
            return null;
        }

        // create S2S adapter
        if (adType == O7AdType.BANNER) {
            // Reached only when adType equals O7AdType.BANNER under ==, so the argument must be
            // that exact constant. The same seven values go to both constructors, in the same
            // order.
            return new S2SBannerAdapter(
                    context,
                    adNetworkName,
                    adType,
                    adDownloadHandler,
                    adApiEndpoint,
                    adsConfig,
                    deviceSizeProvider
            );
        } else {
            // Every other adType, including INTERSTITIAL, REWARDED, NATIVE_AD and a null adType,
            // falls through to here. For example, REWARDED with a non-null name and endpoint
            // returns an S2SFullpageAdapter that carries REWARDED as its type.
            return new S2SFullpageAdapter(
                    context,
                    adNetworkName,
                    adType,
                    adDownloadHandler,
                    adApiEndpoint,
                    adsConfig,
                    deviceSizeProvider
            );
        }
    }
}

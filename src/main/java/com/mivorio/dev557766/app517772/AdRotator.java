/*
 * Chooses which sliding banner to show by drawing a random number from 0 to 99 and comparing it
 * against cumulative cut-offs built from per-network percentages. The percentages and cut-offs are
 * static, so every AdRotator instance shares them, as it shares the lazily created ad objects.
 * onActivity forwards the current activity to whichever ad objects exist. pickBanner creates its
 * banner on first use, ties it back to this rotator and marks it visible.
 */
package com.mivorio.dev557766.app517772;

import android.app.Activity;

import java.util.Random;

public final class AdRotator implements AdProvider {
    /**
     * Ad holders stay null until pickBanner creates one, so each use of them checks for null
     * first.
     */
    private static InterstitialAd adMobAd;
    private static NativeAd facebookAd;
    private static NullBannerHandler millennialAd;
    private static NullInterstitialHandler mobPartnerAd;
    private static RewardedAd adZerkAd;
    private static OfferWall leadBoltAd;
    private static StaticBannerAd staticBannerAd;
    private static PopupAd popupAd;
    private static ExitAd exitAd;
    private static SplashAd splashAd;
    private static NoAdBanner noAdBanner;
    private static StartAppAd startAppAd;
    private static AirpushAd airpushAd;
    private static Airpush360Ad airpush360Ad;
    private static UrlBanner urlBanner;

    /**
     * Reset to 0 whenever pickBanner hands out a banner.
     */
    private static int requestCount;

    /**
     * ADS_DISABLED is constant false, so every branch guarded by it, including the leadBolt share
     * and the StaticBannerAd choice, is skipped.
     */
    private static final boolean ADS_DISABLED = false;
    private static final boolean ADS_ENABLED = true;

    static {
        // Assigns the static fields declared further down. Those declarations have no
        // initializers, so these values stand; initialized, which has one, is set to false after
        // this block. staticAdPercentage starts at 100, so pickBanner leaves the percentages as
        // they are.
        adMobPercentage = 0;
        facebookPercentage = -1;
        millennialMediaPercentage = -1;
        mobPartnerPercentage = 0;
        adZerkPercentage = 0;
        javascriptAdPercentage = -1;
        staticAdPercentage = 100;
        leadBoltPercentage = 0;
        adIQuityPercentage = 0;
        amazonPercentage = 0;
        samsungAdHubPercentage = -1;
        appLovinPercentage = -1;
        startAppPercentage = -1;
        airpushPercentage = 0;
        airpush360Percentage = -1;
        adMobCutOff = -1;
        facebookCutOff = -1;
        millennialMediaCutOff = -1;
        mobPartnerCutOff = -1;
        adZerkCutOff = -1;
        javascriptAdCutOff = -1;
        leadBoltCutOff = -1;
        adIQuityCutOff = -1;
        amazonCutOff = -1;
        samsungAdHubCutOff = -1;
        appLovinCutOff = -1;
        startAppCutOff = -1;
        airpushCutOff = -1;
        airpush360CutOff = -1;
        staticAdCutOff = -1;
    }
    private static int adMobPercentage;
    private static int facebookPercentage;
    private static int millennialMediaPercentage;
    private static int mobPartnerPercentage;
    private static int adZerkPercentage;
    private static int javascriptAdPercentage;
    private static int staticAdPercentage;
    private static int leadBoltPercentage;
    private static int adIQuityPercentage;
    private static int amazonPercentage;
    private static int samsungAdHubPercentage;
    private static int appLovinPercentage;
    private static int startAppPercentage;
    private static int airpushPercentage;
    private static int airpush360Percentage;
    private static int adMobCutOff;
    private static int facebookCutOff;
    private static int millennialMediaCutOff;
    private static int mobPartnerCutOff;
    private static int adZerkCutOff;
    private static int javascriptAdCutOff;
    private static int leadBoltCutOff;
    private static int adIQuityCutOff;
    private static int amazonCutOff;
    private static int samsungAdHubCutOff;
    private static int appLovinCutOff;
    private static int startAppCutOff;
    private static int airpushCutOff;
    private static int airpush360CutOff;
    private static int staticAdCutOff;
    private static boolean initialized = false;

    /**
     * Calls onActivity on each ad object created so far and skips the null ones. In this class
     * only pickBanner assigns any of them: urlBanner, or staticBannerAd on the leadBolt branch.
     */
    static void onActivity(final Activity activity) {
        if (adMobAd != null) {
            adMobAd.onActivity(activity);
        }
        if (facebookAd != null) {
            facebookAd.onActivity(activity);
        }
        if (millennialAd != null) {
            millennialAd.onActivity(activity);
        }
        if (mobPartnerAd != null) {
            mobPartnerAd.onActivity(activity);
        }
        if (adZerkAd != null) {
            adZerkAd.onActivity(activity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.onActivity(activity);
        }
        if (staticBannerAd != null) {
            staticBannerAd.onActivity(activity);
        }
        if (popupAd != null) {
            popupAd.onActivity(activity);
        }
        if (exitAd != null) {
            exitAd.onActivity(activity);
        }
        if (splashAd != null) {
            splashAd.onActivity(activity);
        }
        if (noAdBanner != null) {
            noAdBanner.onActivity(activity);
        }
        if (startAppAd != null) {
            startAppAd.onActivity(activity);
        }
        if (airpushAd != null) {
            airpushAd.onActivity(activity);
        }
        if (airpush360Ad != null) {
            airpush360Ad.onActivity(activity);
        }
        if (urlBanner != null) {
            urlBanner.onActivity(activity);
        }
    }

    /**
     * Evaluates to 9, because computeMaxCount returns 1 while ADS_DISABLED is false.
     */
    private final static int maxCount = Math.max(computeMaxCount(), 9);

    /**
     * Counts the networks that share the percentage split: one for the static ad, plus one more
     * for leadBolt only when ADS_DISABLED is true.
     */
    private static int computeMaxCount() {
        int count = 0;
        if (ADS_DISABLED) {
            ++count;
        }
        ++count;
        return count;
    }

    static void prepareNativeAds() {
        // None of the ad types does any work here.
        if (adMobAd != null) {
        }
        if (facebookAd != null) {
        }
        if (millennialAd != null) {
        }
        if (mobPartnerAd != null) {
        }
        if (adZerkAd != null) {
        }
        if (leadBoltAd != null) {
        }
        if (staticBannerAd != null) {
        }
        if (popupAd != null) {
        }
        if (exitAd != null) {
        }
        if (splashAd != null) {
        }
        if (noAdBanner != null) {
        }
        if (startAppAd != null) {
        }
        if (airpushAd != null) {
        }
        if (airpush360Ad != null) {
        }
        if (urlBanner != null) {
        }
    }

    static void prepareVideoAds() {
        // None of the ad types does any work here.
        if (adMobAd != null) {
        }
        if (facebookAd != null) {
        }
        if (millennialAd != null) {
        }
        if (mobPartnerAd != null) {
        }
        if (adZerkAd != null) {
        }
        if (leadBoltAd != null) {
        }
        if (staticBannerAd != null) {
        }
        if (popupAd != null) {
        }
        if (exitAd != null) {
        }
        if (splashAd != null) {
        }
        if (noAdBanner != null) {
        }
        if (startAppAd != null) {
        }
        if (airpushAd != null) {
        }
        if (airpush360Ad != null) {
        }
        if (urlBanner != null) {
        }
    }

    static void prepareInterstitials() {
        // None of the ad types does any work here.
        if (adMobAd != null) {
        }
        if (facebookAd != null) {
        }
        if (millennialAd != null) {
        }
        if (mobPartnerAd != null) {
        }
        if (adZerkAd != null) {
        }
        if (leadBoltAd != null) {
        }
        if (staticBannerAd != null) {
        }
        if (popupAd != null) {
        }
        if (exitAd != null) {
        }
        if (splashAd != null) {
        }
        if (noAdBanner != null) {
        }
        if (startAppAd != null) {
        }
        if (airpushAd != null) {
        }
        if (airpush360Ad != null) {
        }
        if (urlBanner != null) {
        }
    }

    static void prepareBannerAds() {
        // None of the ad types does any work here.
        if (adMobAd != null) {
        }
        if (facebookAd != null) {
        }
        if (millennialAd != null) {
        }
        if (mobPartnerAd != null) {
        }
        if (adZerkAd != null) {
        }
        if (leadBoltAd != null) {
        }
        if (staticBannerAd != null) {
        }
        if (popupAd != null) {
        }
        if (exitAd != null) {
        }
        if (splashAd != null) {
        }
        if (noAdBanner != null) {
        }
        if (startAppAd != null) {
        }
        if (airpushAd != null) {
        }
        if (airpush360Ad != null) {
        }
        if (urlBanner != null) {
        }
    }

    static void onDestroy() {
    }

    @Override
    public final SlidingBannerBase pickBanner() {
        SlidingBannerBase banner = null;

        if (ADS_ENABLED) {
            final Random rand = new Random();
            // value is in 0..99, so a cut-off of 100 always matches and a cut-off of 0 never does.
            final int value = rand.nextInt(100);
            int count = computeMaxCount();
            // The split is redone only when the enabled shares do not add up to 100. With the
            // static block's settings they sum to exactly 100, so the split is skipped.
            if ((ADS_DISABLED ? 0 + leadBoltPercentage : 0)
                    + staticAdPercentage != 100
                    && count > 0) {
                // For count 1 this gives remaining 0 and split 100, so staticAdPercentage becomes
                // 100. With a count of 3 it would give a split of 33, and the remainder of 1 would
                // go to the first share, making 34.
                int remainingPercentage = 100 % count;
                int splitPercentage = count == 1 ? 100 : 100 / count;
                if (ADS_DISABLED) {
                    leadBoltPercentage = splitPercentage + remainingPercentage;
                    remainingPercentage = 0;
                }
                staticAdPercentage = splitPercentage + remainingPercentage;
            }
            // initialized is never set to true in this class, so the cut-offs are recomputed on
            // every call.
            if (!initialized) {
                if (ADS_DISABLED) {
                    leadBoltCutOff = 0 + leadBoltPercentage;
                }
                // The cut-offs accumulate. Values below leadBoltCutOff take the first branch, and
                // values from there up to staticAdCutOff take the url banner. With only the static
                // share enabled the cut-off is 0 + 100 = 100.
                staticAdCutOff = (ADS_DISABLED ? 0 + leadBoltPercentage : 0)
                        + staticAdPercentage;
            }

            // With the static block's values, value (0..99) is always below staticAdCutOff (100),
            // so the url banner is chosen.
            if (ADS_DISABLED && value < leadBoltCutOff) {
                if (staticBannerAd == null) {
                    staticBannerAd = new StaticBannerAd();
                }
                banner = staticBannerAd;
            } else if (value < staticAdCutOff) {
                // Created once and reused by later calls, and by other instances too, because the
                // field is static.
                if (urlBanner == null) {
                    urlBanner = new UrlBanner("http://www.appmaker.example/?utm_source=static_banner&utm_medium=app&utm_campaign=builder_app");
                }
                banner = urlBanner;
            }
            // Sets up the chosen banner before returning it: host points back to this rotator, it
            // is marked visible, and the request count is cleared.
            if (banner != null) {
                banner.host = this;
                banner.visible = true;
                requestCount = 0;
            }
        }
        return banner;
    }
}

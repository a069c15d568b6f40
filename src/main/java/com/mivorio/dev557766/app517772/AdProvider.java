package com.mivorio.dev557766.app517772;

/**
 * Chooses the banner a screen shows.
 */
public interface AdProvider {
    /**
     * Returns the chosen banner, or null when none is chosen.
     */
    SlidingBannerBase pickBanner();
}

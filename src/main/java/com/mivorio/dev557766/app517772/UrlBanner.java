package com.mivorio.dev557766.app517772;

/**
 * Stand-in for a banner from an outside ad service that links to a web page, which this build
 * does not include. Like StaticBannerAd it never shows; it keeps its link and the screen
 * AdRotator last handed it.
 */
final class UrlBanner extends StaticBannerAd {
    final String url;

    UrlBanner(final String url) {
        this.url = url;
    }
}

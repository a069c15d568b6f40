package com.mivorio.dev557766.app517772;

/**
 * Stand-in for the outside analytics service the app starts: nothing is collected or sent.
 */
final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    static void initialize() {
    }
}

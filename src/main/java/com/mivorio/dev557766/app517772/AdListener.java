package com.mivorio.dev557766.app517772;

/**
 * The way a shown banner slides out of view once its time is up.
 */
public enum AdListener {
    UP,
    DOWN
}

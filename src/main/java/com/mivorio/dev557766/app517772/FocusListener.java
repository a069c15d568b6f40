package com.mivorio.dev557766.app517772;

/**
 * Listener interface available on an AudioFocusHelper instance.
 */
public interface FocusListener {
    void onFocusGained();
    /**
     * canDuck is true only for a transient loss that allows ducking.
     */
    void onFocusLost(boolean canDuck);
}

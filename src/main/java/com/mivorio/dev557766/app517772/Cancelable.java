/*
 * Cancel contract; FileDeleteTask meets it through AsyncTask's own cancel(boolean).
 */
package com.mivorio.dev557766.app517772;

public interface Cancelable
{
    boolean cancel(boolean mayInterruptIfRunning);
    
}

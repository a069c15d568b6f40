/*
 * Receives FileDeleteTask's result: true when File.delete succeeded.
 */
package com.mivorio.dev557766.app517772;

public interface DeleteCallback
{
    void onResult(final boolean deleted);
    
}

/*
 * Subtype of Cancelable that declares no further methods of its own.
 */
package com.mivorio.dev557766.app517772;

public interface CancelableTask extends Cancelable
{
}

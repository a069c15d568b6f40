/*
 * Supplies an array of class names for a given Context.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;

public interface ClassNamesProvider
{
    
    String[] getClassNamesArray(final Context context);
}

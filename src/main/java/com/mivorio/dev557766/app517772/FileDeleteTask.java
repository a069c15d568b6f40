/*
 * AsyncTask that deletes the file at the path given as its first parameter off the main thread and
 * reports File.delete's result to a DeleteCallback.
 */
package com.mivorio.dev557766.app517772;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancelable
{
    private DeleteCallback callback;
    
    public FileDeleteTask(final DeleteCallback callback) {
        super();
        this.callback = callback;
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        final String[] paths = (String[])params;
        final File file = new File(paths[0]);
        boolean result = false;
        // A task cancelled before this point skips the delete and yields false.
        if (!this.isCancelled()) {
            result = file.delete();
        }
        return new Boolean(result);
    }
    
    @Override
    protected final void onCancelled() {
        // Dropping the callback keeps a cancelled task from reporting through it.
        this.callback = null;
    }
    
    @Override
    protected final void onPostExecute(final Object deleted) {
        final Boolean result = (Boolean)deleted;
        if (!this.isCancelled() && this.callback != null) {
            this.callback.onResult(result);
        }
    }
}

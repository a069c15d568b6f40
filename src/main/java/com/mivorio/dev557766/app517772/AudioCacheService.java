/*
 * Runs an Android service that holds one in-memory audio cache map and coordinates three helper
 * services around it: FileDownloader fetches audio files, AudioCacheSaver writes the map to a
 * file, and AudioCacheLoader reads it back. Requests go out as intents built here, and results
 * come back as broadcasts handled by the three nested receivers. The receivers update the shared
 * map and the service's loading, saving and pending fields, then re-send AudioCache broadcasts
 * limited to this package. Switching to another cache file saves the loaded one first and loads
 * the pending one only once the saver has reported back. The CacheStore methods delegate to the
 * map and return neutral defaults after onDestroy has set it to null.
 */
package com.mivorio.dev557766.app517772;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    /**
     * Name of the file whose contents are now in cache; empty until a LOADED broadcast matches,
     * and compared by switchCache and saved again by onDestroy.
     */
    String loadedFile;
    /**
     * True from the start of a load until a matching loader broadcast arrives, and reset by
     * onCreate and onDestroy.
     */
    boolean loading;
    /**
     * File of the load in flight; loadCache refuses to start the same file twice, and the loader
     * receiver drops results for any other name.
     */
    String loadingFile;
    /**
     * File to load once the current save ends; an empty string means none is waiting.
     */
    String pendingFile;
    /**
     * Each receiver is registered once in onCreate and unregistered and nulled in onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Set when a save starts and cleared by the saver receiver or by onCreate and onDestroy.
     */
    boolean saving;
    /**
     * File of the save in flight; saveCache skips a request for the same name, and the saver
     * receiver ignores other names.
     */
    String savingFile;
    private final Handler handler;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Backing map for all CacheStore calls; the loader receiver swaps in a whole new map, and
     * onDestroy sets it to null, which is why every delegating method checks it.
     */
    CacheStore cache;
    /**
     * Holds only the most recent listener passed to addListener; each call replaces the previous
     * one.
     */
    StateListener listener;
    
    /**
     * Starts with an empty map so delegating calls work before any cache file has been loaded;
     * onCreate keeps this map unless it is null or the EMPTY instance.
     */
    public AudioCacheService() {
        this.loadedFile = "";
        this.pendingFile = "";
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }
    
    /**
     * Hands a parcelable copy of the map to AudioCacheSaver; the cast needs cache to be an
     * AudioCacheMap, which every assignment in this class stores. A repeated request for the name
     * already being saved is dropped, so only one save per file is in flight. With a null
     * savingFile, as before onCreate, the equals test is false and the save goes ahead.
     */
    private void saveCache(final String savingFile) {
        if (savingFile != null && savingFile.length() > 0 && this.cache != null && !savingFile.equals(this.savingFile)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", savingFile);
            this.saving = true;
            this.savingFile = savingFile;
            this.startService(intent);
        }
    }
    
    /**
     * Delegates to the map, or returns CacheItem.empty() once the map is gone.
     */
    @Override
    public final CacheItem getItem(final String url) {
        if (this.cache != null) {
            return this.cache.getItem(url);
        }
        return CacheItem.empty();
    }
    
    @Override
    public final String getDirectory() {
        if (this.cache != null) {
            return this.cache.getDirectory();
        }
        return "";
    }
    
    /**
     * Stores the listener on the service only; the map gets its own listener in onCreate and in
     * the loader receiver, not this one.
     */
    @Override
    public final void addListener(final StateListener listener) {
        this.listener = listener;
    }
    
    /**
     * Each mutator below forwards to the map and silently does nothing when it is null.
     */
    @Override
    public final void setProgress(final String url, final int progress) {
        if (this.cache != null) {
            this.cache.setProgress(url, progress);
        }
    }
    
    @Override
    public final void putItem(final String url, final int progress, final AudioCacheState audioCacheState) {
        if (this.cache != null) {
            this.cache.putItem(url, progress, audioCacheState);
        }
    }
    
    @Override
    public final void putState(final String url, final AudioCacheState audioCacheState) {
        if (this.cache != null) {
            this.cache.putState(url, audioCacheState);
        }
    }
    
    @Override
    public final void putTitle(final String url, final String title) {
        if (this.cache != null) {
            this.cache.putTitle(url, title);
        }
    }
    
    /**
     * setPackage keeps the broadcast inside this app, and the DEFAULT category means a receiver's
     * filter must list that category to match.
     */
    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final void putDownloaded(final String url, final boolean downloaded) {
        if (this.cache != null) {
            this.cache.putDownloaded(url, downloaded);
        }
    }
    
    /**
     * Returns true if a download was started or the file is already in place, and false for a null
     * map, an empty uri or no connectivity. A fresh fetch happens when overwrite is set, the entry
     * is not marked downloaded, or its file is missing. For example, with a downloaded entry whose
     * file exists and overwrite false, the state becomes READY, ALREADY_IN_CACHE is broadcast and
     * the result is true. In every case true only means the request was handled; completion
     * arrives later through FileDownloaderReceiver.
     */
    public final boolean download(final String uri, final boolean overwrite, final boolean autoplay) {
        boolean started = true;
        if (this.cache == null || uri == null || uri.length() <= 0) {
            started = false;
        }
        else if (overwrite || !this.cache.isDownloaded(uri) || !new File(this.cache.getPathFor(uri)).exists()) {
            if (!ConnectivityChecker.isAvailable()) {
                started = false;
            }
            else {
                // QUEUED is set before the downloader starts; FileDownloaderReceiver later moves
                // it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                this.cache.putState(uri, AudioCacheState.QUEUED);
                // Makes sure the target directory exists before the downloader writes to the path
                // from getPathFor; mkdirs returns false when it already exists, and the result is
                // not used.
                new File(this.cache.getDirectory()).mkdirs();
                this.cache.putTitle(uri, this.cache.getTitle(uri));
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", this.cache.getPathFor(uri));
                // Asks the server for audio and lists text/html as unacceptable, so an HTML page
                // returned in place of audio is not taken as the file.
                intent.putExtra("com.mivorio.dev557766.app517772.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.OVERWRITE", overwrite);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev557766.app517772.extra.UNACCEPTABLE_MIME_TYPES", list);
                this.startService(intent);
            }
        }
        else {
            // File already present and no overwrite requested: no network is used, and listeners
            // get the existing path with the autoplay flag passed through.
            this.cache.putState(uri, AudioCacheState.READY);
            final Intent intent2 = new Intent();
            intent2.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent2.addCategory("android.intent.category.DEFAULT");
            intent2.setPackage(this.getPackageName());
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", this.cache.getPathFor(uri));
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", autoplay);
            this.sendBroadcast(intent2);
        }
        return started;
    }
    
    /**
     * Sends ERROR with an empty FILE extra and no message, so listeners cannot tell which file
     * failed; the loader and saver receivers use this form.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", "");
        this.sendBroadcast(intent);
    }
    
    /**
     * The state is sent as its enum name, so a receiver can turn it back with
     * AudioCacheState.valueOf.
     */
    final void broadcastStatus(final String url, final AudioCacheState audioCacheState) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.STATUS", audioCacheState.name());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", url);
        this.sendBroadcast(intent);
    }
    
    final void broadcastDownloading(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }
    
    /**
     * Answers false when the map is gone, so callers cannot tell an unknown uri from a destroyed
     * service.
     */
    @Override
    public final boolean isCached(final String url) {
        if (this.cache != null) {
            return this.cache.isCached(url);
        }
        return false;
    }
    
    final void broadcastDeleted(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final boolean isDownloaded(final String url) {
        if (this.cache != null) {
            return this.cache.isDownloaded(url);
        }
        return false;
    }
    
    /**
     * Falls back to NONE when the map is gone.
     */
    @Override
    public final AudioCacheState getState(final String url) {
        if (this.cache != null) {
            return this.cache.getState(url);
        }
        return AudioCacheState.NONE;
    }
    
    /**
     * Shares the ERROR action with broadcastError and broadcastFileError; only the extras differ,
     * and this is the only form that carries a message.
     */
    final void broadcastErrorMessage(final String file, final String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", file);
        this.sendBroadcast(intent);
    }
    
    /**
     * The path, name and title getters below all return an empty string when the map is gone.
     */
    @Override
    public final String getPathFor(final String url) {
        if (this.cache != null) {
            return this.cache.getPathFor(url);
        }
        return "";
    }
    
    @Override
    public final String getNameFor(final String url) {
        if (this.cache != null) {
            return this.cache.getNameFor(url);
        }
        return "";
    }
    
    @Override
    public final String getTitle(final String url) {
        if (this.cache != null) {
            return this.cache.getTitle(url);
        }
        return "";
    }
    
    /**
     * Asks AudioCacheLoader to read the named file; the new map arrives later through
     * AudioCacheLoaderReceiver and replaces cache. A repeat of the file already loading is
     * dropped. If the loaded file is also the pending one, pendingFile is cleared so the saver
     * receiver does not start the same load again.
     */
    final void loadCache(final String loadingFile) {
        if (loadingFile != null && loadingFile.length() > 0 && this.cache != null && !loadingFile.equals(this.loadingFile)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", loadingFile);
            this.loading = true;
            this.loadingFile = loadingFile;
            this.startService(intent);
            if (loadingFile.equals(this.pendingFile)) {
                this.pendingFile = "";
            }
        }
    }
    
    // Saves the current cache first; the pending file is loaded once the save has finished.
    public final void switchCache(final String pendingFile) {
        // Three cases: with nothing loaded the file is loaded at once; with the same file loaded
        // the pending name is dropped; otherwise it waits in pendingFile while the loaded file is
        // saved. Example: loadedFile "a.dat" and switchCache("b.dat") sets pendingFile "b.dat" and
        // saves "a.dat"; the saver result for "a.dat" then calls loadCache("b.dat").
        if (pendingFile != null && pendingFile.length() > 0) {
            if (this.loadedFile == null || this.loadedFile.length() == 0) {
                this.loadCache(pendingFile);
            }
            else if (!pendingFile.equals(this.loadedFile)) {
                this.pendingFile = pendingFile;
                this.saveCache(this.loadedFile);
            }
            else {
                this.pendingFile = "";
            }
        }
    }
    
    /**
     * Acts only for an entry in DOWNLOADING state; QUEUED and every other state are left as they
     * are.
     */
    public final void cancelDownload(final String uri) {
        if (this.cache != null && uri != null && uri.length() > 0) {
            final AudioCacheState state = this.cache.getState(uri);
            if (state != AudioCacheState.QUEUED && state == AudioCacheState.DOWNLOADING) {
                // Sends the CANCEL action to FileDownloader with the uri; the state becomes
                // CANCELLED only when FileDownloaderReceiver gets the downloader's CANCELLED
                // broadcast.
                final Intent intent = new Intent("com.mivorio.dev557766.app517772.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", uri);
                this.startService(intent);
            }
        }
    }
    
    /**
     * Returns false for a null map, an empty uri or an entry not marked downloaded, and true
     * otherwise. An existing file is removed by an asynchronous FileDeleteTask whose callback gets
     * the service, uri and path. A file already missing from disk only has its downloaded flag
     * cleared and its state set to READY. An empty path leaves the entry unchanged.
     */
    public final boolean deleteCachedFile(final String uri) {
        boolean deleting = true;
        if (this.cache == null || uri == null || uri.length() <= 0 || !this.cache.isDownloaded(uri)) {
            deleting = false;
        }
        else {
            final String pathFor = this.cache.getPathFor(uri);
            if (pathFor != null && pathFor.length() > 0) {
                if (new File(pathFor).exists()) {
                    new FileDeleteTask(new FileDeleteCallback(this, uri, pathFor)).execute(new String[] { pathFor });
                }
                else {
                    this.cache.putDownloaded(uri, false);
                    this.cache.putState(uri, AudioCacheState.READY);
                }
            }
        }
        return deleting;
    }
    
    /**
     * The SAVED, LOADED and CANCELLED broadcasts below repeat the helper services' results under
     * AudioCache actions; broadcastCancelled serves both loader and saver cancellations.
     */
    final void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }
    
    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }
    
    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }
    
    final void broadcastFileError(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", file);
        this.sendBroadcast(intent);
    }
    
    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder(this);
    }
    
    /**
     * Replaces a null or EMPTY map with a new one before attaching ServiceStateListener to it.
     * Each receiver is registered only if it does not exist yet, so a repeated onCreate does not
     * register twice. The saving and loading markers are reset when their receivers are
     * registered, so no leftover name blocks the first save or load.
     */
    public void onCreate() {
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        this.cache.addListener(new ServiceStateListener(this));
        if (this.downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev557766.app517772.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerReceiver(this.saverReceiver, intentFilter2);
                this.saving = false;
                this.savingFile = "";
            }
        }
        if (this.loaderReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.LOADED");
            intentFilter3.addAction("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter3.addAction("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerReceiver(this.loaderReceiver, intentFilter3);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }
    
    /**
     * Receivers are unregistered first, so later helper results are no longer handled here.
     * Clearing savingFile lets the final saveCache pass its duplicate check. The save must run
     * before cache is set to null, because saveCache does nothing without a map. An empty
     * loadedFile means nothing is saved.
     */
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }
        this.saveCache(this.loadedFile);
        if (this.cache != null) {
            // Detaches the map's listener so the map no longer reports state changes after the
            // service is gone.
            this.cache.addListener(null);
        }
        // From here on every delegating method returns its fallback value.
        this.cache = null;
    }
    
    /**
     * Dispatches on the action. START, SET_ITEM and unknown actions do nothing here. SAVE_CACHE
     * and LOAD_CACHE fall back to a default file name when FILENAME is missing or empty, and
     * DOWNLOAD and DELETE ignore their return values. START_NOT_STICKY tells the system not to
     * recreate the service after it is killed unless new start requests are pending.
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (!action.equals("com.mivorio.dev557766.app517772.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.SAVE_CACHE")) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                String filename;
                if (stringExtra != null && stringExtra.length() != 0) {
                    filename = stringExtra;
                }
                else {
                    filename = "com.mivorio.dev557766.app517772_cache.dat";
                }
                this.saveCache(filename);
            }
            else if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.LOAD_CACHE")) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                String filename;
                if (stringExtra2 != null && stringExtra2.length() != 0) {
                    filename = stringExtra2;
                }
                else {
                    filename = "com.mivorio.dev557766.app517772_cache.dat";
                }
                this.loadCache(filename);
            }
            else if (!action.equals("com.mivorio.dev557766.app517772.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.DOWNLOAD")) {
                    this.download(intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", false));
                }
                else if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.DELETE")) {
                    this.deleteCachedFile(intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI"));
                }
            }
        }
        return START_NOT_STICKY;
    }
    
    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again later.
     */
    public boolean onUnbind(final Intent intent) {
        return true;
    }

    /**
     * Turns AudioCacheLoader results into service state; a result is used only when its filename
     * matches loadingFile, so replies for any other file are dropped.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;
    
        public AudioCacheLoaderReceiver(final AudioCacheService service) {
            this.service = service;
        }
    
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.loadedFile = filename;
                    // The whole map is replaced by the parceled one, so state changes made to the
                    // old map since the load started are not carried over.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFile)) {
                        service.pendingFile = "";
                    }
                    // The new map gets a ReceiverStateListener built on this receiver, taking the
                    // place of the listener that onCreate attached to the old map.
                    service.cache.addListener(new ReceiverStateListener(this));
                    // LOADED goes out after cache is replaced, so a listener that reacts to it
                    // reads the new map.
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // A cancelled or failed load leaves the previous map and loadedFile as they were;
                // only the loading markers are cleared.
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }

    /**
     * Turns AudioCacheSaver results into service state. Saved, cancelled and error results all end
     * the save and then load any pending file, so a cache switch goes ahead even if saving the old
     * file failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;
    
        public AudioCacheSaverReceiver(final AudioCacheService service) {
            this.service = service;
        }
    
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFile = "";
                    // loadCache clears pendingFile itself when it starts; the extra clear also
                    // drops the name when loadCache refuses, for example because that file is
                    // already loading.
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Turns FileDownloader results into entry states and AudioCache broadcasts. Results for uris
     * the map does not hold are ignored, which covers entries lost when a new map was loaded.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;
    
        public FileDownloaderReceiver(final AudioCacheService service) {
            this.service = service;
        }
    
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.isCached(uri)) {
                    final String toPath = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.TO_PATH");
                    // Moves the entry from QUEUED to DOWNLOADING, which is the only state in which
                    // cancelDownload sends a cancel.
                    service.cache.putState(uri, AudioCacheState.DOWNLOADING);
                    service.broadcastDownloading(uri, toPath);
                }
            }
            if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.isCached(uri)) {
                    final String toPath = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.TO_PATH");
                    // The downloaded flag is set before the state, so a later download call for
                    // this uri finds the flag and, if the file exists, reports ALREADY_IN_CACHE
                    // with no new fetch.
                    service.cache.putDownloaded(uri, true);
                    service.cache.putState(uri, AudioCacheState.DOWNLOADED);
                    service.broadcastDownloaded(uri, toPath, intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", false));
                }
            }
            else if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.isCached(uri)) {
                    // A cancel only changes the state; unlike the other results, no AudioCache
                    // broadcast is sent from here.
                    service.cache.putState(uri, AudioCacheState.CANCELLED);
                }
            }
            else if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.isCached(uri)) {
                    service.cache.putState(uri, AudioCacheState.ERROR);
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE");
                    // A non-empty message is sent with the uri as FILE; without one, the generic
                    // ERROR goes out with an empty FILE extra.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorMessage(uri, errorMessage);
                    }
                    else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}

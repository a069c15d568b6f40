package com.mivorio.dev557766.app517772;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    String loadedFile;
    boolean loading;
    String loadingFile;
    String pendingFile;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    boolean saving;
    String savingFile;
    private final Handler handler;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    CacheStore cache;
    StateListener listener;
    
    public AudioCacheService() {
        this.loadedFile = "";
        this.pendingFile = "";
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }
    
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
    
    @Override
    public final CacheItem getItem(final String s) {
        CacheItem item;
        if (this.cache != null) {
            item = this.cache.getItem(s);
        }
        else {
            item = CacheItem.empty();
        }
        return item;
    }
    
    @Override
    public final String getDirectory() {
        String directory;
        if (this.cache != null) {
            directory = this.cache.getDirectory();
        }
        else {
            directory = "";
        }
        return directory;
    }
    
    @Override
    public final void addListener(final StateListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void setLimit(final String s, final int n) {
        if (this.cache != null) {
            this.cache.setLimit(s, n);
        }
    }
    
    @Override
    public final void putItem(final String s, final int n, final AudioCacheState audioCacheState) {
        if (this.cache != null) {
            this.cache.putItem(s, n, audioCacheState);
        }
    }
    
    @Override
    public final void putState(final String s, final AudioCacheState audioCacheState) {
        if (this.cache != null) {
            this.cache.putState(s, audioCacheState);
        }
    }
    
    @Override
    public final void putString(final String s, final String s2) {
        if (this.cache != null) {
            this.cache.putString(s, s2);
        }
    }
    
    final void broadcastDownloaded(final String s, final String s2, final boolean b) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", s2);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", b);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final void putFlag(final String s, final boolean b) {
        if (this.cache != null) {
            this.cache.putFlag(s, b);
        }
    }
    
    public final boolean download(final String s, final boolean b, final boolean b2) {
        boolean b3 = true;
        if (this.cache == null || s == null || s.length() <= 0) {
            b3 = false;
        }
        else if (b || !this.cache.isLoading(s) || !new File(this.cache.getPathFor(s)).exists()) {
            if (!ConnectivityChecker.isAvailable()) {
                b3 = false;
            }
            else {
                this.cache.putState(s, AudioCacheState.QUEUED);
                new File(this.cache.getDirectory()).mkdirs();
                this.cache.putString(s, this.cache.getTitle(s));
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", this.cache.getPathFor(s));
                intent.putExtra("com.mivorio.dev557766.app517772.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", b2);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.OVERWRITE", b);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev557766.app517772.extra.UNACCEPTABLE_MIME_TYPES", list);
                this.startService(intent);
            }
        }
        else {
            this.cache.putState(s, AudioCacheState.READY);
            final Intent intent2 = new Intent();
            intent2.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent2.addCategory("android.intent.category.DEFAULT");
            intent2.setPackage(this.getPackageName());
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", this.cache.getPathFor(s));
            intent2.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", b2);
            this.sendBroadcast(intent2);
        }
        return b3;
    }
    
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", "");
        this.sendBroadcast(intent);
    }
    
    final void broadcastStatus(final String s, final AudioCacheState audioCacheState) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.STATUS", audioCacheState.name());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", s);
        this.sendBroadcast(intent);
    }
    
    final void broadcastDownloading(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", s2);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final boolean isCached(final String s) {
        boolean b;
        if (this.cache != null) {
            b = this.cache.isCached(s);
        }
        else {
            b = false;
        }
        return b;
    }
    
    final void broadcastDeleted(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.TO_PATH", s2);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final boolean isLoading(final String s) {
        boolean b;
        if (this.cache != null) {
            b = this.cache.isLoading(s);
        }
        else {
            b = false;
        }
        return b;
    }
    
    @Override
    public final AudioCacheState getState(final String s) {
        AudioCacheState audioCacheState;
        if (this.cache != null) {
            audioCacheState = this.cache.getState(s);
        }
        else {
            audioCacheState = AudioCacheState.NONE;
        }
        return audioCacheState;
    }
    
    final void broadcastErrorMessage(final String s, final String s2) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE", s2);
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", s);
        this.sendBroadcast(intent);
    }
    
    @Override
    public final String getPathFor(final String s) {
        String pathFor;
        if (this.cache != null) {
            pathFor = this.cache.getPathFor(s);
        }
        else {
            pathFor = "";
        }
        return pathFor;
    }
    
    @Override
    public final String getNameFor(final String s) {
        String nameFor;
        if (this.cache != null) {
            nameFor = this.cache.getNameFor(s);
        }
        else {
            nameFor = "";
        }
        return nameFor;
    }
    
    @Override
    public final String getTitle(final String s) {
        String title;
        if (this.cache != null) {
            title = this.cache.getTitle(s);
        }
        else {
            title = "";
        }
        return title;
    }
    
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
    
    public final void cancelDownload(final String s) {
        if (this.cache != null && s != null && s.length() > 0) {
            final AudioCacheState state = this.cache.getState(s);
            if (state != AudioCacheState.QUEUED && state == AudioCacheState.DOWNLOADING) {
                final Intent intent = new Intent("com.mivorio.dev557766.app517772.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", s);
                this.startService(intent);
            }
        }
    }
    
    public final boolean deleteCachedFile(final String s) {
        boolean b = true;
        if (this.cache == null || s == null || s.length() <= 0 || !this.cache.isLoading(s)) {
            b = false;
        }
        else {
            final String pathFor = this.cache.getPathFor(s);
            if (pathFor != null && pathFor.length() > 0) {
                if (new File(pathFor).exists()) {
                    new FileDeleteTask(new FileDeleteCallback(this, s, pathFor)).execute(new String[] { pathFor });
                }
                else {
                    this.cache.putFlag(s, false);
                    this.cache.putState(s, AudioCacheState.READY);
                }
            }
        }
        return b;
    }
    
    final void broadcastSaved(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", s);
        this.sendBroadcast(intent);
    }
    
    final void broadcastLoaded(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", s);
        this.sendBroadcast(intent);
    }
    
    final void broadcastCancelled(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", s);
        this.sendBroadcast(intent);
    }
    
    final void broadcastFileError(final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev557766.app517772.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(this.getPackageName());
        intent.putExtra("com.mivorio.dev557766.app517772.extra.FILE", s);
        this.sendBroadcast(intent);
    }
    
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder(this);
    }
    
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
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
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
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerReceiver(this.loaderReceiver, intentFilter3);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }
    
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
            this.cache.addListener((StateListener)null);
        }
        this.cache = null;
    }
    
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        final String action = intent.getAction();
        if (!action.equals("com.mivorio.dev557766.app517772.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.SAVE_CACHE")) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                String s;
                if (stringExtra != null && stringExtra.length() != 0) {
                    s = stringExtra;
                }
                else {
                    s = "com.mivorio.dev557766.app517772_cache.dat";
                }
                this.saveCache(s);
            }
            else if (action.equals("com.mivorio.dev557766.app517772.AudioCache.action.LOAD_CACHE")) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
                String s2;
                if (stringExtra2 != null && stringExtra2.length() != 0) {
                    s2 = stringExtra2;
                }
                else {
                    s2 = "com.mivorio.dev557766.app517772_cache.dat";
                }
                this.loadCache(s2);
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
        // START_NOT_STICKY
        return 2;
    }
    
    public boolean onUnbind(final Intent intent) {
        return true;
    }
}

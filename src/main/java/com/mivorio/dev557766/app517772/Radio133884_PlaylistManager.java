/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast carrying a filename, playlist id or status
 * name. onHandleIntent dispatches on the intent action to loadPlaylist, the expander builder or
 * savePlaylist. A loaded or expanded result becomes the static currentPlaylist, which later EXPAND
 * and SAVE requests read. Every status change goes through setStatus, which also commits it to
 * shared preferences so the static isLoading, isExpanding and isSaving checks can read it from any
 * context. CANCEL is handled in onStartCommand on the main thread, which sets volatile flags that
 * the worker checks.
 */
package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio133884_PlaylistManager extends IntentService {
	
	/**
	 * Written by the worker through setStatus and read by onDestroy on the main thread, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced on each loadPlaylist or savePlaylist call, and set to CANCELLED from the main
	 * thread by CANCEL or onDestroy while the worker may still be using it.
	 */
	private volatile PlaylistStore playlistStore;
	
	private volatile PlaylistExpander expander;
	
	/**
	 * Set by a CANCEL intent and never cleared, so later LOAD requests in the same service
	 * instance are reported as cancelled and EXPAND requests skip expansion.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by every instance and by package code through the static accessors; successful LOAD
	 * and EXPAND requests replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Radio133884_PlaylistManager() {
		super("Radio133884_PlaylistManager");
	}
	
	
	/**
	 * Returns a Playlist only if the store's load was neither cancelled nor in error and its
	 * timestamp is fresh enough; otherwise it returns null, usually after setting NOT_FOUND, STALE
	 * or ERROR_LOADING, which onHandleIntent forwards in its not-loaded broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimeMillisecs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() || playlistStore.state == TaskState.ERROR) {
					playlist = null;
					if (playlistStore.state == TaskState.ERROR) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long ageInMillisecs = (currentTimeMillisecs - playlistStore.timestamp);
					// A maxAgeMillisecs of zero or less turns the age check off; otherwise a
					// timestamp in the future (negative age) also counts as stale. With the
					// default of 86,400,000 ms, a file written 25 hours ago has an age of
					// 90,000,000 ms and is rejected as STALE.
					if (maxAgeMillisecs > 0L && (ageInMillisecs < 0 || ageInMillisecs > maxAgeMillisecs)) {
						// Stale.  Don't load
						setStatus(PlaylistStatus.STALE);
					} else {
						// Fresh
						playlist = new Playlist(playlistStore, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// File does not exist.  Don't load
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Error loading file.  Don't load
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return playlist;
	}
	
	
	/**
	 * A null playlist, a null or empty filename, or a failed write all fall through to the tail,
	 * which sets ERROR_SAVING and broadcasts an error naming the filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlistToSave);
			try {
				if (playlistStore != null) {
					playlistStore.state = TaskState.RUNNING;
					DataOutputStream dos = null;
					try {
						dos = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, Context.MODE_PRIVATE)));
						playlistStore.write(dos);
						playlistStore.state = TaskState.DONE;
					} catch (IOException e) {
						playlistStore.state = TaskState.ERROR;
						throw e;
					} finally {
						// The nested finally closes the stream even when flush throws. An
						// IOException from write marks the store ERROR and is rethrown to the
						// outer catch, so the SAVED broadcast is skipped.
						if (dos != null) {
							try {
								dos.flush();
							} finally {
								dos.close();
								dos = null;
							}
						}
					}
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistSavedIntent);
				}
				// Success returns here, so the error tail below runs only for rejected arguments
				// or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	@Override
	public void onDestroy() {
		// While status is SAVING the store's state is left unchanged, so shutdown does not mark an
		// in-progress file write as cancelled. Pending or running expansions are cancelled in
		// every case.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.state == TaskState.PENDING || playlistStore.state == TaskState.RUNNING) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	

	/**
	 * IntentService hands intents to this method one at a time in arrival order, so LOAD, EXPAND
	 * and SAVE work never overlaps within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked only after loadPlaylist returns, so a CANCEL that
					// arrives mid-load discards the result instead of publishing it.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left.
						playlistNotLoadedIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				}
			} else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist. If none is set, the final
				// else reports ERROR_EXPANDING with no playlist id.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// Each resource id defaults to 0 when its extra is absent. The four ids name
					// string arrays that are passed to addTracks in this order.
					final int filesResId = intent.getIntExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A missing filename still reads the flag,
					// and savePlaylist then rejects the null name with ERROR_SAVING.
					final boolean willSave = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expanded = null;
					
					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else {
						Resources resources = this != null ? this.getResources() : null;
						if (playlist != null && (resources != null)) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] filesStringArray = resources.getStringArray(filesResId);
								String[] titlesStringArray = resources.getStringArray(titlesResId);
								String[] descriptionsStringArray = resources.getStringArray(descriptionsResId);
								String[] trackTypesStringArray = resources.getStringArray(trackTypesResId);
								// The new playlist is built from the current playlist's tracks,
								// options, flags and extras, with the resource-array tracks
								// appended.
								expanded = expander.withTracks(playlist.getTracks())
									.withOptions(playlist.getOptions())
									.withFlags(playlist.getFlags())
									.withExtras(playlist.getExtras())
									.addTracks(filesStringArray, titlesStringArray, descriptionsStringArray, trackTypesStringArray)
									.build();
							}
						}
					}
					// A CANCEL that reaches the expander during build is detected here and takes
					// priority over any built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							playlistExpandedIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						// Saving happens only after currentPlaylist has been replaced and
						// PLAYLIST_EXPANDED has been sent, so listeners learn of the expansion
						// even if the save then fails.
						if (willSave) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.CANCEL".equals(action)) {
				// Don't do anything here.  onStartCommand handles cancelling
			}
		}
	}


	/**
	 * This runs on the main thread before the intent is queued, so CANCEL takes effect while the
	 * worker is still busy. The call to super still queues the CANCEL intent, which onHandleIntent
	 * ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * The broadcast carries the current status name, so every caller calls setStatus first.
	 * Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}


	/**
	 * commit writes synchronously, so the stored value already matches the field when any
	 * broadcast that follows is sent.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * EXPANDING counts as busy both here and in isSaving.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}


	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value. The stored string is an enum name
	 * written by setStatus.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
}

/*
 * Runs a list screen for a playlist of audio tracks, with play, pause and stop controls, and
 * drives playback through a bound AudioService and downloads through a bound AudioCacheService.
 * onCreate either builds the playlist at once with PlaylistExpander or asks
 * Radio133884_PlaylistManager to load it, and PlaylistManagerReceiver takes the result from a
 * static hand-off, pushes it to the service and redraws the list. onStart binds both services and
 * registers the broadcast receivers, and onStop unbinds and unregisters them again.
 * AudioServiceReceiver turns service state, position and text broadcasts into button, seek bar and
 * title updates, but only while the service plays this screen's list. Shuffle and repeat choices
 * persist in a named preferences file, while the scroll position persists in the activity's own
 * preferences.
 */
package com.mivorio.dev557766.app517772;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A list activity whose rows come from the playlist; its play, pause and stop buttons send this
 * class as their click listener, and onClick tells the controls apart by view id.
 */
public class Radio133884 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the shared preferences file that holds the shuffle and repeat modes. It is distinct
     * from getPreferences, the activity-private file that holds the list position, so the two
     * groups of keys never collide.
     */
    private static final String PREFSNAME = "com.mivorio.dev557766.app517772.AudioActivity";
    /**
     * Together with LIST_TOP_KEY this stores the first visible row and its pixel offset;
     * saveListPosition writes both and refreshList feeds them back into setSelectionFromTop.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Written by saveListPosition as the name of the playlist's state and its current index, next
     * to the scroll keys in the activity preferences.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * File name handed to the playlist manager for loading, for saving after expansion and for
     * plain saves, so all three act on the same file.
     */
    private static final String PLAYLIST_FILENAME = "Radio133884_playlist.json";
    /**
     * Maximum age of a saved playlist that onCreate will accept: 24 * 60 * 60 * 1000 = 86,400,000
     * ms, one day. The product fits in an int before widening to long.
     */
    private static final long MAX_PLAYLIST_AGE_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Dialog ids passed to showDialog and told apart in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Both mode keys store an enum constant's name(); readers turn it back with valueOf, so
     * anything else stored under these keys makes valueOf throw.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * Asset folder the expander reads tracks from; onPrepareDialog also uses it as the prefix for
     * asset paths when no playlist is present.
     */
    private static final String PLAYLIST_ASSET_FOLDER = "Radio133884/radio_playlist_517772_557766_133884";
    /**
     * Both service references stay null until their connections deliver them, and onDestroy and
     * onCacheDisconnected set them back to null, so code here checks them before each use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Button references are looked up lazily with findViewById and cached; a null stays harmless
     * because every use checks it.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The playlist shown in the list; it is replaced wholesale when the playlist manager reports a
     * loaded or expanded list.
     */
    Playlist playlist;
    private TextView trackTitleView;
    private ImageView albumArtView;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Set in onCreateOptionsMenu only when the refresh action is kept; showProgress puts the
     * spinner into it and hideProgress takes it out.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the playlist can be expanded; decides whether the refresh item stays in the
     * options menu and survives recreation through the saved state.
     */
    private boolean needRefreshAction;
    /**
     * With this false, onCreateOptionsMenu removes the share action from the action bar.
     */
    private boolean showShareAction = false;
    boolean notifyOnChange = false;
    private static boolean enabledByDefault = true;
    /**
     * These four flags gate the ringtone, notification, alarm and share entries both when the
     * context menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * True while a bind to the playback service is outstanding, so onStart and playTrack do not
     * bind a second time; onStop clears it when it unbinds.
     */
    private boolean bindPending = false;
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * True only when the activity starts without saved state; refreshList uses it once to start
     * track 0 when the service is idle.
     */
    boolean firstLoad;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private final Handler handler = new Handler();
    boolean cacheReady;
    /**
     * Reread from the podcast preferences on each onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private Cancelable playlistTask;
    CancelableTask backgroundTask;
    /**
     * Display rotation read at the end of onCreate; -1 means it could not be read.
     */
    private int lastRotation = -1;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    /**
     * Added to a list row position to get the playlist index. With an offset of 2, row 3 would
     * stand for playlist item 5; with the default 0 rows and items match.
     */
    private int listOffset;
    /**
     * progressPending records that showProgress ran before the refresh menu item existed;
     * retainingConfig is true from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean progressPending, playlistExpandable, retainingConfig;
    /**
     * Last text handed to setTrackTitle, kept even when no title view exists so
     * onSaveInstanceState can store it and onCreate can restore it.
     */
    String statusText;
    /**
     * List scroll state saved in onSaveInstanceState, picked up in onRestoreInstanceState and
     * applied, then cleared, in onResume.
     */
    private Parcelable listState;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog on each showing.
     */
    private View trackInfoView;
    /**
     * One shared toast, so rapid mode changes replace the visible text instead of queuing several
     * toasts.
     */
    private Toast toast = null;
    /**
     * The item whose info is being fetched; it is put into the saved state so a fetch in progress
     * survives recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata task, cancelled in onDestroy so it does not outlive the activity.
     */
    Cancelable infoLoadTask;
    /**
     * The track info fields below are filled by the info callbacks, shown by onPrepareDialog and
     * carried through onSaveInstanceState; trackInfoScrollY keeps the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean serviceBound = false;
    boolean cacheServiceBound;
    boolean blinkVisible;
    String trackInfoPath;

    /**
     * Maps a RingtoneManager type constant to its label; any value other than the three handled
     * types throws IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION
     * or TYPE_ALARM.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Builds the sharing line for one item and wraps it in the listening_to format string; a null
     * item gives the format applied to an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText;
        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            // Without a title the URI stands alone, and neither artist details nor the shared URI
            // are added; with no URI either the text is empty.
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                String name = audioItem.getUri();
                if (name == null || name.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = audioItem.getUri();
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Joins whichever of artist, album and year are present in that order inside
                // parentheses. For title "Song", artist "A", no album and year "1999" the text is
                // "Song (A, 1999)"; with only an album "B" it is "Song (B)".
                if ((hasArtist || hasAlbum || hasYear)) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            }
        } else {
            nowPlayingText = "";
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Sets a playlist item as ringtone, notification or alarm sound by starting SetRingtoneService
     * with the item, its asset folder and the type. The checks run in order: external storage
     * mounted, playlist present, index valid, not a live stream, and for ringtones a phone radio;
     * each failed check shows its own toast and nothing is started.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // isValidIndex is checked first so getItem is never called with an out-of-range
                // position.
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev557766.app517772.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev557766.app517772.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches the playlist to the list: the first call creates the PlaylistAdapter, later calls
     * swap the playlist into the existing adapter. It then restores the saved scroll position and,
     * on a fresh start, may start playback. A null list view does nothing at all.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the activity-private preferences written by saveListPosition; without saved
            // values the list scrolls to row 0 at offset 0.
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
                final int listTop = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (firstLoad && playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                final boolean sameList = playlist.isSamePlaylist(serviceList);
                // && binds tighter than ||, so playback of track 0 starts when the service is
                // stopped, or when it is paused on a different list; a playing service, or one
                // paused on this same list, is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
                // firstLoad clears only once both the playlist and the service exist, so a call
                // made before the service is bound still lets a later call start playback.
                firstLoad = false;
            }
        }
    }

    /**
     * Applies a shuffle mode to the screen's playlist and to the service's playlist, which can be
     * a different object, then stores the mode's name and shows the optional toast text.
     */
    private void setPlaylistMode(ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        final Playlist serviceList;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } else {
            serviceList = null;
        }
        if (serviceList != null) {
            serviceList.setShuffleMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes synchronously, so a getPlaylistMode call right after this sees the
                // new mode.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies a repeat mode to the service and the screen's playlist, stores its name under
     * REPEAT_MODE_KEY and shows the optional toast; either target may be missing.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Creates the shared toast on first use and afterwards only changes its text; null or empty
     * text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows the pause button and hides play only when playback is running and the service plays
     * this screen's list. If the service plays another list, play stays visible even though audio
     * is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells whether the given track has a cached file on disk.
     */
    private boolean isCached(String uri) {
        // False while the cache service is unbound, so rows read as uncached until the connection
        // arrives.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPathFor(uri)).exists();
    }

    /**
     * Starts playback of one playlist position: marks it current, hands the whole playlist to the
     * service and sends the play action with the index. The item is fetched through the list
     * adapter, so refreshList must have set the adapter before this runs. If the service is not
     * bound yet, the same intent is used to bind it and the now-playing views wait for the
     * connection.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.saveState();
                audioService.setResumePosition(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Radio133884.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev557766.app517772.extra.TRACK_INDEX", position);
                startService(intent);
                // updateNowPlaying sets the title only while this reference is null, so clearing
                // it makes the next update write the new track's title.
                trackTitleView = null; // force new lookup
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Looks the time view up on first use, since onStop or the layout may leave the field null.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stores the text in statusText before touching the view, so the text is saved even while no
     * title view can be found.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The screen hands the playback service no listener of its own: it follows the service
     * through the service's broadcasts.
     */
    static PlaybackListener getPlaybackListener() {
        return null;
    }

    /**
     * The screen keeps no playback state of its own at class level, so there is nothing to bring
     * in step here; updateNowPlaying does that for the views.
     */
    static void syncPlayback() {
    }

    /**
     * Shows a paused track as a Paused broadcast does: the time starts blinking.
     */
    static void resumePlayback(Radio133884 radio) {
        // The running flag keeps the blink runnable from being queued twice.
        if (radio.controlsHider != null && !radio.controlsHider.running) {
            radio.controlsHider.handler.postDelayed(radio.controlsHider.repeatRunnable,
                    radio.controlsHider.intervalMillis);
            radio.controlsHider.running = true;
        }
    }

    /**
     * Shows the playlist once the service is bound; on a fresh start this plays track 0 when the
     * service is idle (see refreshList).
     */
    static void loadFirstItem(Radio133884 radio) {
        radio.refreshList(radio.getListView());
    }

    /**
     * Refreshes title, time and buttons from the service once the list is shown.
     */
    static void showFirstItem(Radio133884 radio) {
        radio.updateNowPlaying();
    }

    /**
     * With the reference cleared, the context menu's download and delete entries fall back to
     * starting AudioCacheService with intents instead of calling it directly.
     */
    static void onCacheDisconnected(Radio133884 radio) {
        radio.audioCacheService = null;
    }

    /**
     * The info load is over (done or cancelled): no task runs and no item waits for its info.
     */
    static void prepareTrackInfoDialog(Radio133884 radio) {
        radio.infoLoadTask = null;
        radio.pendingTrackInfoItem = null;
    }

    /**
     * Forgets the last item's info, so none of it shows with the next one.
     */
    static void resetTrackInfo(Radio133884 radio) {
        radio.trackInfoTitle = null;
        radio.trackInfoArtist = null;
        radio.trackInfoAlbum = null;
        radio.trackInfoYear = null;
        radio.trackInfoShoutcast = null;
        radio.trackInfoDescription = null;
        radio.trackInfoPath = null;
        // The scroll offset resets to 0 so the next dialog opens at the top.
        radio.trackInfoScrollY = 0;
    }

    /**
     * The description shown is that of the playlist item the info is for, found by its path.
     */
    static void refreshTrackInfo(Radio133884 radio) {
        // The description starts empty, so when the playlist or path is missing or no item
        // matches, onPrepareDialog hides the description block; the first item with an equal path
        // wins.
        radio.trackInfoDescription = "";
        if (radio.playlist != null && radio.trackInfoPath != null) {
            for (AudioItem item : radio.playlist.getTracks()) {
                if (radio.trackInfoPath.equals(item.getPath())) {
                    radio.trackInfoDescription = item.getDescription();
                    break;
                }
            }
        }
    }

    /**
     * Blinks the current time while paused: the receivers queue repeatRunnable on Paused and
     * remove it on Preparing, Playing and Stopped, setting the time view visible again each time.
     */
    RepeatingTask controlsHider = new RepeatingTask(new BlinkRunnable(this));
    /**
     * Posted by updateNowPlaying one second ahead while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * Both connection objects hold this activity; onStart binds with them and onStop unbinds with
     * them.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * Turns playback service broadcasts into view updates; every broadcast is ignored unless the
     * service plays this screen's list.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.mivorio.dev557766.app517772.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev557766.app517772.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the state extra is missing or is not the name of a
                    // PlaybackState constant.
                    final PlaybackState state = PlaybackState.valueOf(stateString);
                    switch (state) {
                        // Preparing takes the title from the service, shows pause, stops the
                        // blinking with the time visible and resets the seek bar and time to 0:00.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (controlsHider != null && currentTimeView != null) {
                                // Clearing running lets a later Paused broadcast queue the blink
                                // again.
                                controlsHider.handler.removeCallbacks(controlsHider.repeatRunnable);
                                controlsHider.running = false;
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            updateNowPlaying();
                            updatePlayPauseButtons(true);
                            if (controlsHider != null && currentTimeView != null) {
                                controlsHider.handler.removeCallbacks(controlsHider.repeatRunnable);
                                controlsHider.running = false;
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows the play button and starts blinking the time unless it is
                        // already blinking.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (controlsHider != null) {
                                if (!controlsHider.running) {
                                    controlsHider.handler.postDelayed(controlsHider.repeatRunnable, controlsHider.intervalMillis);
                                    controlsHider.running = true;
                                }
                            }
                            break;
                        case Stopped:
                            // The seek bar is looked up again here because onStop clears the
                            // field.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (controlsHider != null && currentTimeView != null) {
                                controlsHider.handler.removeCallbacks(controlsHider.repeatRunnable);
                                controlsHider.running = false;
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // A stopped player keeps the no_track text but blanks any other title.
                            if (Radio133884.this.statusText != null && !Radio133884.this.statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Redraws the rows after every state change so the current row reflects the
                    // new state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev557766.app517772.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev557766.app517772.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev557766.app517772.extra.SEEK_POSITION", 0);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    }
                } else if ("com.mivorio.dev557766.app517772.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track; while the service is stopped, a title other than
                    // no_track is blanked instead of showing the new text.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == PlaybackState.Stopped
                            && Radio133884.this.statusText != null && !Radio133884.this.statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev557766.app517772.broadcast.TRACK_CHANGED".equals(action)) {
                    // Do absolutely nothing
                } else if ("com.mivorio.dev557766.app517772.broadcast.ERROR".equals(action)) {
                    // A missing error message leaves the title as it is.
                    final String statusString = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE");
                    if (statusString != null) {
                        setTrackTitle(statusString);
                    }
                }
            }
        }
    }

    private class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isError = "com.mivorio.dev557766.app517772.SetRingtoneService.ERROR".equals(action);
            if ("com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's results: loaded and expanded lists replace the screen's
     * playlist, a failed load triggers an expansion, and an expansion error stops the spinner.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no list yet
                // or its list matches the old screen playlist, in which case the service is given
                // the new list as well.
                boolean wasServiceListPlaying = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // Repeat mode falls back to OFF when nothing is stored; shuffle comes from
                // getPlaylistMode, which here may still read the old playlist.
                RepeatMode defaultRepeat = RepeatMode.valueOf(getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
                ShuffleMode defaultShuffle = getPlaylistMode();
                // The manager hands the list over through this static slot rather than in the
                // broadcast.
                Playlist newList = Radio133884_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.setRepeatMode(defaultRepeat);
                    playlist.setShuffleMode(defaultShuffle);
                    // The service is synced before the list redraws and the list is saved, so the
                    // adapter and the saved file see the index the service chose.
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    savePlaylist();
                    // audioService is non-null here because wasServiceListPlaying requires it.
                    if (wasServiceListPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.saveState();
                    }
                    updateNowPlaying();
                    // A paused service sends no fresh Paused broadcast, so the blink is started
                    // here as that broadcast would start it.
                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getState() == PlaybackState.Paused) {
                            if (controlsHider != null) {
                                if (!controlsHider.running) {
                                    controlsHider.handler.postDelayed(controlsHider.repeatRunnable, controlsHider.intervalMillis);
                                    controlsHider.running = true;
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so build it again
                expandPlaylist();
            } else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as a load, except that the list is not saved here and
                // updateNowPlaying is not called; the spinner hides even when no list arrived.
                boolean wasServiceListPlaying = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode defaultRepeat = RepeatMode.valueOf(getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
                ShuffleMode defaultShuffle = getPlaylistMode();
                Playlist newList = Radio133884_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.setRepeatMode(defaultRepeat);
                    playlist.setShuffleMode(defaultShuffle);
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    if (wasServiceListPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.saveState();
                    }
                }
                // Reached whether or not a list was delivered, so the spinner never stays after an
                // expansion reports back.
                hideProgress();
            } else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING acts,
                    // by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track selected when the
     * service was playing a matching list.
     */
    private void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // The identical case keeps the service's own index and copies only the state.
                Playlist.prepareUpdate();
                if (!serviceList.isIdentical(playlist)) {
                    if (!serviceList.isSamePlaylist(newList)) {
                        // The service keeps its current list when it plays a different playlist;
                        // newList is not handed to it at all.
                        return;
                    }
                    // The service's index is kept only if it points at the item the service is
                    // playing; otherwise the playing item is searched in newList, first as an item
                    // and then by URI, and -1 means it was not found.
                    int newIndex = serviceList.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSame(serviceList.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            newIndex = newList.indexOf(current);
                            if (newIndex == -1) {
                                newIndex = newList.indexOfUri(current.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newList's own current index unchanged.
                    if (newList.isValidIndex(newIndex)) {
                        newList.setCurrentIndex(newIndex);
                    }
                }
                // Copying the service's state lets the list show the playing state of the current
                // row.
                newList.setState(audioService.getState());
            }
            // Reached when the service had no list, or when its list matched newList; the service
            // then plays from newList from now on.
            audioService.setPlaylist(newList);
            audioService.saveState();
        }
    }

    /**
     * Builds an empty-state playlist with the expander, publishes it through the manager's static
     * slot and asks the manager service to expand it from the four resource arrays, saving under
     * PLAYLIST_FILENAME afterwards. The screen's own playlist changes only when
     * PlaylistManagerReceiver gets the result; the spinner runs until then.
     */
    final void expandPlaylist() {
        Intent psIntent = new Intent("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio133884_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist newList = builder
                .setAssetFolder(PLAYLIST_ASSET_FOLDER)
                .setExpansionMode(ExpansionMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        // A failed build shows a toast and redraws the list with the existing playlist, and no
        // request is sent.
        if (newList != null) {
            Radio133884_PlaylistManager.setCurrentPlaylist(newList);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio133884_track_files);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio133884_track_titles);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio133884_track_descriptions);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio133884_track_types);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(psIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Publishes the current playlist through the manager's static slot before starting the save,
     * because the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent psIntent = new Intent("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.SAVE", null,
                this, Radio133884_PlaylistManager.class);
        psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio133884_PlaylistManager.setCurrentPlaylist(playlist);
        startService(psIntent);
    }

    /**
     * Stores the first visible row and the top pixel offset of its view, plus the playlist's state
     * and current index. Scrolled so row 12 sits 30 px above the top, it stores 12 and -30, which
     * setSelectionFromTop later reproduces; an empty list stores offset 0.
     */
    private void saveListPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View topView = getListView().getChildAt(0);
        final int listTop = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(LIST_INDEX_KEY, listIndex);
                edit.putInt(LIST_TOP_KEY, listTop);
                if (playlist != null) {
                    edit.putString(PLAYER_STATE_KEY, playlist.getState().name());
                    edit.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * A stored mode wins; otherwise the playlist's mode, then the service's mode, then SEQUENTIAL.
     * Once any mode has been stored, the playlist's own mode no longer matters here.
     */
    final ShuffleMode getPlaylistMode() {
        String storedMode = getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE).getString(PLAYLIST_MODE_KEY, null);
        ShuffleMode playlistMode = storedMode != null ? ShuffleMode.valueOf(storedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * False whenever the service or the playlist is missing; otherwise true when both refer to the
     * same playlist, by isSamePlaylist.
     */
    final boolean isPlayingPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * A missing TelephonyManager counts as having service; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasCellularService() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain text ACTION_SEND intent. The service's now-playing text comes first, with the
     * current item's URI appended when it should be shared; with no current track it falls back to
     * the playlist's current item, and when the text is still empty it names the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track text is not shared as if it were a song title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }
        if (nowPlaying.length() == 0) {
            String appName = ActivityUtils.getTitleText(this, themeId);
            nowPlaying = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Before the options menu exists there is no item to spin, so the request is remembered and
     * onCreateOptionsMenu calls this again.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clearing progressPending as well keeps a later menu creation from showing the spinner again.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Update the Now Playing text and playback progress.
     */
    final void updateNowPlaying() {
        // Does nothing unless the service plays this screen's list.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known, shown as 0:00.
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.formatTime(position));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Only while playing is the progress updater queued, one second ahead, on the
                    // time view.
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker hears of the press before super finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches control taps by view id. Play hands the playlist to the service and plays its
     * current index, or index 0 without a playlist; pause and stop send the service's actions;
     * shuffle and repeat cycle their modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.saveState();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio133884.this, audioService.getClass());
                    int trackIndex;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev557766.app517772.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev557766.app517772.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Radio133884.this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio133884.this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list it moves to the previous track; otherwise only
                // the playlist's selection moves and the rows redraw, with no playback started.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Radio133884.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Radio133884.this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. Without a playlist the mode reads
                // as OFF, so a tap sets ONE_TRACK on the service only.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Context entries carry the list row position as their item id and the action as their group
     * id; listOffset turns the row into a playlist index. Id -1 and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        if (id != -1) {
            final int originalPosition = listOffset + id;
            switch (item.getGroupId()) {
                // Group 11 downloads a downloadable, non-live item with autoplay through the bound
                // cache service, or starts AudioCacheService with a download intent carrying the
                // URI and AUTOPLAY true when it is not bound.
                case 11: {
                    if (playlist != null) {
                        final AudioItem media = playlist.getItem(originalPosition);
                        if (media != null) {
                            if (media.isDownloadable() && !media.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(media.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev557766.app517772.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", media.getUri());
                                    intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Group 12 downloads the same way with autoplay off.
                case 12: {
                    if (playlist != null) {
                        final AudioItem media = playlist.getItem(originalPosition);
                        if (media != null) {
                            if (media.isDownloadable() && !media.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(media.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev557766.app517772.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", media.getUri());
                                    intent.putExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Group 13 cancels a download, and only through a bound cache service; unbound,
                // nothing happens.
                case 13: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem media = playlist.getItem(originalPosition);
                            if (media != null) {
                                audioCacheService.cancelDownload(media.getUri());
                            }
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen position.
                case 14: {
                    playTrack(originalPosition);
                    break;
                }
                case 15: {
                    playTrack(originalPosition);
                    break;
                }
                // Group 16 pauses only when the chosen row is the current item of the list the
                // service plays; any other row is ignored.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(originalPosition)) {
                            audioService.saveState();
                            audioService.setResumePosition(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    Radio133884.this, audioService.getClass()));
                        }
                    }
                    break;
                }
                // Group 17 stops under the same condition as group 16.
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(originalPosition)) {
                            audioService.saveState();
                            audioService.setResumePosition(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    Radio133884.this, audioService.getClass()));
                        }
                    }
                    break;
                }
                // Group 18 releases the player before deleting the cached file when the row is the
                // track being played from this list; other rows only lose their cached file, which
                // needs the bound cache service. The rows redraw only when something was done.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean redrawList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(originalPosition)) {
                            audioService.saveState();
                            audioService.setResumePosition(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(playlist.getItemUri(originalPosition));
                            }
                            redrawList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(playlist.getItemUri(originalPosition));
                            redrawList = true;
                        }
                        if (redrawList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Group 19 deletes the cached file directly when the cache service is bound,
                // otherwise through a delete intent to AudioCacheService.
                case 19: {
                    if (playlist != null) {
                        AudioItem media = playlist.getItem(originalPosition);
                        if (media != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(media.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev557766.app517772.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev557766.app517772.extra.FROM_URI", media.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Groups 1 to 3 are gated by the same flags as the entries in onCreateContextMenu,
                // so a stale menu cannot bypass them.
                case 1: {
                    if (ringtoneEnabled) {
                        setAsSound(originalPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsSound(originalPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsSound(originalPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Group 4 shares the chosen row's text; a missing playlist or item shows an error
                // toast and starts nothing.
                case 4: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(originalPosition);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    String appName = ActivityUtils.getTitleText(this, themeId);
                                    nowPlaying = getString(R.string.listening_to, appName);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Group 6 records the item and shows the progress dialog; onPrepareDialog then
                // starts the fetch that fits the item's type.
                case 6: {
                    if (playlist != null) {
                        AudioItem media = playlist.getItem(originalPosition);
                        if (media != null) {
                            media.getTrackType().isLiveStream();
                            pendingTrackInfoItem = media;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub inflates the radio controls in place; NO_ID keeps the ids the inflated layout
        // already has.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A #RGB or #ARGB string has each digit doubled, so "#abc" becomes
                        // "#aabbcc"; the seven-character value here matches neither case and
                        // reaches parseColor unchanged. A parse failure leaves the title's default
                        // colour.
                        String colorString = "#bebebe";
                        if (colorString.charAt(0) == '#') {
                            switch (colorString.length()) {
                                case 4: // #RGB
                                case 5: // #ARGB
                                    String expanded = "#";
                                    for (int i = 1; i < colorString.length(); i++) {
                                        char digit = colorString.charAt(i);
                                        expanded = expanded + digit + digit;
                                    }
                                    colorString = expanded;
                                    break;
                            }
                        }
                        int color = Color.parseColor(colorString);
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Only play, pause and stop get this activity as click listener here.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The theme id is resolved once and reused by the action bar and the share text.
        if (themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            boolean hasHomeButton = false;
            boolean shouldUseHomeUp = homeUpHelper.shouldUseHomeAsUp(this, "none");
            ActivityUtils.setupHomeButton(bar, hasHomeButton, shouldUseHomeUp);
            ActivityUtils.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        // Restores the track info and title state written by onSaveInstanceState; a restored title
        // is shown at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (Radio133884.this.statusText != null) {
                setTrackTitle(Radio133884.this.statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may auto-play in refreshList.
        firstLoad = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested from it, and otherwise it
        // is built here and shown at once. When the manager is busy, no request is sent; its
        // result will reach PlaylistManagerReceiver.
        if (!Radio133884_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                long maxAge = 0;
                needRefreshAction = true;
                // With track info shown or pending the age limit stays 0 instead of one day.
                if (!showingTrackInfo && pendingTrackInfoItem == null) {
                    // Accept a saved playlist up to a day old unless track info is being shown
                    maxAge = MAX_PLAYLIST_AGE_MILLIS;
                }
                Intent psIntent = new Intent("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.action.LOAD",
                        null, this, Radio133884_PlaylistManager.class);
                psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                psIntent.putExtra("com.mivorio.dev557766.app517772.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(psIntent);
            } else {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder
                        .setAssetFolder(PLAYLIST_ASSET_FOLDER)
                        .setActivity(this)
                        .setExpansionMode(ExpansionMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                // A recreated activity keeps the restored flags; only a fresh start reads the
                // expandable state here.
                needRefreshAction = playlistExpandable;
            }
            // The spinner shows while the manager is expanding, even though this activity did not
            // start the expansion.
            if (Radio133884_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds entries only for a valid playlist index; each entry's id is the row position that
        // onContextItemSelected maps back. The info entry appears only when the item exists.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int originalPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(originalPosition)) {
            AudioItem item = playlist.getItem(originalPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry also needs cellular service, matching the check in
                // setAsSound.
                if (hasCellularService()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkDismissListener(this))
                        .setOnCancelListener(new CancelDismissListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog goes through CancelTaskListener.
                pd.setOnCancelListener(new CancelTaskListener(this));
                dialog = pd;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        final AudioService svc = audioService;

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative playlist indexes are not played.
        final int origPosition = listOffset + position;
        if (origPosition >= 0) {
            playTrack(origPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio133884.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out its
                            // text.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch that matches the item: live streams read stream metadata from the
            // URI, assets open a file descriptor under the asset folder, and other items read
            // metadata from the URI. Without a pending item an unable-to-get-info message is
            // posted.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    RadioMetadataCallback trackInfo = new RadioMetadataCallback(this, item);
                    StreamMetadataTask task = new StreamMetadataTask(trackInfo);
                    infoLoadTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback trackInfo = new TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(trackInfo);
                        infoLoadTask = task;
                        try {
                            String fileName = item.getUri();
                            // A folder "dir" and URI "a.mp3" open "dir/a.mp3"; an empty or null
                            // folder opens the URI as given.
                            String assetFolder = playlist != null ? playlist.getAssetFolder() : PLAYLIST_ASSET_FOLDER;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // dialog is shown from the item alone.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        UrlMetadataTask task = new UrlMetadataTask(trackInfo);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist reports the restart to the tracker.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state waits in listState because the list is restored in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then cleared.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // bindPending stays set until onStop, so repeated starts do not stack binds.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev557766.app517772.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev557766.app517772.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent("com.mivorio.dev557766.app517772.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters and clears
        // it, so the next start registers a new one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev557766.app517772.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev557766.app517772.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev557766.app517772.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev557766.app517772.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev557766.app517772.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev557766.app517772.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev557766.app517772.Radio133884.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the service connects this returns at once; the connection refreshes the views
        // later.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio133884_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes the next start look them up again and lets
        // updateNowPlaying write the title afresh.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

}

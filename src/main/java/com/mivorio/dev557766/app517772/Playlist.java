package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, the order and repeat rules that move it, and the
 * options it was built with (asset folder, expansion mode, owner screen). The screen and the
 * playback service may hold separate copies of one playlist; isSamePlaylist tells them apart by id.
 */
public final class Playlist implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

    static final String OPTION_ASSET_FOLDER = "assetFolder";
    static final String OPTION_OWNER_CLASS_NAME = "ownerClassName";
    static final String OPTION_EXPANSION_MODE = "expansionMode";
    static final String OPTION_SHUFFLE_MODE = "shuffleMode";
    static final String OPTION_REPEAT_MODE = "repeatMode";

    private static final Random random = new Random();

    /**
     * One shuffled order for every copy of a playlist, so the screen's copy and the service's
     * copy step through the same tracks. It is rebuilt when the track count changes, and after
     * prepareUpdate.
     */
    private static int[] shuffleOrder;

    private final String id;
    private final String name;
    private final ArrayList<AudioItem> tracks;
    private final Bundle options;
    private final int flags;
    private final Bundle extras;
    private int currentIndex = -1;
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String name, List<AudioItem> tracks, Bundle options, int flags, Bundle extras) {
        this.id = id;
        this.name = name;
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.options = new Bundle(options);
        this.flags = flags;
        this.extras = new Bundle(extras);
    }

    Playlist(Parcel in, byte unused) {
        this.id = in.readString();
        this.name = in.readString();
        this.tracks = in.createTypedArrayList(AudioItem.CREATOR);
        this.options = in.readBundle(Playlist.class.getClassLoader());
        this.flags = in.readInt();
        this.extras = in.readBundle(Playlist.class.getClassLoader());
        this.currentIndex = in.readInt();
        this.state = PlaybackState.valueOf(in.readString());
    }

    /**
     * A playlist as the store read it from a saved file.
     */
    Playlist(PlaylistStore store, Context context) {
        this(store.id, store.name, store.tracks, store.options, store.flags, store.extras);
        this.currentIndex = store.currentIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int parcelFlags) {
        out.writeString(id);
        out.writeString(name);
        out.writeTypedList(tracks);
        out.writeBundle(options);
        out.writeInt(flags);
        out.writeBundle(extras);
        out.writeInt(currentIndex);
        out.writeString(state.name());
    }

    /**
     * True when the station list of the given screen (string-arrays named after its class, as
     * Radio133884_track_files and Radio133884_track_types) has a live stream entry that links to a
     * playlist file. Such a list is expanded in the background by the playlist manager, which
     * fetches those files; any other list is built on the spot.
     */
    static boolean isExpandable(Context context) {
        String[] files = getStationArray(context, "track_files");
        String[] types = getStationArray(context, "track_types");
        if (files != null && types != null) {
            for (int i = 0; i < files.length && i < types.length; i++) {
                if (AudioSourceType.valueOf(types[i].toUpperCase(Locale.US)).isLiveStream()
                        && PlaylistExpander.isPlaylistLink(files[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The string-array "<simple class name of the context>_<suffix>", or null when there is none.
     */
    static String[] getStationArray(Context context, String suffix) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(context.getClass().getSimpleName() + "_" + suffix, "array",
                context.getPackageName());
        return resId != 0 ? resources.getStringArray(resId) : null;
    }

    /**
     * Called before a new copy of a playlist replaces the one being played: the shuffled order is
     * dropped, so the new copy starts a new shuffle.
     */
    static synchronized void prepareUpdate() {
        shuffleOrder = null;
    }

    private static synchronized int[] getShuffleOrder(int size) {
        if (shuffleOrder == null || shuffleOrder.length != size) {
            List<Integer> order = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                order.add(i);
            }
            Collections.shuffle(order, random);
            shuffleOrder = new int[size];
            for (int i = 0; i < size; i++) {
                shuffleOrder[i] = order.get(i);
            }
        }
        return shuffleOrder;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index outside the list.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    boolean isCurrent(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /**
     * The index of the first track that AudioItem.isSame calls the same, or -1.
     */
    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSame(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track and returns it, or returns null and stays put when there is none.
     * A completed track plays again under ONE_TRACK; a manual step under ONE_TRACK moves on as
     * under ALL_TRACKS. Past the end, ALL_TRACKS starts over and OFF stops. RANDOM never runs out.
     */
    AudioItem next(AdvanceReason reason) {
        RepeatMode repeatMode = getRepeatMode();
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && getCurrentItem() != null) {
            return getCurrentItem();
        }
        return step(1, repeatMode != RepeatMode.OFF);
    }

    /**
     * Moves to the track before the current one under the same order, and returns it. Before the
     * first track it wraps to the last unless repeat is OFF, in which case it returns null.
     */
    AudioItem previous() {
        return step(-1, getRepeatMode() != RepeatMode.OFF);
    }

    private AudioItem step(int direction, boolean wrap) {
        final int size = tracks.size();
        if (size == 0) {
            return null;
        }
        int newIndex;
        switch (PlaybackModeSwitchMap.SHUFFLE_MODE_CASES[getShuffleMode().ordinal()]) {
            case 1: {
                // RANDOM: any track but the current one.
                if (size == 1 || !isValidIndex(currentIndex)) {
                    newIndex = random.nextInt(size);
                } else {
                    newIndex = random.nextInt(size - 1);
                    if (newIndex >= currentIndex) {
                        newIndex++;
                    }
                }
                break;
            }
            case 3: {
                int[] order = getShuffleOrder(size);
                int position = -1;
                for (int i = 0; i < size; i++) {
                    if (order[i] == currentIndex) {
                        position = i;
                    }
                }
                position = wrapPosition(position, direction, size, wrap);
                newIndex = position == -1 ? -1 : order[position];
                break;
            }
            default: {
                newIndex = wrapPosition(isValidIndex(currentIndex) ? currentIndex : -1, direction, size, wrap);
                break;
            }
        }
        if (newIndex == -1) {
            return null;
        }
        currentIndex = newIndex;
        return tracks.get(newIndex);
    }

    /**
     * The position one step from the given one (-1 for none: a step forward starts at the first,
     * a step back at the last), or -1 when that passes an end and wrap is off.
     */
    private static int wrapPosition(int position, int direction, int size, boolean wrap) {
        int next;
        if (position == -1) {
            next = direction > 0 ? 0 : size - 1;
        } else {
            next = position + direction;
        }
        if (next < 0 || next >= size) {
            if (!wrap) {
                return -1;
            }
            next = (next + size) % size;
        }
        return next;
    }

    ShuffleMode getShuffleMode() {
        return ShuffleMode.valueOf(options.getString(OPTION_SHUFFLE_MODE, ShuffleMode.SEQUENTIAL.name()));
    }

    void setShuffleMode(ShuffleMode mode) {
        options.putString(OPTION_SHUFFLE_MODE, mode.name());
    }

    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(options.getString(OPTION_REPEAT_MODE, RepeatMode.OFF.name()));
    }

    void setRepeatMode(RepeatMode mode) {
        options.putString(OPTION_REPEAT_MODE, mode.name());
    }

    PlaybackState getState() {
        return state;
    }

    void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * True when the other playlist is a copy of this one, whatever its tracks and position.
     */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * True when the other playlist is this one, or a copy with the same asset folder and the same
     * tracks in the same order.
     */
    boolean isIdentical(Playlist other) {
        if (other == this) {
            return true;
        }
        if (!isSamePlaylist(other) || other.size() != size() || !getAssetFolder().equals(other.getAssetFolder())) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!AudioItem.isSame(tracks.get(i), other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    boolean differsFrom(Playlist other) {
        return !isIdentical(other);
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /**
     * The folder under the assets that asset tracks are read from; empty when there is none.
     */
    String getAssetFolder() {
        return options.getString(OPTION_ASSET_FOLDER, "");
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    Bundle getOptions() {
        return options;
    }

    int getFlags() {
        return flags;
    }

    Bundle getExtras() {
        return extras;
    }
}

/*
 * Checks how Playlist steps through its tracks under each shuffle and repeat mode, and how it
 * compares playlists and finds items, using playlists built through PlaylistExpander. The helper
 * playlist builds a fresh list for each case, and steps records where each call to next or
 * previous leaves the current index. The stepping test relies on call order, because every step
 * starts from the index the previous step left.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Three tracks give indexes 0 to 2, so a wrap from 2 to 0, or from 0 to 2, shows up in the
     * recorded steps.
     */
    private static final String[] FILES = {"http://a.example/1.mp3", "http://a.example/2.mp3", "http://a.example/3.mp3"};

    /**
     * Each track's text is "Track " plus its URL, the same texts array is passed for both text
     * arguments, and every type is "uri".
     */
    private static Playlist playlist(String id, String[] files) {
        String[] texts = new String[files.length];
        String[] types = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            texts[i] = "Track " + files[i];
            types[i] = "uri";
        }
        return new PlaylistExpander(id, "Name").addTracks(files, texts, texts, types).build();
    }

    /** The indexes the steps go to; -1 where a step returns null. */
    private static List<Integer> steps(Playlist playlist, int count, boolean forward, AdvanceReason reason) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The reason only applies to forward steps; previous takes none, so callers pass null
            // for backward runs.
            AudioItem item = forward ? playlist.next(reason) : playlist.previous();
            // A non-null result must be the item the playlist now treats as current, so the index
            // recorded next belongs to that item.
            assertTrue(item == null || item == playlist.getCurrentItem());
            // A null step records -1 instead of reading the index, which the playlist keeps where
            // it was.
            indexes.add(item == null ? -1 : playlist.getCurrentIndex());
        }
        return indexes;
    }

    @Test
    public void nextAndPreviousFollowShuffleAndRepeatModes() {
        Playlist list = playlist("radio", FILES);
        // A fresh list starts before track 0, so four manual steps give 0, 1, 2 and then null,
        // because repeat is off and there is no fifth track.
        assertEquals(Arrays.asList(0, 1, 2, -1), steps(list, 4, true, AdvanceReason.MANUAL));
        assertEquals(2, list.getCurrentIndex());
        // Going back from 2 gives 1 and 0, and then null at the start, since nothing wraps with
        // repeat off.
        assertEquals(Arrays.asList(1, 0, -1), steps(list, 3, false, null));

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, previous from index 0 wraps to 2 and then walks down 1, 0, and wraps to
        // 2 again.
        assertEquals(Arrays.asList(2, 1, 0, 2), steps(list, 4, false, null));
        // From 2, next wraps to 0 and then goes on to 1.
        assertEquals(Arrays.asList(0, 1), steps(list, 2, true, AdvanceReason.COMPLETED));

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK with a COMPLETED reason stays on track 1 each time.
        assertEquals(Arrays.asList(1, 1), steps(list, 2, true, AdvanceReason.COMPLETED));
        // A MANUAL next still moves under ONE_TRACK and wraps from 2 to 0.
        assertEquals(Arrays.asList(2, 0), steps(list, 2, true, AdvanceReason.MANUAL));

        // SHUFFLE goes once through every track, and back the same way.
        list.setShuffleMode(ShuffleMode.SHUFFLE);
        list.setRepeatMode(RepeatMode.OFF);
        // Clearing the current index starts the shuffled pass with no track chosen.
        list.setCurrentIndex(-1);
        List<Integer> order = steps(list, 3, true, AdvanceReason.COMPLETED);
        // The random order is compared as a set: each of the three indexes appears exactly once.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(order));
        // With repeat off, the pass is used up after three tracks.
        assertNull(list.next(AdvanceReason.MANUAL));
        // Previous retraces the shuffled order from order[2] back to order[1] and order[0], then
        // returns null.
        assertEquals(Arrays.asList(order.get(1), order.get(0), -1), steps(list, 3, false, null));
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, going back from order[0] wraps to the last track of the same shuffled
        // order.
        assertEquals(order.get(2), steps(list, 1, false, null).get(0));

        // RANDOM never runs out and never stays on the current track.
        list.setShuffleMode(ShuffleMode.RANDOM);
        list.setRepeatMode(RepeatMode.OFF);
        // Thirty draws make it likely that a pick equal to the current track would show.
        for (int i = 0; i < 30; i++) {
            int before = list.getCurrentIndex();
            assertNotNull(list.next(AdvanceReason.COMPLETED));
            assertNotEquals(before, list.getCurrentIndex());
        }

        // A playlist with no files gives null for stepping in either direction and for the current
        // item.
        Playlist empty = playlist("radio", new String[0]);
        assertNull(empty.next(AdvanceReason.MANUAL));
        assertNull(empty.previous());
        assertNull(empty.getCurrentItem());
    }

    @Test
    public void comparisonsAndLookups() {
        Playlist list = playlist("radio", FILES);
        Playlist copy = playlist("radio", FILES);
        Playlist shorter = playlist("radio", Arrays.copyOf(FILES, 2));
        // Two lists built from the same id and files count as the same playlist and as identical.
        assertTrue(list.isSamePlaylist(copy) && list.isIdentical(copy) && !list.differsFrom(copy));
        // The same id with fewer tracks is still the same playlist, but it is not identical and it
        // differs.
        assertTrue(list.isSamePlaylist(shorter) && !list.isIdentical(shorter) && list.differsFrom(shorter));
        // A different id is neither the same playlist nor identical, even with the same tracks.
        assertFalse(list.isSamePlaylist(playlist("other", FILES)) || list.isIdentical(playlist("other", FILES)));
        assertFalse(list.isSamePlaylist(null) || list.isIdentical(null));
        // Null counts as differing, while the two checks above return false for it.
        assertTrue(list.differsFrom(null));

        // A track rebuilt with new stream metadata is still found; another title is not.
        AudioItemBuilder builder = new AudioItemBuilder(list.getItem(1));
        builder.artist = "Now playing";
        // Only the artist was changed, so the rebuilt item still matches index 1.
        assertEquals(1, list.indexOf(builder.build()));
        builder.title = "Other";
        // A changed title makes the lookup fail with -1.
        assertEquals(-1, list.indexOf(builder.build()));
        assertEquals(2, list.indexOfUri(FILES[2]));
        assertEquals(-1, list.indexOfUri("http://a.example/none.mp3"));
        assertTrue(list.isValidIndex(0) && list.isValidIndex(2));
        // Valid indexes run from 0 to size minus 1, so -1 and 3 are rejected, and getItem and
        // getItemUri return null there.
        assertFalse(list.isValidIndex(-1) || list.isValidIndex(3));
        assertNull(list.getItem(3));
        assertNull(list.getItemUri(-1));
        list.setCurrentIndex(1);
        assertTrue(list.isCurrent(1) && !list.isCurrent(0));
    }
}

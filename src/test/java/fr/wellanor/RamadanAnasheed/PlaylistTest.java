/*
 * Unit-tests Playlist navigation with plain JUnit and no Android runtime, using a builder called
 * with a null second argument. moveToNext and moveToPrevious return false when there is nowhere to
 * go and then leave the index as it was. The repeat mode, and for moveToNext the AdvanceMode,
 * decide whether an edge wraps or the same track is kept.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PlaylistTest {

	private static Playlist playlist(int size, RepeatMode repeatMode) {
		String[] files = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			// The same array is passed as files, titles and descriptions, so track i is "i.ogg" in
			// all three.
			files[i] = i + ".ogg";
			types[i] = "ASSET";
		}
		return new PlaylistBuilder("Audio51540/playlist_412816_266178_51540", null)
				.setRepeatMode(repeatMode).addTracks(files, files, files, types).build();
	}

	@Test
	public void nextAfterTheLastTrackWrapsOnlyWhenRepeatingAll() {
		Playlist playlist = playlist(3, RepeatMode.OFF);
		playlist.setCurrentIndex(2);
		// An automatic advance from the last of three tracks with repeat off returns false and
		// stays at 2.
		assertFalse(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void previousBeforeTheFirstTrackWrapsOnlyWhenRepeatingAll() {
		Playlist playlist = playlist(3, RepeatMode.ONE_TRACK);
		// ONE_TRACK does not wrap backwards. Only ALL_TRACKS does, going from 0 to 2 for three
		// tracks.
		assertFalse(playlist.moveToPrevious());
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(playlist.moveToPrevious());
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void repeatOneTrackReplaysAnEndedTrackButNextStillMoves() {
		Playlist playlist = playlist(3, RepeatMode.ONE_TRACK);
		// With ONE_TRACK, an automatic advance returns true but keeps index 0 for the replay,
		// while a manual one moves from 0 to 1. From index 2 the manual move returns false, so
		// ONE_TRACK does not wrap forward either.
		assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
		assertEquals(1, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
	}

	@Test
	public void shuffledOrderVisitsEveryTrackOnce() {
		Playlist playlist = playlist(20, RepeatMode.OFF);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.shuffle();
		// Walks back to the first track of the shuffled order. Under repeat OFF, moveToPrevious
		// stops there with false instead of wrapping.
		while (playlist.moveToPrevious()) {
		}
		Set<Integer> seen = new HashSet<Integer>();
		int steps = 0;
		do {
			seen.add(playlist.getCurrentIndex());
			steps++;
		} while (playlist.moveToNext(AdvanceMode.MANUAL));
		// Twenty steps over twenty distinct indices means the shuffled order is a permutation of
		// all tracks.
		assertEquals(20, steps);
		assertEquals(20, seen.size());
	}

	@Test
	public void badIndexGivesNoItem() {
		Playlist playlist = playlist(2, RepeatMode.OFF);
		// Indices out of range on either side give null rather than an exception.
		assertNull(playlist.getItem(2));
		assertNull(playlist.getItem(-1));
		assertNull(playlist.getTrackUri(2));
	}
}

/*
 * Holds one section's tracks together with the current track, the play mode and the repeat mode.
 * The order list gives the shuffled sequence, and positionOf and trackAt convert between a track
 * index and its place in the play order, so moveToNext and moveToPrevious work the same way in
 * both modes. The current index is either -1 or a valid index when the playlist is built, but
 * setCurrentIndex does not check it. getItem and getCurrentItem return null for any index that is
 * not valid.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one section. The id is also the section's asset folder, e.g.
 * "Audio51540/playlist_412816_266178_51540". The current index is -1 when there is no track.
 */
public class Playlist {

	private final String id;
	private final String title;
	private final String description;
	private final long timestamp;
	/**
	 * Kept as passed, not copied, so changes the caller makes to the list show through;
	 * PlaylistBuilder and PlaylistFile pass a fresh list.
	 */
	private final List<AudioItem> tracks;
	/**
	 * The play order in SHUFFLE mode: a list of track indexes. In SEQUENTIAL mode the indexes are
	 * followed in turn.
	 */
	private final List<Integer> order = new ArrayList<Integer>();
	/**
	 * Valid or -1 after construction; setCurrentIndex stores any value as given.
	 */
	private int currentIndex;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	/**
	 * Starts as Stopped and changes only through setPlayerState.
	 */
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String title, String description, long timestamp, List<AudioItem> tracks,
			int currentIndex, PlaylistMode playlistMode, RepeatMode repeatMode) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.timestamp = timestamp;
		this.tracks = tracks;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		// The order starts as the identity before any shuffle: 3 tracks give [0, 1, 2]. A
		// requested index of 5 then becomes 0, and an empty list gets -1.
		for (int i = 0; i < tracks.size(); i++) {
			order.add(i);
		}
		// Without a valid index, a non-empty list starts at its first track.
		this.currentIndex = isValidIndex(currentIndex) ? currentIndex : (tracks.isEmpty() ? -1 : 0);
		// Shuffling happens here only for a list built in SHUFFLE mode; later mode changes do not
		// shuffle.
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * True when some track is not an asset of the section: such a list is built by the section's
	 * playlist manager off the UI thread and kept in a file.
	 */
	static boolean isExpandable(Context context, int trackTypesId, int trackFilesId) {
		Resources resources = context.getResources();
		// The types and files arrays are read in parallel by index.
		String[] types = resources.getStringArray(trackTypesId);
		String[] files = resources.getStringArray(trackFilesId);
		for (int i = 0; i < files.length; i++) {
			// Stops at the first type that is not ASSET; TrackType.valueOf throws
			// IllegalArgumentException for an unknown name.
			if (TrackType.valueOf(types[i]) != TrackType.ASSET) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called once before a screen compares its playlist with the service's. Playlists keep no state
	 * between comparisons, so there is nothing to do.
	 */
	static void beginCompare() {
	}

	String getId() {
		return id;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	long getTimestamp() {
		return timestamp;
	}

	List<AudioItem> getTracks() {
		return tracks;
	}

	int size() {
		return tracks.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * Null for an invalid index.
	 */
	AudioItem getItem(int index) {
		// The bounds check means that a current index of -1 gives null, and getCurrentItem relies
		// on this.
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	String getTrackUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int currentIndex) {
		// No check is made here: an index outside the list makes getCurrentItem() return null, and
		// positionOf returns -1 for it in SHUFFLE mode.
		this.currentIndex = currentIndex;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	int indexOf(AudioItem item) {
		// Equality is tried first; the AudioItem.isSame scan runs only when equals finds no match,
		// and -1 is returned when neither does.
		int index = tracks.indexOf(item);
		for (int i = 0; index == -1 && i < tracks.size(); i++) {
			if (AudioItem.isSame(tracks.get(i), item)) {
				index = i;
			}
		}
		return index;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			// Returns the first track whose uri is exactly equal to the argument.
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Steps to the next track of the play order. When a track ends (AUTOMATIC) under ONE_TRACK, the
	 * same track plays again; a MANUAL step always moves. After the last track only ALL_TRACKS
	 * goes back to the first. Returns false, leaving the index alone, when there is no next track.
	 */
	boolean moveToNext(AdvanceMode mode) {
		// With ONE_TRACK, an automatic step returns true and leaves the index where it is, so the
		// caller plays the same track again.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return true;
		}
		// positionOf(-1) is -1 in both modes, because order.indexOf(-1) finds nothing, so with no
		// current track the next position is 0.
		int position = positionOf(currentIndex) + 1;
		// For example, with 3 sequential tracks and the current index at 2, position is 3: OFF
		// returns false, while ALL_TRACKS wraps to 0.
		if (position >= tracks.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS || tracks.isEmpty()) {
				return false;
			}
			position = 0;
		}
		// The position in the play order is mapped back to a track index.
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 * Steps back along the play order; before the first track only ALL_TRACKS goes to the last.
	 * Returns false, leaving the index alone, when there is no previous track.
	 */
	boolean moveToPrevious() {
		// For example, with shuffle order [2, 0, 1] and current track 2, position is -1, so
		// ALL_TRACKS goes to position 2, which is track 1. With no current track, position is -2,
		// which also goes to the last position.
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS || tracks.isEmpty()) {
				return false;
			}
			position = tracks.size() - 1;
		}
		currentIndex = trackAt(position);
		return true;
	}

	private int positionOf(int index) {
		// In SHUFFLE mode this is where the index sits in order, for example positionOf(0) is 1
		// for [2, 0, 1]; it is -1 when the index is not in order.
		return playlistMode == PlaylistMode.SHUFFLE ? order.indexOf(index) : index;
	}

	private int trackAt(int position) {
		// The inverse of positionOf: trackAt(1) is 0 for [2, 0, 1].
		return playlistMode == PlaylistMode.SHUFFLE ? order.get(position) : position;
	}

	/**
	 * Draws a new random play order.
	 */
	void shuffle() {
		// Permutes order in place and leaves currentIndex alone, so the next step continues from
		// the current track's new place.
		Collections.shuffle(order);
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode playlistMode) {
		// Does not reshuffle: switching to SHUFFLE follows order as it was last left, which is the
		// identity if shuffle() was never called.
		this.playlistMode = playlistMode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * The same section's list, though perhaps another instance. False for null.
	 */
	boolean isSamePlaylist(Playlist other) {
		// A null id never matches, even when other is this same instance.
		return other != null && id != null && id.equals(other.id);
	}

	boolean isSameInstance(Playlist other) {
		// Reference identity, which tells a reloaded copy of the same section apart from the
		// original object.
		return this == other;
	}
}

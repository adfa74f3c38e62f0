/*
 * Collects a playlist's fields and tracks, then build() turns them into a Playlist. As a
 * PlaylistJob it moves to RUNNING when tracks are added and to DONE when built, unless it was
 * cancelled. Tracks can come from a list or from four parallel string arrays held in resources.
 * The modes default to SEQUENTIAL and OFF, and the current index defaults to -1.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Activities build the section's list, or an empty template for its playlist
 * manager, on the UI thread; managers add the tracks of the four resource arrays to a template
 * on their worker thread, where the job can be cancelled between tracks.
 */
class PlaylistBuilder extends PlaylistJob {

	private String id;
	private final String title;
	private String description;
	private long timestamp;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * -1 means no choice was made; Playlist then starts a non-empty list at track 0.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Kept for the record; the playlist has no use for them.
	 */
	private PlaylistLoadMode loadMode;
	/**
	 * Stored only; build() does not pass it to the Playlist.
	 */
	private String owner;

	PlaylistBuilder(Context context) {
		// The context is not used; id and title start as null, and title cannot be set later.
		this(null, null);
	}

	PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The id is also the asset folder of the tracks.
	 */
	PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * When the playlist was first made; build() stamps the current time when none is given.
	 */
	PlaylistBuilder withTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	PlaylistBuilder withCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	PlaylistBuilder withTracks(List<AudioItem> tracks) {
		if (tracks != null) {
			// Only the elements are copied in, so later changes to the caller's list do not reach
			// the builder; a null list adds nothing.
			this.tracks.addAll(tracks);
		}
		return this;
	}

	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * The class name of the activity the playlist belongs to.
	 */
	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	PlaylistBuilder addTracks(Context context, int filesId, int titlesId, int descriptionsId,
			int trackTypesId) {
		Resources resources = context.getResources();
		// The arrays must be given in this order: files, titles, descriptions, types.
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(trackTypesId));
	}

	/**
	 * Adds one track per entry of the four arrays, which are read in parallel. Stops early when
	 * the job is cancelled.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] trackTypes) {
		// Does nothing to the state if the job is already cancelled.
		moveTo(JobState.RUNNING);
		// Cancellation is checked before each track, so a cancelled builder keeps the tracks it
		// had already added; titles, descriptions and types must be at least as long as files.
		for (int i = 0; i < files.length && !isCancelled(); i++) {
			// An unknown type name throws IllegalArgumentException from valueOf.
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
					TrackType.valueOf(trackTypes[i])));
		}
		return this;
	}

	Playlist build() {
		// A cancelled builder stays CANCELLED but still builds a playlist from whatever it holds.
		moveTo(JobState.DONE);
		// A timestamp of 0 means unset, so the current time is used. The tracks are copied so that
		// later additions to this builder do not change the built playlist.
		return new Playlist(id, title, description,
				timestamp != 0 ? timestamp : System.currentTimeMillis(),
				new ArrayList<AudioItem>(tracks), currentIndex, playlistMode, repeatMode);
	}
}

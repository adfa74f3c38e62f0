/*
 * Names where a track comes from, so callers can tell a live stream from a finite file.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Where a track comes from. The names are the strings of the AudioNNNNN_track_types arrays.
 * ASSET: a file in the section's asset folder. FILE: a remote file, which may be cached.
 * STREAM: a live stream, which has no end and can't be cached.
 */
enum TrackType {
	ASSET, FILE, STREAM;

	/**
	 * Only STREAM counts as live; ASSET and FILE are finite.
	 */
	boolean isLiveStream() {
		return this == STREAM;
	}
}

/*
 * Callback that receives the outcome of a tag read.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Receives a track's tag info, or TrackInfo.empty () when it could not be read.
 */
interface TrackInfoCallback4 {

	/**
	 * Called once per finished read.
	 */
	void onTrackInfo (TrackInfo trackInfo);
}

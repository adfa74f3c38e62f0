/*
 * Which tracks repeat when playback reaches the end of a track or of the list.
 */
package fr.wellanor.RamadanAnasheed;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}

/*
 * Playback state of a playlist; renaming a constant changes the STATE extra's value.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * The mixed-case names are the wire format of the STATE extra.
 */
enum PlayerState {
	Preparing, Stopped, Playing, Paused
}

/*
 * The only player type; inserting a constant before STREAM would change its sent value.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Sent as the PLAYER_TYPE int extra, so STREAM is 0.
 */
enum PlayerType {
	STREAM
}

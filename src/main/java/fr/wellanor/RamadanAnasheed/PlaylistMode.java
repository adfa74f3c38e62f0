/*
 * Whether a playlist plays in index order or in shuffled order.
 */
package fr.wellanor.RamadanAnasheed;

enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}

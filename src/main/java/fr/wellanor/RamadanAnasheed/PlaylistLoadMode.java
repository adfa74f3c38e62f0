/*
 * How a playlist is loaded; builders store it without acting on it.
 */
package fr.wellanor.RamadanAnasheed;

enum PlaylistLoadMode {
	AUTOMATIC
}

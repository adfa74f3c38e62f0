/*
 * Steps of a playlist manager's load, expand and save jobs; renaming changes stored and sent
 * values.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Where a playlist manager job stands. The names are stored in preferences and sent as the
 * STATUS extra.
 */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}

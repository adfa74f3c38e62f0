/*
 * Eleven states of one cache entry; a new CacheItem starts at NONE, and an unknown uri also reads
 * as NONE.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * State of a cache entry. The names are broadcast as they are (STATUS_CHANGE), so don't rename
 * them. PLAYING, STREAMING, PAUSED and STOPPED mirror the player.
 */
enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}

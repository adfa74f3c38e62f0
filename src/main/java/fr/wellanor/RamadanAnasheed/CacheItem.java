/*
 * A mutable record behind each cache entry; AudioCacheMap writes its fields directly. A new item
 * is uncached, has size 0 and state NONE, and an empty path and title.
 */
package fr.wellanor.RamadanAnasheed;

import java.io.Serializable;

/**
 * One cache entry. Serializable, because the entries are written to the *_cache.dat file and
 * travel in the AudioCacheMap parcel.
 */
final class CacheItem implements Serializable {

	/**
	 * Fixed, so files written earlier still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	String filePath = "";
	String title = "";
	int size;
	boolean cached;
	CacheState state = CacheState.NONE;

	static CacheItem empty() {
		return new CacheItem();
	}

	boolean isCached() {
		return cached;
	}

	CacheState getState() {
		return state;
	}
}

/*
 * Getters take fromUri and setters take uri; both are the same key. In AudioCacheMap an unknown
 * uri reads as a blank item and any setter creates its entry. Only status changes, through
 * setItemStatus or setItem, reach the listener.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * The audio cache as seen by its users: entries keyed by source uri. AudioCacheMap holds the
 * entries; AudioCacheService passes each call on to its current map.
 */
interface AudioCacheStore {

	boolean isCached(String fromUri);

	boolean hasItem(String fromUri);

	CacheItem getItem(String fromUri);

	CacheState getStatus(String fromUri);

	String getFilePath(String fromUri);

	String getItemTitle(String fromUri);

	String getCacheDirectory();

	String createFilePath(String fromUri);

	void setListener(AudioCacheListener listener);

	void setItemStatus(String uri, CacheState status);

	void setItem(String uri, int fileSize, CacheState status);

	void setSize(String uri, int fileSize);

	void setItemPath(String uri, String filePath);

	void setItemCached(String uri, boolean cached);
}

/*
 * Callback that AudioCacheMap calls with an entry's uri and its new state each time that entry's
 * status is set.
 */
package fr.wellanor.RamadanAnasheed;

interface AudioCacheListener {

	void onStatusChanged(String uri, CacheState status);
}

/*
 * Holds cache entries in a HashMap keyed by source uri and serves them through AudioCacheStore.
 * Reads of an unknown uri return a fresh blank CacheItem without storing it, while every setter
 * goes through entry(), which inserts one. Status writes call the single registered listener while
 * the map's lock is held, on the caller's thread. Between components the map travels as its raw
 * HashMap serialized into a Parcel. AudioCacheSaver locks the map object itself while writing
 * items, which is the same monitor these synchronized methods take.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * The cache entries of one section, keyed by source uri. The setters create a missing entry.
 * The methods are synchronized because the refresh tasks write from a worker thread. Not
 * Serializable itself (putExtra would be ambiguous); the parcel and the cache file carry the
 * inner HashMap instead.
 */
final class AudioCacheMap implements AudioCacheStore, Parcelable {

	/**
	 * One shared instance, so any setter called on it changes the entries that every user of EMPTY
	 * sees.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Package-visible so AudioCacheSaver can serialize it directly, under the map's own lock.
	 */
	final HashMap<String, CacheItem> items;
	/**
	 * At most one listener; setListener replaces the previous one, and null turns notification
	 * off.
	 */
	private AudioCacheListener listener;

	AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(HashMap<String, CacheItem> items) {
		this.items = items;
	}

	/**
	 * Get-or-create used by every setter, so setSize("u", 10) on an empty map leaves one entry
	 * with size 10, state NONE, uncached, and an empty path and title.
	 */
	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized boolean isCached(String fromUri) {
		return getItem(fromUri).isCached();
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// The blank item is not stored, so hasItem stays false and changing the returned item does
		// not change the map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized CacheState getStatus(String fromUri) {
		return getItem(fromUri).getState();
	}

	@Override
	public synchronized String getFilePath(String fromUri) {
		return getItem(fromUri).filePath;
	}

	@Override
	public synchronized String getItemTitle(String fromUri) {
		return getItem(fromUri).title;
	}

	/**
	 * The app's own folder on external storage (where Context.getExternalCacheDir points); the
	 * map has no Context to ask.
	 */
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/fr.wellanor.RamadanAnasheed/cache").getAbsolutePath();
	}

	@Override
	public String createFilePath(String fromUri) {
		// The name is a random UUID and fromUri is not used, so two calls for the same uri give
		// different paths; nothing is stored until setItemPath is called.
		return new File(getCacheDirectory(), UUID.randomUUID().toString()).getAbsolutePath();
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setItemStatus(String uri, CacheState status) {
		// The entry is updated before the listener runs, so a listener reading the map sees the
		// new state.
		entry(uri).state = status;
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setItem(String uri, int fileSize, CacheState status) {
		// Size is written first, so the listener called from setItemStatus already sees the new
		// size.
		setSize(uri, fileSize);
		setItemStatus(uri, status);
	}

	@Override
	public synchronized void setSize(String uri, int fileSize) {
		entry(uri).size = fileSize;
	}

	@Override
	public synchronized void setItemPath(String uri, String filePath) {
		entry(uri).filePath = filePath;
	}

	@Override
	public synchronized void setItemCached(String uri, boolean cached) {
		entry(uri).cached = cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Only the entries are written; the listener is not, so a map rebuilt by CREATOR has none.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel source) {
			return new AudioCacheMap((HashMap<String, CacheItem>) source.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}

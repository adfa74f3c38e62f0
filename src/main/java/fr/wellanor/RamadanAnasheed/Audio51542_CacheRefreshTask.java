/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with current
 * conditions. It clears the cached flag where caching is off or isItemCached disagrees, starts
 * queued downloads, and matches PLAYING, STREAMING and PAUSED states to the bound audio service.
 * All work goes through the activity's shared fields playlist, cacheService and audioService.
 * doInBackground returns a Boolean, which onPostExecute reads on the UI thread to decide whether
 * the list adapter must redraw.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with network state and with what the audio
 * service plays. A true result triggers a list redraw.
 */
final class Audio51542_CacheRefreshTask extends AsyncTask {
	/**
	 * Never assigned in this class, so it must be set before the task runs; doInBackground uses it
	 * without a null check.
	 */
	Audio51542 audioActivity;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set on any change made below.
		boolean updateNeeded = false;
		// Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
		Playlist playlist = audioActivity.playlist;
		if (playlist != null && audioActivity.cacheService != null) {
			// Both network flags are read once per pass, so a change during the loop only takes
			// effect on the next run.
			boolean cachingEnabled = NetworkState.isCachingEnabled();
			boolean downloadingEnabled = NetworkState.isDownloadingEnabled();

			// Without a bound audio service, only the caching flags are checked.
			if (audioActivity.audioService == null) {
				int size = playlist.size();
				// The loop stops early once the task is cancelled.
				for (int i = 0; i < size && !this.isCancelled(); i++) {
					AudioItem playlistItem = playlist.getItem(i);
					if (playlistItem != null) {
						String playlistKey = playlistItem.getUri();
						if (audioActivity.cacheService.hasItem(playlistKey)) {
							CacheItem cacheItem = audioActivity.cacheService.getItem(playlistKey);
							if (cacheItem.isCached()) {
								// The flag stays only while caching is enabled and isItemCached
								// agrees for the key.
								if (!(cachingEnabled && audioActivity.isItemCached(playlistKey))) {
									audioActivity.cacheService.setItemCached(playlistKey, false);
									updateNeeded = true;
								}
							}
						}
					}
				}
			} else {
				// When the service plays another playlist, AudioItem.empty() is compared instead
				// of the service's current item.
				boolean samePlaylist = playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
				AudioItem currentlyPlayingItem;
				if (samePlaylist) {
					currentlyPlayingItem = audioActivity.audioService.getCurrentItem();
				} else {
					currentlyPlayingItem = AudioItem.empty();
				}
				int size = playlist.size();
				for (int i = 0; i < size && !this.isCancelled(); i++) {
					AudioItem playlistItem = playlist.getItem(i);
					if (playlistItem != null) {
						String key = playlistItem.getUri();
						boolean itemIsCurrent = playlistItem.isSame(currentlyPlayingItem);

						if (audioActivity.cacheService.hasItem(key)) {
							CacheItem cacheItem = audioActivity.cacheService.getItem(key);
							if (cacheItem.isCached()) {
								if (!(cachingEnabled && audioActivity.isItemCached(key))) {
									audioActivity.cacheService.setItemCached(key, false);
									updateNeeded = true;
								}
							}

							// Example: same playlist, item 2 current and item 5 STREAMING; item 5
							// is reset to STOPPED here, and item 2 is then set to PLAYING or
							// STREAMING below.
							CacheState state = cacheItem.getState();

							// Queued items start caching while downloading is enabled, but only
							// cacheable items with a non-local source.
							if (downloadingEnabled && state == CacheState.QUEUED) {
								if (playlistItem.isCacheable() && !playlistItem.isAsset()) {
									audioActivity.cacheService.startDownload(playlistItem.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING state on an item that is not current is
								// reset to STOPPED.
								if (!samePlaylist || !itemIsCurrent) {
									audioActivity.cacheService.setItemStatus(key, CacheState.STOPPED);
									updateNeeded = true;
								}
							}
						}

						// The current item's state mirrors the service. A service that is neither
						// playing nor paused leaves it unchanged.
						if (samePlaylist && itemIsCurrent) {
							if (audioActivity.audioService.isPlaying()) {
								if (audioActivity.audioService.isStreaming()) {
									audioActivity.cacheService.setItemStatus(key, CacheState.STREAMING);
									updateNeeded = true;
								} else {
									audioActivity.cacheService.setItemStatus(key, CacheState.PLAYING);
									updateNeeded = true;
								}
							} else if (audioActivity.audioService.isPaused()) {
								audioActivity.cacheService.setItemStatus(key, CacheState.PAUSED);
								updateNeeded = true;
							}
						}
					}
				}
			}
		} else if (playlist != null) {
			AudioCacheService service = audioActivity.cacheService;
		}

		// The flag is boxed because the raw AsyncTask hands results around as Object, and
		// onPostExecute unboxes it.
		return new Boolean(updateNeeded);
	}

	/**
	 * Nothing is undone on cancel, so cache changes already made in doInBackground stay in place.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because doInBackground always returns a Boolean.
		boolean updateNeeded = ((Boolean) result).booleanValue();
		// A cancelled task never refreshes the list, even if entries changed.
		if (!this.isCancelled() && updateNeeded) {
			BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
			// When the activity has no adapter, the redraw is skipped.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

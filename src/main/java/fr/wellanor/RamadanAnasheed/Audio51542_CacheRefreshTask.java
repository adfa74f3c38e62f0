package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with network state and with what the audio
 * service plays. A true result triggers a list redraw.
 */
final class Audio51542_CacheRefreshTask extends AsyncTask {
	Audio51542 audioActivity;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set on any change made below, not only on decreases.
		boolean decreasedInstances = false;
		// Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
		Playlist playlist = audioActivity.playlist;
		if (playlist != null && audioActivity.cacheService != null) {
			boolean wifiConnected = NetworkState.isCachingEnabled();
			boolean networkConnected = NetworkState.isDownloadingEnabled();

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
								// Caching continues only on wifi and when isItemCached agrees
								// for the key.
								if (!(wifiConnected && audioActivity.isItemCached(playlistKey))) {
									audioActivity.cacheService.setItemCached(playlistKey, false);
									decreasedInstances = true;
								}
							}
						}
					}
				}
			} else {
				// When the service plays another playlist, AudioItem.empty() is compared instead
				// of the service's current item.
				boolean isPlaylistCueValid = playlist.isSamePlaylist(audioActivity.audioService.getPlaylist());
				AudioItem currentlyPlayingItem;
				if (isPlaylistCueValid) {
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
								if (!(wifiConnected && audioActivity.isItemCached(key))) {
									audioActivity.cacheService.setItemCached(key, false);
									decreasedInstances = true;
								}
							}

							CacheState state = cacheItem.getState();

							// Queued items start caching on any network, but only cacheable items
							// with a non-local source.
							if (networkConnected && state == CacheState.QUEUED) {
								if (playlistItem.isCacheable() && !playlistItem.isAsset()) {
									audioActivity.cacheService.startDownload(playlistItem.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING state on an item that is not current is
								// reset to STOPPED.
								if (!isPlaylistCueValid || !itemIsCurrent) {
									audioActivity.cacheService.setItemStatus(key, CacheState.STOPPED);
									decreasedInstances = true;
								}
							}
						}

						// The current item's state mirrors the service. A service that is neither
						// playing nor paused leaves it unchanged.
						if (isPlaylistCueValid && itemIsCurrent) {
							if (audioActivity.audioService.isPlaying()) {
								if (audioActivity.audioService.isStreaming()) {
									audioActivity.cacheService.setItemStatus(key, CacheState.STREAMING);
									decreasedInstances = true;
								} else {
									audioActivity.cacheService.setItemStatus(key, CacheState.PLAYING);
									decreasedInstances = true;
								}
							} else if (audioActivity.audioService.isPaused()) {
								audioActivity.cacheService.setItemStatus(key, CacheState.PAUSED);
								decreasedInstances = true;
							}
						}
					}
				}
			}
		} else if (playlist != null) {
			AudioCacheService service = audioActivity.cacheService;
		}

		return new Boolean(decreasedInstances);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean decreasedInstances = ((Boolean) result).booleanValue();
		// A cancelled task never refreshes the list, even if entries changed.
		if (!this.isCancelled() && decreasedInstances) {
			BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Worker pass over Audio51541's playlist that matches each cache entry to the caching settings and
 * player state. The list is redrawn only when an entry changed. activity must be set before
 * execute().
 */
final class CacheSyncTask extends AsyncTask
{
	
	// INSTANCE VARIABLES
	
	Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	
	// PRIVATE INSTANCE METHODS
	
	
	// INNER CLASS HELPER METHODS
	
	
	// EVENT HANDLERS
	
	
	// OVERRIDDEN SUPERCLASS METHODS
	
	@Override
	protected final Object doInBackground(Object... params)
	{

		boolean updateNeeded = false;
		
		// Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
		final Playlist playlist = activity.playlist;
		if(playlist != null && activity.cacheService != null) {

			final boolean scheduleDownloads = NetworkState.isDownloadingEnabled();
			final boolean cachingEnabled = NetworkState.isCachingEnabled();
			
			if(activity.audioService != null) {
				
				// With differing playlists no item is current, so every PLAYING or STREAMING entry
				// becomes STOPPED.
				final boolean samePlaylist = playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
				final AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int count = playlist.size();
				
				AudioItem item = null;
				boolean cached = false;
				boolean isCurrent = false;
				CacheState state = null;
				String itemId = null;
				CacheItem cacheItem = null;
				
				for(int i = 0; i < count; i++) {
					
					// Checked per item. A cancelled pass stops mid-list and keeps changes already
					// made.
					if(this.isCancelled()) {
						
						break;
						
					}
					
					item = playlist.getItem(i);
					
					if(item != null) {
						
						itemId = item.getUri();

						isCurrent = item.isSame(current);

						if(activity.cacheService.hasItem(itemId)) {
							
							cacheItem = activity.cacheService.getItem(itemId);

							// Check for a cached item, and clear the cached flag accordingly.
							
							if(cacheItem.isCached()) {
								
								// Caching off always clears a cached item's flag; caching on clears
								// it only when isItemCached returns false.
								cached = cachingEnabled ? activity.isItemCached(itemId) : false;
								
								if(!cached) {
								
									activity.cacheService.setItemCached(itemId, false);
									updateNeeded = true;
								
								}
								
							}
							
							// Set CacheState according to download settings and player state.

							state = cacheItem.getState();

							// With downloading off, a QUEUED item goes to the else branch and
							// stays unchanged.
							if(scheduleDownloads && (state == CacheState.QUEUED)) {
								
								// If downloading is enabled and we have a queued download (of a cacheable
								// file, not a live stream) start a new download for this item.

								if(item.isCacheable() &&
										!item.getTrackType().isLiveStream()) {

									// This does not set updateNeeded, so a started download alone
									// never redraws the list.
									activity.cacheService.startDownload(item.getUri(), false, false);

								}
								
							}
							else {
								
								if((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {

									if(!samePlaylist || !isCurrent) {
									
										// Set the cache state from PLAYING or STREAMING to STOPPED if the item is not
										// currently playing.
									
										activity.cacheService.setItemStatus(itemId, CacheState.STOPPED);
										updateNeeded = true;
										
									}
									
								}
								
							}
							
						}

						// Runs whether or not the cache holds the item. While the current item
						// plays or is paused, every pass reports an update.
						if(samePlaylist && isCurrent) {
							
							if(activity.audioService.isPlaying()) {

								if(activity.audioService.isStreaming()) {
							
									// If we are streaming switch cache state to Streaming.
								
									activity.cacheService.setItemStatus(itemId, CacheState.STREAMING);
									updateNeeded = true;
									
								}
								else {
									
									// If we are  playing but not streaming switch cache state to Playing.
									
									activity.cacheService.setItemStatus(itemId, CacheState.PLAYING);
									updateNeeded = true;
									
								}

							}
							else {
								
								if(activity.audioService.isPaused()) {
									
									// If we are paused switch cache state to Paused.
									
									activity.cacheService.setItemStatus(itemId, CacheState.PAUSED);
									updateNeeded = true;

								}
								
							}
							
						}

					}
					
				}
				
			}
			else {
				
				// With no audio service, only cached flags are cleared.
				final int count = playlist.size();
				
				AudioItem item = null;
				boolean cached = false;
				CacheItem cacheItem = null;
				String itemId = null;
				
				for(int i = 0; i < count; i++) {
					
					if(this.isCancelled()) {
						
						break;
						
					}
					
					item = playlist.getItem(i);
					
					if(item != null) {
						
						itemId = item.getUri();

						if(activity.cacheService.hasItem(itemId)) {
							
							cacheItem = activity.cacheService.getItem(itemId);

							// Check for a cached item, and clear the cached flag accordingly.
							
							if(cacheItem.isCached()) {
	
								cached = cachingEnabled ? activity.isItemCached(itemId) : false;

								if(!cached) {

									activity.cacheService.setItemCached(itemId, false);
									updateNeeded = true;
									
								}
								
							}
							
						}

					}
					
				}
				
			}
			
		}
		else {
			
			// Without a playlist or cache service, nothing is updated and the result is false.
			if(playlist != null) {
			
				final AudioCacheService cacheService = activity.cacheService;
				
			}
			
		}
		
		return(new Boolean(updateNeeded));
		
	}
	
	/**
	 * Does nothing, so a cancelled pass never redraws the list.
	 */
	@Override
	protected final void onCancelled()
	{
		
		return;
		
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		
		final boolean updateNeeded = ((Boolean)result).booleanValue();
		
		if(!this.isCancelled() && updateNeeded) {
			
			// The list adapter must be a BaseAdapter.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			if(adapter != null) {
			
				adapter.notifyDataSetChanged();
				
			}
			
		}
		
		return;
		
	}
	
}

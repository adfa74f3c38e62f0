package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Worker pass over the activity's playlist that brings each cache entry in line with the caching
 * settings and player state. The list is redrawn only when an entry changed. activity must be set
 * before execute(), since no constructor sets it.
 */
final class CacheRefreshTask extends AsyncTask
{
	
	// INSTANCE VARIABLES
	
	Audio51540 activity;
	
	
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
			final boolean removeCache = NetworkState.isCachingEnabled();
			
			if(activity.audioService != null) {
				
				// If the activity and the service hold different playlists, no item counts as
				// current, so every PLAYING or STREAMING entry is reset to STOPPED below.
				final boolean hasItem = playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
				final AudioItem current = hasItem ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int count = playlist.size();
				
				AudioItem item = null;
				boolean cached = false;
				boolean isCurrent = false;
				CacheState state = null;
				String itemId = null;
				CacheItem cacheItem = null;
				
				for(int i = 0; i < count; i++) {
					
					// Checked once per item. A cancelled pass stops mid-list and keeps the changes
					// already made.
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
								
								// removeCache holds isCachingEnabled(). With caching off, a
								// cached item always loses its cached flag; with caching on,
								// only when isCached returns false.
								cached = removeCache ? activity.isCached(itemId) : false;
								
								if(!cached) {
								
									activity.cacheService.setItemCached(itemId, false);
									updateNeeded = true;
								
								}
								
							}
							
							// Set CacheState according to download settings and player state.

							state = cacheItem.getState();

							// A QUEUED item with downloading off falls into the else branch, which
							// leaves it as it is.
							if(scheduleDownloads && (state == CacheState.QUEUED)) {
								
								// If downloading is enabled and we have a queued download (of a cacheable
								// file, not a live stream) start a new download for this item.

								if(item.isCacheable() &&
										!item.getTrackType().isLiveStream()) {

									// Starting a download does not set updateNeeded, so it alone
									// never redraws the list.
									activity.cacheService.startDownload(item.getUri(), false, false);

								}
								
							}
							else {
								
								if((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {

									if(!hasItem || !isCurrent) {
									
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
						if(hasItem && isCurrent) {
							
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

				// With no audio service, only cached flags are cleared and play states stay
				// untouched.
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
	
								cached = removeCache ? activity.isCached(itemId) : false;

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
			
			// If we do not have a playlist, or if the caching service is not bound,
			// nothing is updated.
			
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
			
			// The list adapter must be a BaseAdapter or this cast fails.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			if(adapter != null) {
			
				adapter.notifyDataSetChanged();
				
			}
			
		}
		
		return;
		
	}
	
}

/*
 * Reconciles the cache service's entries with the playlist and the playback service off the UI
 * thread, then redraws the list when something changed. doInBackground visits the playlist items
 * until cancelled. It drops cached flags not protected by isTrackCached, restarts queued downloads
 * when downloading is enabled, and marks each entry PLAYING, STREAMING, PAUSED or STOPPED from the
 * service's current item. The Boolean it returns reaches onPostExecute, which notifies the list
 * adapter.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{

    /**
     * The constructor leaves audio null. It has to be assigned before execute, because
     * doInBackground and onPostExecute read it without a check.
     */
    CacheSyncTask3()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // If there is no playlist or no cache service, nothing is touched and the result is false.
        // Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
        Playlist playlist = audio.playlist;
        if (playlist != null && audio.audioCacheService != null)
        {
            // With caching enabled, cached entries that isTrackCached reports keep their flag.
            // With caching disabled, all cached flags met are cleared.
            boolean keepProtected = NetworkState.isCachingEnabled();
            // Gates the restart of QUEUED downloads in the loop.
            boolean checkQueued = NetworkState.isDownloadingEnabled();
            if (audio.audioService != null)
            {
                // For a different playlist, currentItem is AudioItem.empty(). The checks that use
                // isCurrent also require samePlaylist, so no item is current in that case.
                boolean samePlaylist = playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();
                changed = false;
                // Cancellation is checked before each item, so the walk can stop partway. A
                // cancelled result is not used in onPostExecute.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = playlist.getItem(i);
                    // A null item is skipped.
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSame(currentItem);
                        if (audio.audioCacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(uri);
                            // Example: caching on and isTrackCached true means a cached entry
                            // stays cached. Caching off means it is set uncached and changed
                            // becomes true.
                            if (cacheItem.isCached() && !(keepProtected && Audio51551.isTrackCached(audio, uri)))
                            {
                                audio.audioCacheService.setItemCached(uri, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is only restarted when it is cacheable and not a live
                            // stream. This path does not set changed.
                            if (checkQueued && cacheState == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item of this playlist is set back to STOPPED.
                                audio.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache service had an entry for the uri. A
                        // service that is neither playing nor paused leaves the state untouched.
                        if (samePlaylist && isCurrent)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setItemStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setItemStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setItemStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no playback service, only cached flags are brought in line. Playback states
                // and queued downloads are not handled.
                int count = playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = playlist.getItem(i);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (audio.audioCacheService.hasItem(uri) && audio.audioCacheService.getItem(uri).isCached() && !(keepProtected && Audio51551.isTrackCached(audio, uri)))
                        {
                            audio.audioCacheService.setItemCached(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (playlist != null)
            {
                AudioCacheService cacheService = audio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // onPostExecute runs on the UI thread, so notifying the adapter here is allowed.
        Boolean changed = (Boolean)result;
        if (isCancelled())
        {
            return;
        }
        // When nothing changed, or there is no adapter, the list is not redrawn.
        if (changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Activity providing the playlist, both services and the list adapter. It is set from outside
     * this class.
     */
    Audio51551 audio;
}

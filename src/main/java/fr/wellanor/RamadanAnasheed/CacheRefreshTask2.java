/*
 * Brings the cache service's per-track records in line with the playlist and the playback service
 * on a background thread, then refreshes the list on the UI thread if anything changed.
 * doInBackground walks the playlist items until cancelled. It clears cached flags that are not
 * protected, restarts queued downloads when downloading is enabled, and writes the PLAYING,
 * STREAMING, PAUSED or STOPPED state of each entry from the service's current item. Its Boolean
 * result reaches onPostExecute, which calls notifyDataSetChanged on the list adapter.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // With no playlist or no cache service, nothing is modified and the result is false.
        // Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
        Playlist playlist = audio.playlist;
        if (playlist != null && audio.audioCacheService != null)
        {
            // When caching is enabled, a cached entry for which isTrackCached holds keeps its
            // cached flag. When caching is disabled, every cached flag met in the loop is cleared.
            boolean keepProtected = NetworkState.isCachingEnabled();
            // When downloading is enabled, QUEUED entries may be restarted in the loop below.
            boolean checkQueued = NetworkState.isDownloadingEnabled();
            if (audio.audioService != null)
            {
                // If the service holds a different playlist, currentItem is AudioItem.empty().
                // Every later use of isCurrent is paired with samePlaylist, so no item counts as
                // current then.
                boolean samePlaylist = playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();
                changed = false;
                // The loop condition lets a cancelled task stop between items. onPostExecute then
                // ignores the result.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = playlist.getItem(i);
                    // Null entries in the playlist are skipped.
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSame(currentItem);
                        if (audio.audioCacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(uri);
                            // Example: with caching enabled and isTrackCached true for the uri, a
                            // cached entry keeps its flag and changed stays false. With caching
                            // disabled, the same entry is set uncached and changed becomes true.
                            if (cacheItem.isCached() && !(keepProtected && Audio51576.isTrackCached(audio, uri)))
                            {
                                audio.audioCacheService.setItemCached(uri, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is restarted only if it is cacheable and not a live
                            // stream. This branch leaves changed as it is.
                            if (checkQueued && cacheState == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry still marked PLAYING or STREAMING is reset to STOPPED
                                // if it is not the service's current item or belongs to another
                                // playlist.
                                audio.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written even when the cache service has no
                        // entry for its uri. If the service is neither playing nor paused, nothing
                        // is written.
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
                // Without a playback service, only the cached flags are reconciled. No playback
                // states are written and no queued downloads are restarted.
                int count = playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = playlist.getItem(i);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (audio.audioCacheService.hasItem(uri) && audio.audioCacheService.getItem(uri).isCached() && !(keepProtected && Audio51576.isTrackCached(audio, uri)))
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
        // This runs on the UI thread, where the adapter may be touched.
        Boolean changed = (Boolean)result;
        if (isCancelled())
        {
            return;
        }
        // A false result or a missing adapter leaves the list as it is.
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
     * Activity whose playlist, services and adapter the task reads. It is assigned outside this
     * class and must be set before the task runs, because both callbacks dereference it without a
     * check.
     */
    Audio51576 audio;
}

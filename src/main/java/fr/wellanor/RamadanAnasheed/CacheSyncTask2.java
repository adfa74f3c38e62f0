package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass that brings each playlist item's cache entry in line with the caching settings and
 * what the service plays. Returns true when anything was written, so the list is redrawn.
 */
final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {

    Audio51550 player;
    
    @Override
    protected final Object doInBackground(Object... params) {
        // Without a playlist or cache service there is nothing to compare; false means no redraw.
        // Read once, so a playlist swapped in meanwhile on the UI thread is not mixed in.
        Playlist playlist = player.playlist;
        if (playlist != null && player.audioCacheService != null) {
            boolean cachingEnabled = NetworkState.isCachingEnabled();
            boolean downloadingEnabled = NetworkState.isDownloadingEnabled();
            if (player.audioService != null) {
                // The current item is compared only when the service plays this playlist;
                // otherwise AudioItem.empty() is compared.
                boolean samePlaylist = playlist
                        .isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = player.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int size = playlist.size();
                boolean changed = false;
                // isCancelled() is checked per item so a cancelled pass stops early; onPostExecute
                // then drops the partial result.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean currentIsSame = item.isSame(currentItem);
                        if (player.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = player.audioCacheService
                                    .getItem(id);
                            // The cached flag is cleared when caching is off, or when it is on and
                            // the item is not cached.
                            if (cacheItem.isCached() && (!cachingEnabled
                                        || !Audio51550.isCached(player, id))) {
                                player.audioCacheService
                                        .setItemCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With downloading enabled, QUEUED items start downloading, but only if
                            // cacheable and not from a local source. Otherwise PLAYING or
                            // STREAMING entries become STOPPED unless they are the service's
                            // current item in this playlist.
                            if (downloadingEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable()
                                        && !item.isAsset())
                                    player.audioCacheService.startDownload(
                                            item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING
                                        || state == CacheState.STREAMING)
                                    && (!samePlaylist || !currentIsSame)) {
                                player.audioCacheService.setItemStatus(id,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item then takes STREAMING, PLAYING or PAUSED from the
                        // service; a stopped service leaves the status set above.
                        if (samePlaylist && currentIsSame) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setItemStatus(id,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setItemStatus(id,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setItemStatus(id,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                // True whenever a status or flag was written, even if it held that value already.
                return new Boolean(changed);
            } else {
                // With no player service, only cached flags are reconciled; statuses stay as they
                // are.
                int size = playlist.size();
                boolean changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (player.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = player.audioCacheService
                                    .getItem(id);
                            if (cacheItem.isCached() && (!cachingEnabled
                                        || !Audio51550.isCached(player, id))) {
                                player.audioCacheService
                                        .setItemCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
                return new Boolean(changed);
            }
        } else {
            return new Boolean(false);
        }
    }

    @Override
    protected final void onCancelled() {
        /* Do nothing */
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean.
        Boolean changed = (Boolean) result;
        // A cancelled task never touches the adapter.
        if (isCancelled())
            return;
        if (changed.booleanValue()) {
            ListAdapter adapter = player.getListAdapter();
            if (adapter != null) {
                // The cast expects the list adapter to extend BaseAdapter.
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
    
}

/*
 * Applies the results of a background cache load to the owning service. A LOADED result for the
 * file the service is waiting on replaces the service's cache with the map carried in the intent,
 * attaches a new listener, rebroadcasts the event and clears the loading state. Cancelled and
 * error results only rebroadcast and clear that state.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * The service whose cache and loading fields this receiver reads and writes; the service
     * creates and registers it in onCreate.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
            // Comparing with loadingFileName drops stale results: if a load of "a.dat" is followed
            // by a load of "b.dat", a late LOADED for "a.dat" is ignored.
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.cacheFileName = filename;
                //assign the loaded data to the cache
                service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.PARAM_AUDIO_CACHE);
                // This load fulfils the deferred request, so it is cleared; otherwise a later save
                // completion would load the same file again.
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                //set the new listener
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}

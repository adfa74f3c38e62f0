/*
 * On connect it stores the cache service and sets cacheServiceBound before the load request; on
 * disconnect it clears that flag and the activity's cacheStore.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to AudioCacheService; on connect it asks the service to load this screen's cache file
 */
final class Audio51545_CacheServiceConnection implements ServiceConnection {
    final Audio51545 activity;
    Audio51545_CacheServiceConnection(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The file name is fixed, so every connect requests the same file.
        activity.audioCacheService.requestCacheLoad("Audio51545_cache.dat");
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // audioCacheService itself keeps its last reference; only the flag and cacheStore are
        // reset.
        activity.cacheStore = null;
    }
}

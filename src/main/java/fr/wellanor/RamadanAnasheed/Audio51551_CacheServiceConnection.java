/*
 * Stores the bound cache service on player and sets cacheReady before the cache load is requested.
 * On disconnect it clears cacheReady and the player's cache store.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads the cache file belonging to Audio51551.
 */
final class Audio51551_CacheServiceConnection implements ServiceConnection {

    private final Audio51551 player;

    Audio51551_CacheServiceConnection(Audio51551 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        player.audioCacheService = (AudioCacheService) (((ServiceBinder) service)
                .getService());
        player.cacheReady = true;
        // A separate file name keeps this cache apart from the Audio51550 one.
        player.audioCacheService
                .requestCacheLoad("Audio51551_cache.dat");

        // The returned name is discarded, so the call has no effect here beyond whatever
        // getClientName itself does.
        Audio51551.getClientName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService stays set; only cacheReady tells whether it is bound.
        player.cacheReady = false;
        // Runs after cacheReady drops, so both the flag and the store show that the service is
        // gone.
        Audio51551.clearCacheStore(player);
        Audio51551.getClientName();
    }
    
}

/*
 * Connects the player activity to the audio cache service. On connect it stores the service, marks
 * it bound and asks it to load the player's cache file. On disconnect it clears the bound flag and
 * the player's cache store.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    private final Audio51550 player;

    CacheServiceConnection5(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type fails this cast with a
        // ClassCastException.
        player.audioCacheService = (AudioCacheService) (((ServiceBinder) service)
                .getService());
        player.cacheServiceBound = true;
        player.audioCacheService
                .requestCacheLoad("Audio51550_cache.dat");

        Audio51550.getClientName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared; only cacheServiceBound changes.
        player.cacheServiceBound = false;
        
        Audio51550.clearCacheStore(player);
        Audio51550.getClientName();
    }
    
}

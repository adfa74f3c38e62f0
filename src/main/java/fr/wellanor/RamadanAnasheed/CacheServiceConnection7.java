/*
 * Stores the bound AudioCacheService on an Audio51577 activity and asks it to load that activity's
 * cache file as soon as the binding is up. On disconnect it clears both the flag and the
 * reference.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
    implements ServiceConnection
{

    CacheServiceConnection7(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheServiceBound = true;
        // The load is requested only here, once the service object exists, using the same file
        // name every time.
        audio.cacheService.requestCacheLoad("Audio51577_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Without the service, the cache actions fall back to intents.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
    }

    final Audio51577 audio;
}

package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
    implements ServiceConnection
{

    CacheServiceConnection6(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // cacheReady is set before requestCacheLoad runs, so it is already true while the file loads.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheReady = true;
        // The cache file name is fixed, so every connection reads the same file.
        audio.audioCacheService.requestCacheLoad("Audio51576_cache.dat");
        Audio51576.getClientName();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect the readiness flag and the cache store reference are both cleared.
        audio.cacheReady = false;
        Audio51576.clearCacheStore(audio);
        Audio51576.getClientName();
    }

    final Audio51576 audio;
}

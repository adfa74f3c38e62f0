package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio51540 audio;


	CacheServiceConnection (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected (ComponentName className, IBinder service) {
		// Expects a ServiceBinder serving an AudioCacheService. The service is marked bound before
		// the cache file load is requested.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService ();
		audio.cacheServiceBound = true;
		audio.cacheService.requestCacheLoad ("Audio51540_cache.dat"); //$NON-NLS-1$
		audio.getClientName ();
	}
	
	/**
	 * Marks the cache service unbound and clears the cache store.
	 */
	@Override
	public final void onServiceDisconnected (ComponentName className) {
		audio.cacheServiceBound = false;
		audio.clearCacheStore ();
		audio.getClientName ();
	}

}

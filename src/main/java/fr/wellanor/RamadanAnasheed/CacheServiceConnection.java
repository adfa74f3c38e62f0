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
		// Expects a ServiceBinder serving an AudioCacheService. The player is marked ready before
		// the cache file load is requested.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService ();
		audio.playerReady = true;
		audio.cacheService.requestCacheLoad ("Audio51540_cache.dat"); //$NON-NLS-1$
		audio.getClientName ();
	}
	
	/**
	 * Marks the player not ready and clears the cached state.
	 */
	@Override
	public final void onServiceDisconnected (ComponentName arg0) {
		audio.playerReady = false;
		audio.clearCacheState ();
		audio.getClientName ();
	}

}

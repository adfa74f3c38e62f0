/*
 * Connects the activity to the audio cache service.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	final Audio51543 audioActivity;

	CacheServiceConnection3(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is unwrapped to the service instance, and the bound flag is set before the
		// activity relies on the reference.
		audioActivity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audioActivity.cacheServiceBound = true;
		// As soon as the service connects, it is asked to load this activity's cache file.
		audioActivity.audioCacheService.requestCacheLoad("Audio51543_cache.dat");

		Audio51543.getClientName();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The bound flag and the reference are cleared together, so later code sees no dangling
		// service.
		audioActivity.cacheServiceBound = false;
		audioActivity.audioCacheService = null;

		Audio51543.getClientName();
	}
}

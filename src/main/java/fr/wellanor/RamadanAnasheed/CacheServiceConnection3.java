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
		audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audioActivity.resumeOnStart = true;
		audioActivity.cacheService.requestCacheLoad("Audio51543_cache.dat");

		Audio51543.getPlaylistItems();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audioActivity.resumeOnStart = false;
		Audio51543.clearCacheService(audioActivity);

		Audio51543.getPlaylistItems();
	}
}

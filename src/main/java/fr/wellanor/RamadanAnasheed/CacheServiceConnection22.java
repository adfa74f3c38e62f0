package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio51542 to the cache service and loads that activity's own cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection
{
	
	// INSTANCE VARIABLES
	
	private final Audio51542 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	CacheServiceConnection22(Audio51542 activity)
	{
		
		this.activity = activity;
		
		return;
		
	}
	
	
	// PRIVATE INSTANCE METHODS
	
	
	// INNER CLASS HELPER METHODS
	
	
	// EVENT HANDLERS
	
	
	// OVERRIDDEN SUPERCLASS METHODS
	
	
	// INTERFACE METHODS
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		
		activity.cacheServiceBound = true;
		
		activity.cacheService.requestCacheLoad("Audio51542_cache.dat");
		
		return;
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		
		activity.cacheServiceBound = false;
		
		// cacheService keeps its reference; only the cache store is dropped.
		activity.cacheStore = null;
		
		return;
		
	}
	
}

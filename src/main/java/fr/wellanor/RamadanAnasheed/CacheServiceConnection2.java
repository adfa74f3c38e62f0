package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio51541 to the cache service and asks it to load that activity's cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	CacheServiceConnection2(Audio51541 activity)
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
		
		// Each activity uses its own file name, so their caches stay apart.
		activity.cacheService.requestCacheLoad("Audio51541_cache.dat");
		
		return;
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		
		// cacheService keeps its reference here; only the cache store is dropped.
		activity.cacheServiceBound = false;
		
		activity.cacheStore = null;
		
		return;
		
	}
	
}

package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio51542 to the playback service and reconciles their playlists.
 */
final class PlaybackServiceConnection2 implements ServiceConnection
{
	
	// INSTANCE VARIABLES
	
	private final Audio51542 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	PlaybackServiceConnection2(Audio51542 activity)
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
		
		// Works only if the binder is an in-process ServiceBinder.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		
		Audio51542.traceState();
		
		// A service already paused puts the controls into the paused state.
		if(activity.audioService.getState() == PlayerState.Paused) {
			
			activity.trackTicker.start();
			
		}
		
		if((activity.playlist != null) &&
				(activity.audioService != null)) {
			
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			// A non-empty service playlist replaces the activity's only when it is the same
			// playlist; otherwise each keeps its own. An empty or absent one gets the activity's.
			if(servicePlaylist != null &&
					servicePlaylist.size() != 0) {
				
				if(activity.playlist.isSamePlaylist(servicePlaylist)) {

					activity.playlist = servicePlaylist;

					activity.audioService.refreshPlaylist();
					activity.audioService.setClient(Audio51542.TAG);
					
					final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					
					if(adapter != null) {
						
						adapter.setPlaylist(servicePlaylist);
						
					}
					
				}
				
			}
			else {
				
				activity.audioService.setPlaylist(activity.playlist);
				
				activity.audioService.refreshPlaylist();
				activity.audioService.setClient(Audio51542.TAG);
				
			}
			
			if(activity.shouldSyncPlayback) {

				activity.playTrack(0);
				activity.shouldSyncPlayback = false;

			}
			
		}
		
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
		
		return;
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		
		// audioService keeps its reference; only serviceBound marks the loss.
		activity.serviceBound = false;
		
		return;
		
	}

	
}

/*
 * Reacts to the playlist manager service's broadcasts for an Audio51577 activity. Loaded and
 * expanded results both adopt the playlist from Audio51577_PlaylistManager.getCurrentPlaylist(),
 * not from the intent. They reapply the stored repeat and shuffle preferences, hand the playlist
 * to the audio service, and refresh the list and indicators. A load also re-saves it and restores
 * the seek bar and pause indicator. A failed load starts an expansion, and an expansion error
 * hides the refresh spinner.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51577$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Audio51577 activity;
	
	public Audio51577$PlaylistManagerReceiver(Audio51577 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		PlaylistStatus status;
		Playlist managerPlaylist;
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		String action;
		boolean serviceNeedsNewPlaylist;
		
		action = intent.getAction();
		if ( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
			
			// Computed before activity.playlist is replaced: true when the service has no
			// playlist, or has one matching the activity's previous playlist.
			serviceNeedsNewPlaylist = ( activity.audioService!=null && ( activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) ) );
			
			// Read before adopting the new playlist, so the stored preferences, not the loaded
			// playlist's own modes, end up on it.
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getShuffleMode();
			
			managerPlaylist = Audio51577_PlaylistManager.getCurrentPlaylist();
			// With a null manager playlist the load branch does nothing further.
			if ( managerPlaylist != null )
			{
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// update the service playlist to reflect any changes
				activity.syncServicePlaylist( activity.playlist );
				
				activity.refreshList( activity.getListView() );
				activity.updateShuffleIndicator( activity.getShuffleMode() );
				activity.updateRepeatIndicator( activity.getRepeatMode() );
				
				activity.savePlaylist(); // (re-)saves the current playlist
				
				// update service if user preferences affected the playlist while a playlist was loaded or expanded
				if ( serviceNeedsNewPlaylist && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()) )
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				// Called only after the service has the new playlist, because updateSeekBar
				// enables the bar only when isPlayingPlaylist is true.
				activity.updateSeekBar();
				
				// Restarts progressIndicator when the loaded playlist is paused in the service.
				if (
				activity.audioService!=null && activity.isPlayingPlaylist() && activity.audioService.getState()==PlayerState.Paused )
				{
					if ( activity.progressIndicator!=null )
					{
						activity.progressIndicator.start();
					}
				}
			}
			
		} else if ( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
			
			// no saved playlist could be loaded, so build a new one
			activity.expandPlaylist();
			
		} else if ( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
			
			// Same pre-replacement check as in the load branch.
			serviceNeedsNewPlaylist = ( activity.audioService!=null && ( activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) ) );
			
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getShuffleMode();
			
			managerPlaylist = Audio51577_PlaylistManager.getCurrentPlaylist();
			if ( managerPlaylist != null )
			{
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// update the service playlist to reflect any changes
				activity.syncServicePlaylist( activity.playlist );
				
				activity.refreshList( activity.getListView() );
				activity.updateShuffleIndicator( activity.getShuffleMode() );
				activity.updateRepeatIndicator( activity.getRepeatMode() );
				
				// update service if user preferences affected the playlist while a playlist was loaded or expanded
				if ( serviceNeedsNewPlaylist && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()) )
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// Runs even when no playlist came back, so the spinner started by expandPlaylist is
			// cleared either way.
			activity.hideRefreshProgress();
		} else if ( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
		} else if ( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.ERROR".equals(action) ) {
			// The status extra must name a PlaylistStatus constant or valueOf throws; only
			// ERROR_EXPANDING has any effect.
			action = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");
			if ( action!=null ) {
				status = PlaylistStatus.valueOf(action);
				switch ( status ) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}

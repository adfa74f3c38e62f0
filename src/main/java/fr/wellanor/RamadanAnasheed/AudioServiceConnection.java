package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio51540 audio;


	AudioServiceConnection (Audio51540 audio) {
		super ();
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected (ComponentName className, IBinder service) {
		Playlist restoredPlaylist;
		PlaylistAdapter adapter;

		// Expects a ServiceBinder serving an AudioService. Any other binder throws
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService ();
		audio.serviceBound = true;
		audio.updateSeekBar ();
		audio.syncDisplay ();
		if (audio.audioService.getState () == PlayerState.Paused) {
			audio.blinkCurrentTime ();
		}
		// If the service already holds a non-empty copy of the same playlist, it replaces the
		// activity's playlist. If the service holds none, the activity's playlist is pushed to the
		// service.
		if ((audio.playlist != null) && (audio.audioService != null)) {
			restoredPlaylist = audio.audioService.getPlaylist ();
			if ((restoredPlaylist != null) && (restoredPlaylist.size () != 0)) {
				if (audio.playlist.isSamePlaylist (restoredPlaylist)) {
					audio.playlist = restoredPlaylist;
					audio.audioService.refreshPlaylist ();
					audio.audioService.setClient (audio.getClientName ());
					audio.getClientName ();
					adapter = (PlaylistAdapter) audio.getListAdapter ();
					if (adapter != null) {
						adapter.setPlaylist (restoredPlaylist);
					}
				}
			} else {
				// The service has no tracks, so it gets the activity's playlist, records its player
				// state in it, and is told which screen is its client.
				audio.audioService.setPlaylist (audio.playlist);
				audio.audioService.refreshPlaylist ();
				audio.audioService.setClient (audio.getClientName ());
			}
			audio.getClientName ();
			// Both sync steps run only when pendingSync is set.
			if (audio.pendingSync) {
				audio.clearPendingSync ();
				audio.playFirstTrack ();
			}
		}
		audio.updateModeIndicators ();
	}
	
	/**
	 * Only clears the flag. audioService keeps its last reference.
	 */
	@Override
	public final void onServiceDisconnected (ComponentName className) {
		audio.serviceBound = false;
	}

}

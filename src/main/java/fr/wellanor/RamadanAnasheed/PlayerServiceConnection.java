/*
 * Handles binding to the playback service. On connect it syncs the seek bar and pause display,
 * reconciles the activity's playlist with the service's, optionally starts the first item, and
 * refreshes the mode indicators.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Audio51543 audioActivity;

	PlayerServiceConnection(Audio51543 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
		audioActivity.serviceBound = true;
		audioActivity.updateSeekBar();

		Audio51543.traceState();

		// A paused service is shown as paused (blinking time) as soon as the activity binds.
		if (audioActivity.audioService.getState() == PlayerState.Paused) {
			audioActivity.blinkCurrentTime();
		}

		if (audioActivity.playlist != null && audioActivity.audioService != null) {
			Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
			// When the service has no playlist, the activity's playlist is handed to it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audioActivity.audioService.setPlaylist(audioActivity.playlist);
				audioActivity.audioService.refreshPlaylist();
				audioActivity.audioService.setClient(Audio51543.getClientName());
			} else if (audioActivity.playlist.isSamePlaylist(servicePlaylist)) {
				audioActivity.playlist = servicePlaylist;
				audioActivity.audioService.refreshPlaylist();
				audioActivity.audioService.setClient(Audio51543.getClientName());
				Audio51543.getClientName();
				PlaylistAdapter adapter = (PlaylistAdapter) audioActivity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio51543.getClientName();

			// Start-state restore and launch playback run only when restoreSelection is set.
			if (audioActivity.restoreSelection) {
				// The flag is cleared before playback starts, so a later reconnect does not
				// restart item 0.
				audioActivity.restoreSelection = false;
				audioActivity.playItem(0);
			}
		}

		audioActivity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared here.
		audioActivity.serviceBound = false;
	}
}

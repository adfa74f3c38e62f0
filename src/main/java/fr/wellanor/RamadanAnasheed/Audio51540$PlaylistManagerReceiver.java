/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's list, takes the shuffle and repeat modes the activity has stored, is aligned with
 * the audio service and is redrawn. A missing saved list triggers expandPlaylist, and an expanding
 * error only stops the refresh spinner. The new list is read from the manager's static current
 * playlist, not from the intent, so the broadcast only signals that it is ready.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the playlist manager: playlist loaded, not
 * loaded, saved, expanded, or an error.
 */
public class Audio51540$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio51540 activity;

	public Audio51540$PlaylistManagerReceiver(Audio51540 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Playlist p = null;

		String action = intent.getAction();
		if ("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service's
			// list with the old list. It is true when the service has no list or already holds
			// this one.
			boolean isPlayingFromServiceList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from preferences, so a list read from file cannot override the user's
			// current shuffle and repeat choice.
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode shuffle = activity.getPlaylistMode();
			p = Audio51540_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);

				// Align the loaded playlist with the service's playlist.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateModeIndicators();

				// Writes the list, with the modes restored, back through the playlist manager.
				activity.savePlaylist();

				// If saved playlist was playing, then restart player.
				if (isPlayingFromServiceList && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					// The flag is false whenever audioService is null, so these calls cannot run
					// without a service.
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateSeekBar();

				// A paused player keeps its time blinking after the list is swapped.
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							activity.blinkCurrentTime();
						}
					}
				}
			}
		}
		else if ("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Need to rebuild playlist from assets files.
			activity.expandPlaylist();
		}
		else if ("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingFromServiceList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode shuffle = activity.getPlaylistMode();
			p = Audio51540_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);

				// Align the expanded playlist with the service's playlist.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateModeIndicators();

				// If saved playlist was playing, then restart player.
				if (isPlayingFromServiceList && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Runs even when the manager returned no playlist, so the spinner stops in both
			// outcomes.
			activity.hideRefreshProgress();
		}
		else if ("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stringStatus = intent
					.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");
			if (stringStatus != null) {
				// valueOf throws for a status name that PlaylistStatus lacks; only ERROR_EXPANDING
				// changes anything here.
				PlaylistStatus status = PlaylistStatus
						.valueOf(stringStatus);
				switch (status) {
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

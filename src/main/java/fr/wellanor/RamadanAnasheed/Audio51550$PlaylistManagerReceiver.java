/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded list is
 * taken from the manager's static current-playlist slot, given the user's stored shuffle and
 * repeat modes, handed to the audio service and shown. A load that finds nothing starts an
 * expansion, and both a finished expansion and an expansion error hide the refresh spinner. Only
 * the loaded branch also saves the list and refreshes the seek bar.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51550$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio51550 activity;

	public Audio51550$PlaylistManagerReceiver(Audio51550 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the playlist is replaced. It is true when the service has no
			// list yet or holds one matching the old list. It is false with no service, which
			// keeps the later audioService calls from running on null.
			boolean wasPlaying = activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from preferences, so the new list takes the user's current choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();

			Playlist newList = Audio51550_PlaylistManager.getCurrentPlaylist();

			if (newList != null) {
				activity.playlist = newList;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				Audio51550.syncServicePlaylist(activity, activity.playlist);
				Audio51550.showPlaylist(activity, activity.getListView());
				Audio51550.updateModeIndicators(activity);

				activity.savePlaylist();

				// The list is handed over again only if the service's list still matches after
				// syncServicePlaylist.
				if (wasPlaying && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshSeekBar();

				// A paused track gets its blinking time label back after the screen is rebuilt.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio51550.blinkCurrentTime(activity);
				}
			}
		} else if ("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService == null ? false
					: (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();

			Playlist expandedList = Audio51550_PlaylistManager.getCurrentPlaylist();

			if (expandedList != null) {
				activity.playlist = expandedList;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				Audio51550.syncServicePlaylist(activity, activity.playlist);
				Audio51550.showPlaylist(activity, activity.getListView());
				Audio51550.updateModeIndicators(activity);

				if (wasPlaying && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// This runs whether or not a list came back, so the spinner stops after any expansion
			// result.
			activity.hideProgress();
		} else if ("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");

			if (status != null) {
				// valueOf throws if the status string names no PlaylistStatus constant. Only
				// ERROR_EXPANDING leads to an action.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {

				case ERROR_EXPANDING:
					activity.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}

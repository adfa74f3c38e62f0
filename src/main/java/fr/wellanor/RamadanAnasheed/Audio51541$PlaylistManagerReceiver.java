/*
 * A receiver that Audio51541 registers for the playlist manager's result broadcasts. LOADED and
 * EXPANDED both install the manager's static playlist into the activity, apply the stored repeat
 * and shuffle modes, hand the playlist to the service and redraw the list. NOT_LOADED falls back
 * to expanding from resources. An expansion error clears the refresh progress.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from Audio51541_PlaylistManager to the activity.
 */
public class Audio51541$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio51541 activity;

	public Audio51541$PlaylistManagerReceiver(Audio51541 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("fr.wellanor.RamadanAnasheed.Audio51541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist.
			boolean syncPlayback = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			// The manager published this playlist before broadcasting; if it is null, nothing on
			// the screen changes.
			Playlist playlist = Audio51541_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				// The stored repeat and shuffle modes override those kept in the loaded file.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// The new playlist is passed so the service's current index and player state can
				// be copied over when both describe the same playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Writes the playlist, now with the stored modes, back to the same file through a
				// SAVE job.
				activity.savePlaylist();
				// The service gets the new object and a refresh only if it held no playlist or the
				// old one before, and still holds a match after syncServicePlaylist.
				if (syncPlayback && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A paused service restarts the ticker here, because updateSeekBar does not start
				// it.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.trackTicker != null) {
							activity.trackTicker.start();
						}
					}
				}
			}
		} else if ("fr.wellanor.RamadanAnasheed.Audio51541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist could not be loaded, so expand it from the resource arrays
			activity.expandPlaylist();
		} else if ("fr.wellanor.RamadanAnasheed.Audio51541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlayback = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio51541_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// No savePlaylist here; the expand request already asked the manager to save after
				// expanding.
				if (syncPlayback && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// This runs even when the static playlist is null, so the progress never outlasts a
			// finished expansion.
			activity.hideRefreshProgress();
		} else if ("fr.wellanor.RamadanAnasheed.Audio51541.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("fr.wellanor.RamadanAnasheed.Audio51541.PlaylistManager.broadcast.ERROR".equals(action)) {
			// This key matches the manager's STATUS extra; an error broadcast without it changes
			// nothing.
			String statusString = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// A name that is not a PlaylistStatus constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				// Only ERROR_EXPANDING hides the refresh progress; other error statuses change
				// nothing.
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

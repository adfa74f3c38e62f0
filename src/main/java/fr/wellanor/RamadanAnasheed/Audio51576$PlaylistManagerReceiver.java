/*
 * Applies the playlist manager's broadcast results to Audio51576. The new playlist is taken from
 * the manager's static current playlist, not from the intent, and the stored shuffle and repeat
 * modes are applied to it. It is then passed to the service and the list is redrawn. A failed load
 * starts an expansion, and that expansion later comes back here as PLAYLIST_EXPANDED or as an
 * ERROR. Whether the service gets the new playlist again is decided before the swap, against the
 * playlist the activity held until then.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to Audio51576. It swaps in loaded or expanded playlists and
 * hides the refresh progress.
 */
public class Audio51576$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views the receiver replaces and refreshes.
     */
    final Audio51576 activity;

    public Audio51576$PlaylistManagerReceiver(final Audio51576 aActivity) {
        super();
        this.activity = aActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Starts true and is cleared only by the two service checks, so only PLAYLIST_LOADED and
        // PLAYLIST_EXPANDED can use it.
        boolean updateService = true;
        final String action = intent.getAction();
        if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new playlist to the service only if the service has no playlist
            // or is already playing this playlist.
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                updateService = false;
            }
            // Modes come from the preferences, so a reloaded playlist keeps the stored shuffle and
            // repeat choices.
            final RepeatMode repeatMode =
                    this.activity.getRepeatMode();
            final PlaylistMode playlistMode =
                    this.activity.getPlaylistMode();

            // A null result leaves the old playlist, the list and the service untouched. The save
            // below is skipped as well.
            final Playlist newPlaylist = Audio51576_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // Replaces the activity's playlist outright, so the adapter and the service must
                // be given the new object, as the following steps do.
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist may already give the playlist to the service. The
                // updateService step below repeats this only in the cases decided above, which
                // were tested against the previous playlist, and only if the service took it.
                Audio51576.syncServicePlaylist(this.activity, this.activity.playlist);
                // Update the UI with the new tracks.
                this.activity.updateList(this.activity.getListView());
                // The indicators read the preferences, which match the modes just set on the new
                // playlist.
                Audio51576.updateModeIndicators(this.activity);
                // A loaded playlist is saved again at once. An expanded one is not saved here,
                // since the expansion request asks for saving after expanding.
                this.activity.savePlaylist();
                // updateService is true only with a bound service, so the short-circuit keeps this
                // getPlaylist call from running while audioService is null.
                if (updateService && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    // refreshPlaylist follows setPlaylist here, as it does everywhere the activity
                    // hands over a playlist.
                    this.activity.audioService.refreshPlaylist();
                }
                // Afterwards, the seek bar follows the service, and paused playback of this
                // playlist blinks.
                this.activity.updateSeekBar();
                // Only paused playback of this playlist blinks. A paused service holding another
                // playlist leaves the time steady.
                if ((this.activity.audioService != null)
                        && this.activity.isPlayingPlaylist()
                        && (this.activity.audioService.getState() == PlayerState.Paused)) {
                    Audio51576.blinkCurrentTime(this.activity);
                }
            }
        } else if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                action)) {
            // Expand the playlist so that once it is finished, it will try
            // to load the file again.
            this.activity.expandPlaylist();
        } else if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(
                        action)) {
            // Same decision as for PLAYLIST_LOADED, taken before the playlist field is replaced.
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                updateService = false;
            }
            final RepeatMode repeatMode =
                    this.activity.getRepeatMode();
            final PlaylistMode playlistMode =
                    this.activity.getPlaylistMode();

            final Playlist newPlaylist = Audio51576_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // As in PLAYLIST_LOADED, the modes from the preferences overwrite whatever the
                // expanded playlist carried.
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio51576.syncServicePlaylist(this.activity, this.activity.playlist);
                // Update the UI with the new tracks.
                this.activity.updateList(this.activity.getListView());
                Audio51576.updateModeIndicators(this.activity);
                // Same guarded handover as in PLAYLIST_LOADED. A null service never reaches
                // getPlaylist, because updateService is then false.
                if (updateService && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Remove the progress indicator.
            this.activity.hideRefreshProgress();
        } else if (!"fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this branch. PLAYLIST_SAVED and unknown actions match
            // no test and change nothing. A missing STATUS extra is ignored.
            final String statusText = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the
                // progress; other errors leave it shown.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                // Errors other than ERROR_EXPANDING leave a running refresh indicator as it is.
                switch (status) {
                    case ERROR_EXPANDING:
                        // Remove the progress indicator.
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

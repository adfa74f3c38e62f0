/*
 * Applies playlist-manager broadcasts to Audio51545. A loaded or expanded playlist replaces the
 * activity's playlist and takes the user's repeat and shuffle modes. It is then reconciled with
 * the playlist the audio service already holds and shown in the list. A failed load starts an
 * expansion, and an expansion error hides the refresh progress. Only the loaded branch saves the
 * playlist and refreshes the seek bar and progress indicator. Only the expanded branch always
 * hides the refresh progress.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51545$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio51545 activity;
    public Audio51545$PlaylistManagerReceiver(Audio51545 audio) {
        super();
        this.activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares the service playlist
            // with the activity's previous playlist; true when the service holds no playlist or
            // the same one.
            boolean serviceActive =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read from preferences before the playlist is replaced and written onto the
            // new one, so the user's stored choice wins over whatever the new playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands the result over through its static current playlist, not through
            // the intent; null leaves the activity's playlist unchanged.
            Playlist loadedPlaylist = Audio51545_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                if (activity.audioService != null &&
                        activity.playlist != null) {
                    // The service keeps its own playlist unless it is the same one as the loaded playlist
                    boolean applyToService = true;
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        Playlist.beginCompare();
                        if (!servicePlaylist.isSameInstance(activity.playlist)) {
                            // Same playlist in a different object: the loaded copy takes the track
                            // the service is on. The service's own index is kept if its item
                            // matches the service's current item. Otherwise that item is looked up
                            // in the loaded copy, first with indexOf and then by uri.
                            if (servicePlaylist.isSamePlaylist(activity.playlist)) {
                                int trackIndex = servicePlaylist.getCurrentIndex();
                                // Example: service index 2 whose item matches the current item
                                // keeps 2; if it does not match and the current item sits at
                                // position 4 of the loaded copy, 4 is used; a null current item
                                // gives -1.
                                if (trackIndex == -1 ||
                                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem audioItem = activity.audioService.getCurrentItem();
                                    if (audioItem != null) {
                                        trackIndex = activity.playlist.indexOf(audioItem);
                                        if (trackIndex == -1) {
                                            trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
                                        }
                                    } else {
                                        trackIndex = -1;
                                    }
                                }
                                // An index of -1, or one that is invalid for the loaded copy,
                                // leaves the loaded copy's own current index.
                                if (activity.playlist.isValidIndex(trackIndex)) {
                                    activity.playlist.setCurrentIndex(trackIndex);
                                }
                            } else {
                                // A different playlist leaves the service's playlist in place and
                                // also cancels the later handover.
                                applyToService = false;
                                serviceActive = false;
                            }
                        }
                        if (applyToService) {
                            // The new playlist takes the service's player state whenever it is the
                            // same instance or the same playlist.
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }
                    }
                    // Also reached when the service holds no playlist at all; the new one is then
                    // handed over with no index or state copied.
                    if (applyToService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded branch writes the playlist back; savePlaylist makes it the
                // manager's current playlist first.
                activity.savePlaylist();
                // When the earlier check held and was not cancelled, the service gets the playlist
                // again after the list, indicators and save request are updated.
                if (serviceActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // A service paused on this playlist restarts the progress indicator, matching how
                // the Paused broadcast is handled.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressIndicator != null) activity.progressIndicator.start();
                }
            }
        } else if ("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist sends the manager's EXPAND action with the resource arrays and shows
            // the refresh progress.
            activity.expandPlaylist();
        } else if ("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, without saving or touching the seek bar; the
            // expansion was started with SAVE_AFTER_EXPANDING set.
            boolean serviceActive =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio51545_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                if (activity.audioService != null &&
                        activity.playlist != null) {
                    // The service keeps its own playlist unless it is the same one as the expanded playlist
                    boolean applyToService = true;
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        Playlist.beginCompare();
                        if (!servicePlaylist.isSameInstance(activity.playlist)) {
                            if (servicePlaylist.isSamePlaylist(activity.playlist)) {
                                int trackIndex = servicePlaylist.getCurrentIndex();
                                if (trackIndex == -1 ||
                                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem audioItem = activity.audioService.getCurrentItem();
                                    if (audioItem != null) {
                                        trackIndex = activity.playlist.indexOf(audioItem);
                                        if (trackIndex == -1) {
                                            trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
                                        }
                                    } else {
                                        trackIndex = -1;
                                    }
                                }
                                if (activity.playlist.isValidIndex(trackIndex)) {
                                    activity.playlist.setCurrentIndex(trackIndex);
                                }
                            } else {
                                applyToService = false;
                                serviceActive = false;
                            }
                        }
                        if (applyToService) {
                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }
                    }
                    if (applyToService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (serviceActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager has no playlist, so the refresh spinner comes down after
            // any expansion reply.
            activity.hideRefreshProgress();
        } else if (!"fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch; PLAYLIST_SAVED and any other action do nothing.
            String statusStr = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    // Only an expansion error hides the refresh progress; other statuses leave the
                    // screen as it is.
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

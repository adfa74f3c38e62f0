/*
 * Handles the audio service binding for Audio51545. On connect it stores the service, refreshes
 * the seek bar, restarts the pause blink, reconciles the playlists, runs any pending autoplay and
 * updates the shuffle and repeat indicators. The fields audioService, serviceBound, playlist and
 * autoPlayPending are shared with the rest of the activity.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and reconciles the two playlists
 */
final class Audio51545_AudioServiceConnection implements ServiceConnection {
    final Audio51545 activity;
    Audio51545_AudioServiceConnection(Audio51545 audio) {
        this.activity = audio;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes a ServiceBinder whose getService returns an AudioService; any other
        // binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused service makes the time display blink, as on the Paused broadcast
        if (activity.audioService.getState() == PlayerState.Paused && activity.progressIndicator != null) {
            activity.progressIndicator.start();
        }
        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it is the same playlist, so the
            // activity and service share one object; a different one is left to the service. An
            // empty service takes the activity's playlist
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    // refreshPlaylist is called in both reconciling branches, once service and
                    // activity agree on one playlist.
                    activity.audioService.refreshPlaylist();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            }
            // Pending autoplay starts track 0 once, as updateListAdapter does
            if (activity.autoPlayPending) {
                // Autoplay runs only after the reconciliation above, so track 0 comes from the
                // playlist the service now holds, and clearing the flag stops a reconnect from
                // replaying it.
                activity.playTrack(0);
                activity.autoPlayPending = false;
            }
        }
        // The indicators are updated even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    /**
     * Only clears the flag; audioService keeps its last reference
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}

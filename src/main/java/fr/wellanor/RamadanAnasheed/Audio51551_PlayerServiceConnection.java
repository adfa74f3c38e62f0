/*
 * On connect it stores the audio service, marks it bound, refreshes the seek bar and starts the
 * blink for a paused service. It then reconciles the playlists, registers the client name and
 * plays the first track if a sync is pending. The mode indicators are updated at the end in every
 * case.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same reconciliation as for Audio51550, tracked through serviceBound and needsListSync.
 */
final class Audio51551_PlayerServiceConnection implements ServiceConnection {

    private final Audio51551 player;

    Audio51551_PlayerServiceConnection(Audio51551 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts expect a ServiceBinder whose getService() is an AudioService; anything else
        // throws ClassCastException.
        player.audioService = (AudioService) (((ServiceBinder) service)
                .getService());
        player.serviceBound = true;
        player.updateSeekBar();
        Audio51551.traceState();

        // A paused service makes the time blink once the activity is bound again.
        if (player.audioService.getState() == PlayerState.Paused)
            Audio51551.blinkCurrentTime(player);
        // audioService was already used above, so only the playlist check can skip this block.
        if (player.playlist != null && player.audioService != null) {
            Playlist activePlaylist = player.audioService.getPlaylist();
            // A non-empty service playlist wins when it is the same playlist; a null or empty one is
            // replaced by the activity's.
            if (activePlaylist != null && activePlaylist.size() != 0) {
                if (player.playlist.isSamePlaylist(activePlaylist)) {
                    player.playlist = activePlaylist;
                    player.audioService.refreshPlaylist();
                    // setClient runs only when the service's playlist is adopted or replaced; a
                    // different non-empty playlist leaves both playlist and client unchanged.
                    player.audioService.setClient(Audio51551.getClientName());
                    Audio51551.getClientName();
                    PlaylistAdapter adapter = (PlaylistAdapter) 
                            player.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(activePlaylist);
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setClient(Audio51551.getClientName());
            }
            Audio51551.getClientName();
            // A pending sync plays the first track, then is cleared.
            if (player.needsListSync) {
                // Reconciliation comes first, so playFirstTrack sees the playlist the service now
                // holds.
                Audio51551.playFirstTrack(player);
                Audio51551.clearPendingSync(player);
            }
        }
        // Runs even when player has no playlist.
        Audio51551.updateModeIndicators(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference; only serviceBound drops.
        player.serviceBound = false;
    }
    
}

/*
 * Links the player activity to the playback service. On connect it stores the service, refreshes
 * the seek bar, starts the time blinking if the service is paused, and reconciles the activity's
 * playlist with the service's. It then plays the first track if a sync is pending and updates the
 * mode indicators. Disconnect only clears the connected flag.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    private final Audio51550 player;

    PlayerServiceConnection2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        player.audioService = (AudioService) (((ServiceBinder) service)
                .getService());
        player.serviceConnected = true;
        player.refreshSeekBar();
        Audio51550.traceState();

        // A paused service sets the current time blinking as soon as the activity reconnects.
        if (player.audioService.getState() == PlayerState.Paused)
            Audio51550.blinkCurrentTime(player);
        
        if (player.playlist != null && player.audioService != null) {
            Playlist activePlaylist = player.audioService.getPlaylist();
            // A non-empty service playlist replaces the activity's when it is the same playlist; a
            // null or empty one is overwritten by the activity's playlist.
            if (activePlaylist != null && activePlaylist.size() != 0) {
                // When the playlists differ, nothing is pushed to the service, so it keeps its own
                // non-empty playlist.
                if (player.playlist.isSamePlaylist(activePlaylist)) {
                    player.playlist = activePlaylist;
                    player.audioService.refreshPlaylist();
                    player.audioService.setClient(Audio51550.getClientName());
                    Audio51550.getClientName();
                    PlaylistAdapter adapter = (PlaylistAdapter) 
                            player.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(activePlaylist);
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setClient(Audio51550.getClientName());
            }
            Audio51550.getClientName();
            // The pending sync is checked only after the playlists are reconciled, so
            // playFirstTrack sees the playlist chosen above.
            if (player.pendingSync) {
                Audio51550.playFirstTrack(player);
                Audio51550.clearPendingSync(player);
            }
        }
        
        // This runs even when the activity has no playlist.
        Audio51550.updateModeIndicators(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceConnected = false;
    }
    
}

/*
 * Connects an Audio51577 activity to AudioService once the binding is up. It stores the service on
 * the activity, refreshes the seek bar and the shuffle and repeat indicators, and reconciles the
 * activity's playlist with the service's, so that both hold one Playlist object when they show the
 * same section. A first-track play recorded in pendingSync is carried out here, after the playlist
 * has been handed over.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    /**
     * Binds Audio51577 to the audio service and aligns the two playlists.
     */
    AudioServiceConnection3(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast to ServiceBinder only works when the service runs in this process.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A paused service starts the time blink, as the receivers do on Paused.
        if (audio.audioService.getState() == PlayerState.Paused && audio.progressIndicator != null)
        {
            audio.progressIndicator.start();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist of the same section is adopted, so the activity and
            // the service share one object. Another section's playlist is left untouched.
            if (playlist != null && playlist.size() != 0)
            {
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    // refreshPlaylist copies the service's player state into the adopted playlist
                    // before the adapter is given it.
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setClient(Audio51577.TAG);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                    {
                        // The adapter is switched to the shared object, so its rows follow the
                        // changes the service makes.
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // A service with no playlist or an empty one takes the activity's playlist.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setClient(Audio51577.TAG);
            }
            // Runs only after the hand-over above, so playTrack(0) acts on the playlist the
            // service holds.
            if (audio.pendingSync)
            {
                audio.playTrack(0);
                // Cleared after the call, so a later reconnect does not play again.
                audio.pendingSync = false;
            }
        }
        // The indicators refresh on every connect, even when the activity has no playlist.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared. audioService keeps its reference.
        audio.serviceBound = false;
    }

    /**
     * The activity whose fields this connection reads and writes.
     */
    final Audio51577 audio;
}

/*
 * Connects the activity to the playback service. On connection it stores the service, marks it
 * bound, refreshes the seek bar, starts the time blink if playback is paused, and reconciles
 * playlists. If the service holds a non-empty playlist matching the activity's, the activity
 * adopts the service's instance. If the service holds none or an empty one, it receives the
 * activity's playlist. A pending sync then plays the first track, and mode indicators are updated
 * last. Disconnection only clears serviceBound.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3
    implements ServiceConnection
{

    PlaybackServiceConnection3(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio51576.traceState();
        // A paused service makes the time blink as soon as the activity connects.
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio51576.blinkCurrentTime(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A different non-empty playlist in the service is left alone, and the activity
                // keeps its own.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setClient(Audio51576.getClientName());
                    Audio51576.getClientName();
                    // The adapter is pointed at the same object, so the list and the service share
                    // one playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setClient(Audio51576.getClientName());
            }
            Audio51576.getClientName();
            // needsListSync plays the first track and is then cleared.
            if (audio.needsListSync)
            {
                Audio51576.playFirstTrack(audio);
                Audio51576.clearPendingSync(audio);
            }
        }
        Audio51576.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceBound = false;
    }

    final Audio51576 audio;
}

/*
 * Turns broadcasts from the audio service into updates of the Audio51545 screen. State changes
 * switch the play and pause buttons, seek bar, time label and progress indicator, and position
 * updates move the seek bar. Now-playing text and error messages go to the track title. Each
 * broadcast is dropped while the activity's playlist is not the one the service is playing. The
 * activity creates it in onStart for five actions and unregisters it in onStop.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio51545$AudioServiceReceiver extends BroadcastReceiver {
    final Audio51545 activity;
    public Audio51545$AudioServiceReceiver(Audio51545 audio) {
        super();
        this.activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are ignored unless the service exists, the activity has a playlist and
        // isPlayingPlaylist finds the two playlists the same, so playback of a different playlist
        // leaves these controls unchanged.
        if (!activity.isPlayingPlaylist()) return;
        if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");
            intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant, and NullPointerException when the STATE extra is missing.
            PlayerState state = PlayerState.valueOf(stateStr);
            switch (state) {
                case Playing:
                    // updateSeekBar re-reads duration and position from the service and schedules
                    // the position updater while the track plays.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressIndicator != null && activity.timeCurrent != null) {
                        // Stopping the indicator and showing the current time undoes what the
                        // Paused branch started.
                        activity.progressIndicator.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                    break;
                case Stopped:
                    // onStop sets the field to null, so the view is looked up again before it is
                    // reset to zero.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressIndicator != null && activity.timeCurrent != null) {
                        activity.progressIndicator.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it shows something other than the no_track
                    // string; a title that already reads no_track is kept.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    // Preparing shows the new title and the pause button before playback begins,
                    // and resets the position to 0:00 so the previous track's time is not left on
                    // screen.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressIndicator != null && activity.timeCurrent != null) {
                        activity.progressIndicator.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                default:
                    break;
            }
            // Rows are redrawn after every STATE_CHANGED broadcast, whichever state it carries.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position extra defaults to 0 when absent and sets both the bar and, through
                // TimeFormatter, the elapsed-time label.
                int seekPosition = intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            } else {
                Audio51545 audio = activity;
            }
        } else if (!"fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Here the action is none of STATE_CHANGED, POSITION_CHANGED or
            // NOW_PLAYING_TEXT_CHANGED: TRACK_CHANGED changes nothing, and ERROR shows its message
            // as the title when one is present.
            if (!"fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED".equals(action)) {
                if ("fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
                    String errMsg = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");
                    if (errMsg != null) {
                        activity.setTrackTitle(errMsg);
                    }
                }
            }
        } else {
            // NOW_PLAYING_TEXT_CHANGED lands here and always ends by setting the track title.
            String nowPlayingText = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");
            // A missing or empty text is replaced by the no_track string.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else {
                if (activity.audioService != null) {
                    PlayerState playerState = activity.audioService.getState();
                    // Example: service Stopped and a title still showing an earlier track name
                    // give an empty title; if the title already reads no_track, the incoming text
                    // is used.
                    if (playerState == PlayerState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
            }
            activity.setTrackTitle(nowPlayingText);
        }
    }
}

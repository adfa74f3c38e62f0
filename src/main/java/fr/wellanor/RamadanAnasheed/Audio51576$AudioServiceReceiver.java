/*
 * Keeps the Audio51576 controls in step with the audio service by turning its broadcasts into
 * changes of the title, the play and pause buttons, the seek bar, the current time and its
 * blinking. onReceive first drops every broadcast unless the service holds this activity's
 * playlist. It then picks one branch by intent action. Each branch reads and writes the activity's
 * package-visible fields directly, and calls its static helpers such as resetSeekBar and
 * stopTimeBlinking. The receiver holds no state of its own apart from the activity reference, so
 * every decision depends on the activity's fields at the moment the broadcast arrives.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the Audio51576 controls from AudioService broadcasts. It is registered in onStart and
 * unregistered in onStop.
 */
public class Audio51576$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch changes. It is fixed at construction, and
     * onStop drops the receiver after unregistering it.
     */
    final Audio51576 activity;

    public Audio51576$AudioServiceReceiver(final Audio51576 aActivity) {
        super();
        activity = aActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Every broadcast is dropped while the service holds another playlist, so playback of
        // another playlist never changes these controls.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        // Each test calls equals on the constant, so a null action matches no branch and the
        // broadcast is ignored after the playlist check.
        if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
            final String receivedState = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");
            final int receivedTypeOfSource = intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
            // A missing STATE or a name that is not a PlayerState throws here.
            final PlayerState playerState = PlayerState.valueOf(receivedState);
            switch (playerState) {
                // Preparing shows the new title and resets the time to 0:00. Stopped clears any
                // title other than no_track. Paused makes the time blink.
                case Preparing:
                    // The new title is read from the service only while it is bound. Without the
                    // service, the previous title stays on screen.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    // Passing true shows Pause while the track prepares, because the playlist
                    // check at the top has already passed.
                    activity.updatePlayPauseButtons(true);
                    Audio51576.stopTimeBlinking(activity);
                    // The bar can be null before updateSeekBar first finds it or after onStop
                    // clears it. The time text is still reset to 0:00 in either case.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // resetSeekBar looks the bar up when the field is null, so a stop zeroes the
                    // bar whenever the view exists, unlike the Preparing branch.
                    Audio51576.resetSeekBar(activity);
                    activity.updatePlayPauseButtons(false);
                    Audio51576.stopTimeBlinking(activity);
                    if ((activity.statusText != null) && !activity.statusText.equals(activity
                            .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updateSeekBar reads the duration and position from the service, enables the
                    // bar and schedules the next progress update.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    Audio51576.stopTimeBlinking(activity);
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    Audio51576.blinkCurrentTime(activity);
                    break;
                default:
                    break;
            }
            // Rows are redrawn on every state change.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter stays null until updateList installs one, so an early state change
            // redraws nothing.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action)) {
            // Without a seek bar, position updates are dropped completely, including the time
            // text.
            if (activity.seekBar != null) {
                final int seekPos = intent.getIntExtra(
                        "fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION",
                        0);
                // Same unit as the seek bar maximum taken from getDuration. 0 when the extra is
                // absent.
                activity.seekBar.setProgress(seekPos);
                activity.setCurrentTime(TimeFormatter.format(seekPos));
            }
        } else if ("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");
            // Empty text shows no_track. While stopped, a shown title other than no_track is
            // replaced by an empty title instead of the new text.
            if ((text == null) || (text.length() == 0)) {
                text = activity.getString(R.string.no_track);
            } else if ((activity.audioService != null)
                    && (activity.audioService.getState() == PlayerState.Stopped)) {
                // If there is a status message, do not overwrite it.
                if ((activity.statusText != null)
                        && !activity.statusText.equals(activity
                        .getString(R.string.no_track))) {
                    text = "";
                }
            }
            // setTrackTitle also stores the text in statusText, which the next Stopped or
            // NOW_PLAYING_TEXT_CHANGED broadcast compares with no_track.
            activity.setTrackTitle(text);
        } else if ("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED".equals(action)) {
            // Track changes need no handling here.
        } else if ("fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
            // An error replaces the title. A missing message leaves the title unchanged.
            final String message = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");
            if (message != null) {
                activity.setTrackTitle(message);
            }
        }
    }
}

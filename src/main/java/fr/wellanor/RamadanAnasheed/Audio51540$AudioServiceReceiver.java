/*
 * Turns audio service broadcasts into updates of the activity's title, seek bar, time display and
 * play and pause buttons. The activity registers it in onStart and unregisters it in onStop. It
 * reads the activity's fields and calls its helpers directly. A broadcast is dropped unless
 * isPlayingPlaylist reports that the service holds the list the activity shows. STATE_CHANGED is
 * the only branch that also tells the list adapter to redraw its rows.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives state, position, now-playing text and error broadcasts from the
 * audio service and updates the player controls of the activity.
 */
public class Audio51540$AudioServiceReceiver extends BroadcastReceiver {
	final Audio51540 activity;

	public Audio51540$AudioServiceReceiver(Audio51540 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state;
		String action = intent.getAction();
		String streamTitle;

		if (activity.isPlayingPlaylist()) {
			if ("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				streamTitle = intent
						.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is shown as the no_track string.
				if (streamTitle == null || streamTitle.length() == 0) {
					streamTitle = activity.getString(R.string.no_track);
				}
				else {
					// While the service is stopped and the title shows something other than
					// no_track, the title is blanked instead of taking the new text. Example: the
					// player is stopped, the title is "X" and a new text arrives, so the title
					// becomes empty.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						streamTitle = "";
					}
				}
				activity.setTrackTitle(streamTitle);
			}
			else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter
							.format(position));
				}
			}
			else if ("fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
				streamTitle = intent
						.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");
				if (streamTitle != null) {
					// Draw status message in place of track name.
					activity.setTrackTitle(streamTitle);
				}
			}
			else if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
				state = intent
						.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");
				intent.getIntExtra(
						"fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for a name PlayerState lacks and
				// NullPointerException for a missing extra, so the service must send an exact
				// state name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						// Set title of current track.
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// Preparing always restarts the display at zero before any position arrives.
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// The same rule as for the text broadcast: a stop clears the title unless it
					// is no_track.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Update all displayed items to reflect
				// possible change of selection order.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}

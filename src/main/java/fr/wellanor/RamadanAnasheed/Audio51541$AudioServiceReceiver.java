/*
 * A broadcast receiver that Audio51541 registers in onStart and unregisters in onStop. It holds
 * that activity to reach its fields and views. It maps player state, position, now-playing text
 * and error broadcasts onto the seek bar, time labels, title and play/pause buttons. After any
 * state change it redraws the list.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from service broadcasts. Everything is ignored unless the service is
 * playing this activity's playlist.
 */
public class Audio51541$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity's fields are read and written directly, so this relies on running on the main
	 * thread, where registered receivers run by default.
	 */
	final Audio51541 activity;
	
	public Audio51541$AudioServiceReceiver(Audio51541 activity) {
		this.activity = activity;
	}
	
	// Listens for intents broadcast by the player service
	@Override	
	public void onReceive(Context context, Intent intent) {
		String action;
		String trackTitle;
		
		action = intent.getAction();
		if (activity.isServicePlayingPlaylist()) {
			if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");
				intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState name, or valueOf throws.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch(newState) {
				case Preparing:
					if (activity.audioService != null) {
						// Shows the text the service already has, before any
						// NOW_PLAYING_TEXT_CHANGED arrives.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// True means the player is initialized; because the outer check already
					// matched the playlist, updatePlayPauseButtons shows pause.
					activity.updatePlayPauseButtons(true);
					if (activity.trackTicker != null) { 
						if (activity.timeCurrentView != null) {
							// Stops the ticker that Paused started and makes sure the time label
							// is left visible.
							activity.trackTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// updateSeekBar reloads the max, position, duration and title, and schedules
					// the periodic update while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.trackTicker != null) {
						if (activity.timeCurrentView != null) {
							activity.trackTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.trackTicker != null) { 
						// The ticker starts only here; Preparing, Playing and Stopped all stop it.
						activity.trackTicker.start();
					}
					break;
				case Stopped:
					// The field is null after onStop, so the bar is looked up again before it is
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.trackTicker != null) {
						if (activity.timeCurrentView != null) {
							activity.trackTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// Clears the title unless it is already null or the no-track placeholder.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
					} else {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// After any state change, the list is redrawn so the rows show the new state.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Ignored while no seek bar is cached, as after onStop; otherwise the same
					// value drives both the bar and the time label.
					int seekValue = intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekValue);
					activity.setCurrentTime(TimeFormatter.format(seekValue));
				}
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				trackTitle = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track placeholder. While stopped, a real title replaces
				// a shown title with empty text.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");
				// A null message keeps the current title.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

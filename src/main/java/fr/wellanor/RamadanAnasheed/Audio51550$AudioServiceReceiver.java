/*
 * Turns the audio service's broadcasts into updates of the player screen. State changes switch the
 * play and pause buttons, seek bar, time label and title; position ticks move the seek bar;
 * now-playing text sets the title; and errors show their message. Every broadcast is dropped
 * unless the activity's playlist is the one the service is playing, so playback of another list
 * leaves this screen untouched.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio51550$AudioServiceReceiver extends BroadcastReceiver {
	final Audio51550 activity;

	public Audio51550$AudioServiceReceiver(Audio51550 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {

			if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");

				// The state extra must be a PlayerState constant name, since valueOf throws on
				// null or on an unknown name.
				switch (PlayerState.valueOf(playerState)) {

				case Preparing:

					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio51550.setPlaying(activity, true);
					Audio51550.stopBlinking(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio51550.showCurrentTime(activity, "0:00");
					break;

				case Stopped:
					Audio51550.resetSeekBar(activity);
					Audio51550.setPlaying(activity, false);
					Audio51550.stopBlinking(activity);

					// Clears the title on stop, but leaves a title that already equals the
					// no-track string.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.refreshSeekBar();
					Audio51550.setPlaying(activity, true);
					Audio51550.stopBlinking(activity);
					break;

				case Paused:
					Audio51550.setPlaying(activity, false);
					Audio51550.blinkCurrentTime(activity);
					break;
				}
				// Every state change redraws the list rows so they reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action)) {

				if (activity.seekBar != null) {
					int position = intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio51550.showCurrentTime(activity, Audio51550.formatTime(position));
				}
			} else if ("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = activity.getString(R.string.no_track);
				String nowPlayingText = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");

				if (nowPlayingText != null && nowPlayingText.length() != 0) {

					// New text shows unless the service is stopped while a real title is
					// displayed, in which case the title is blanked. Null or empty text shows the
					// no-track string.
					if (activity.audioService == null
							|| activity.audioService.getState() != PlayerState.Stopped
							|| activity.statusText == null
							|| activity.statusText.equals(activity.getString(R.string.no_track))) {
						statusText = nowPlayingText;
					} else {
						statusText = "";
					}
				}
				activity.setTrackTitle(statusText);
			} else if (!"fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED".equals(action)
					&& "fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
				// A null message keeps the current title.
				String errorMessage = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

/*
 * Turns the audio service's broadcasts into UI updates on the owning Audio51577 activity, but only
 * while that activity's playlist is the one the service holds. State changes set the play/pause
 * buttons, the progress indicator, the seek bar and the title. Position changes move the seek bar
 * and the current-time text, now-playing text updates the title, and error broadcasts show their
 * message as the title. After any state change the list adapter redraws so the rows follow the
 * player.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio51577$AudioServiceReceiver
extends BroadcastReceiver
{
	/**
	 * Set once in the constructor; the handlers read and write this activity's package-private
	 * fields directly.
	 */
	final Audio51577 activity;
	
	public Audio51577$AudioServiceReceiver(Audio51577 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		PlayerState audioState;
		String action;
		int position;
		int playerType;
		String stateString;
		BaseAdapter adapter;
		
		action = intent.getAction();
		
		// Broadcasts are ignored entirely unless the service's playlist matches the activity's, so
		// playback of another playlist never touches this UI.
		if ( activity.isPlayingPlaylist() ) {
			if ( "fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action) ) {
				stateString = intent.getStringExtra( "fr.wellanor.RamadanAnasheed.extra.STATE" );
				playerType = intent.getIntExtra( "fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0 );
				// Enum.valueOf throws if the extra is missing or is not a PlayerState constant
				// name.
				audioState = PlayerState.valueOf(stateString);
				switch ( audioState ) {
					// A new track is loading, so the time resets to 0:00 and the pause button
					// shows before any position arrives.
					case Preparing:
						if ( activity.audioService!=null ) {
							activity.setTrackTitle( activity.audioService.getNowPlayingText() );
						}
						activity.updatePlayPauseButtons(true);
						if ( activity.progressIndicator!=null && activity.currentTimeView!=null ) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if ( activity.progressIndicator!=null && activity.currentTimeView!=null ) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused is the only state that starts the progress indicator; the others stop
					// it and force the time view visible.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if ( activity.progressIndicator!=null ) {
							activity.progressIndicator.start();
						}
						break;
					// onStop nulls the cached seek bar, so it is looked up again before being
					// reset.
					case Stopped:
						if ( activity.seekBar == null ) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime( "0:00" );
						activity.updatePlayPauseButtons(false);
						if ( activity.progressIndicator!=null && activity.currentTimeView!=null ) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no-track text, which
						// keeps that placeholder after a stop.
						if ( activity.statusText!=null && activity.statusText.equals( activity.getString(R.string.no_track) )==false ) {
							activity.setTrackTitle( "" );
						}
						break;
				}
				// Runs after every state value, so list rows are redrawn with the new player
				// state.
				adapter = (BaseAdapter)activity.getListAdapter();
				if ( adapter!=null ) {
					adapter.notifyDataSetChanged();
				}
			} else if ( "fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED".equals(action) ) {
				// Position updates are dropped while no seek bar is cached; the value uses the
				// same units as the maximum that updateSeekBar takes from the service duration.
				if ( activity.seekBar!=null ) {
					position = intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress( position );
					activity.setCurrentTime( TimeFormatter.format( position ) );
				}
			} else if ( "fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				stateString = intent.getStringExtra( "fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT" );
				// Empty text becomes the no-track string; when the service is stopped and the
				// title isn't already that string, the title is blanked instead.
				if ( stateString==null || stateString.length()==0 ) {
					stateString = activity.getString(R.string.no_track);
				} else if ( activity.audioService!=null && activity.audioService.getState()==PlayerState.Stopped ) {
					if ( activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track))==false )
					{
						stateString = "";
					}
				}
				activity.setTrackTitle(stateString);
			} else if ( !"fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED".equals(action)
					&& "fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action) ) {
				// The action variable is reused for the message; a null message leaves the title
				// unchanged.
				action = intent.getStringExtra( "fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE" );
				if ( action!=null ) {
					activity.setTrackTitle(action);
				}
			}
		}
	}
}

/*
 * Shows one playlist as a list with music controls and keeps them in step with AudioService.
 * onCreate either builds the playlist at once from resource arrays or asks
 * Audio51576_PlaylistManager to load it. The answer comes back as broadcasts, and the playlist
 * manager receiver copies it into the playlist field and the adapter. Playback commands go to the
 * service as startService intents that carry the service's own actions, while the bound reference
 * is used for queries and for handing over the playlist. Shuffle and repeat modes live in the
 * shared AudioActivity preferences, and the scroll position lives in the activity's own
 * preferences. Static helpers take the activity as an argument, so the receivers can act on it.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one fixed playlist. It shows the tracks, binds to AudioService for the playback
 * controls, and asks Audio51576_PlaylistManager to load, expand and save the playlist as
 * Audio51576_playlist.json. The service binding and the broadcast receivers exist only between
 * onStart and onStop.
 */
public class Audio51576 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean isActive = true; 

	/**
	 * Helper for managing backward navigation.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Theme style of the action bar, or -1 until it has been read.
	 */
	int themeStyle = -1;
	/**
	 * Type of source for playback.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Displays short status messages as toasts.
	 */
	private Toast toast = null;

	/**
	 * An object reference to the {@code AudioService} instance that is
	 * bound to this activity instance, if any.
	 */
	AudioService audioService;
	/**
	 * An object reference to the {@code AudioCacheService} instance that is
	 * bound to this activity instance, if any.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Pending operation to load metadata for a track.
	 */
	InfoLoadTask pendingTask;
	AudioCacheStore cacheStore;
	/**
	 * Whether the activity is bound to the audio service.
	 */
	boolean serviceBound = false;
	/**
	 * Whether the activity has already requested to bind to the audio service.
	 */
	private boolean bindRequested = false;
	/**
	 * Whether setting ringtones is supported.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Whether setting notification sounds is supported.
	 */
	private boolean notificationEnabled = true;
	/**
	 * Whether setting alarm sounds is supported.
	 */
	private boolean alarmEnabled = true;
	/**
	 * Whether the list item context menu option to share a playlist item is enabled.
	 */
	private boolean shareEnabled = true;
	/**
	 * Whether the options menu share action is enabled.
	 */
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Whether the next update of the list may start playback from the first track.
	 */
	boolean needsListSync;

	/**
	 * Created on the thread that builds the activity, so the posted error notifiers run on the UI
	 * thread after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Whether to show the refresh progress once the refresh menu item is available.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists
	 * and is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set in onCreateOptionsMenu. It is null before the menu exists and when there is no refresh
	 * action; progress requests made meanwhile are deferred through progressVisible.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Kept in a field only so onDestroy can clear the drawable and background set in onCreate.
	 */
	private ImageView backgroundImage;
	/**
	 * Play and Pause are looked up once, by onCreate or by updatePlayPauseButtons, whichever runs
	 * first, and then reused. updatePlayPauseButtons keeps exactly one of them visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Cleared in playTrack and onStop. While it is null, updateSeekBar fills the title again from
	 * the service.
	 */
	private TextView trackTitleView;
	/**
	 * Package-visible so stopTimeBlinking can make it visible again. setCurrentTime looks it up
	 * lazily, so it stays null until the first time update.
	 */
	TextView timeCurrentView;
	/**
	 * Looked up lazily by setTotalTime, which updateSeekBar calls only while the service is
	 * prepared.
	 */
	private TextView timeTotalView;
	/**
	 * The primary {@code Playlist} object.
	 */
	Playlist playlist;
 	/**
 	 * True when the resource arrays describe a playlist the playlist manager can expand. It
 	 * decides between loading and building in onCreate, whether refresh is offered, and whether
 	 * the playlist is saved on stop.
 	 */
 	private boolean playlistExpandable;
	/**
	 * Offset between the list items and the playlist items. The latter
	 * can be offset from the former when there is a header view.
	 */
	private int listOffset;
	/**
	 * Whether the activity is being recreated for a configuration change.
	 */
	private boolean configurationChanging;
	/**
	 * Text describing the current playback state.
	 */
	String statusText;
	/**
	 * List scroll state taken in onRestoreInstanceState. onResume applies it once and then clears
	 * it.
	 */
	private Parcelable listState;
	boolean cacheReady;
	/*
	 * For displaying metadata when the track info dialog pops up...
	 */
	/**
	 * Whether an info dialog is being shown (as opposed to a progress dialog).
	 */
	boolean showingTrackInfo;
	/**
	 * The track for which info is being fetched.
	 */
	AudioItem trackInfoItem;
	/**
	 * The title or headline read from metadata.
	 */
	String trackInfoTitle;
	/**
	 * The album name read from metadata.
	 */
	String trackInfoAlbum;
	/**
	 * The artist name read from metadata.
	 */
	String trackInfoArtist;
	/**
	 * The release year read from metadata.
	 */
	String trackInfoYear;
	/**
	 * The string to be shown in the Shoutcast heading.
	 */
	String trackInfoShoutcast;
	/**
	 * The description, if available in the metadata.
	 */
	String trackInfoDescription;
	/**
	 * The scroll position of the description scroll view.
	 */
	int trackInfoScrollY;
	/**
	 * The view for the track info dialog.
	 */
	private View trackInfoView;
	/**
	 * Seek bar to visualize and control playback position.
	 */
	SeekBar seekBar;
	/**
	 * Helper to blink the time tracker.
	 */
	ProgressIndicator progressHelper = new ProgressIndicator(new BlinkTask2(this));
	/**
	 * The display rotation when the activity was created.
	 */
	private int displayRotation = -1;
	/**
	 * BroadcastReceiver for receiving broadcasts from the audio service.
	 */	
	private Audio51576$AudioServiceReceiver audioServiceReceiver;
	/**
	 * BroadcastReceiver for receiving broadcasts from the set ringtone service.
	 */	
	private Audio51576$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * BroadcastReceiver for receiving broadcasts from the playlist manager.
	 */	
	private Audio51576$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Background task that is cancelled when the activity stops.
	 */
	private CacheRefreshTask2 cacheSyncTask;
	/**
	 * A {@code Runnable} to update the seek bar.
	 */
	Runnable progressUpdater = new ProgressUpdateTask(this);

	/**
	 * A {@code ServiceConnection} for receiving callbacks from Android when
	 * attempting to bind to the {@code AudioService}.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection3(this);

	/**
	 * A {@code ServiceConnection} for receiving callbacks from Android when
	 * attempting to bind to the {@code AudioCacheService}.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);

	/**
	 * Gets a description of the specified track.
	 * 
	 * @param track the track
	 */
	private String describeTrack(AudioItem track)
	{
		// Worked example: title "T", artist "Ar", no album and year "Y" give "T (Ar, Y)". A title
		// with no other metadata gets no parentheses at all.
		String description = "";
		// A null track skips straight to the final formatting, so the result is the listening_to
		// text built around an empty description.
		if (track != null)
		{
			description = track.getTitle();
			if (description != null && description.length() > 0)
			{
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear)
				{
					// The parts are joined with commas in the fixed order artist, album, year, and
					// a missing part drops its comma too. For example, album "Al" and year "Y"
					// without an artist give "T (Al, Y)".
					description += " (";
					if (haveArtist)
					{
						description += artist;
						if (haveAlbum)
						{
							description += ", " + album;
						}
						if (haveYear)
						{
							description += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						description += album;
						if (haveYear)
						{
							description += ", " + year;
						}
					}
					else if (haveYear)
					{
						description += year;
					}
					description += ")";
				}
				
				// Remote tracks also get their URI appended, separated by a space.
				if (track.includesUri())
				{
					// This branch has a non-empty title, so the space is always added before the
					// URI.
					if (description.length() > 0)
					{
						description += " ";
					}
					description += track.getUri();
				}				
			}
			else
			{
				// Without a title, the URI alone describes the track. A null or empty URI becomes
				// the empty string.
				description = track.getUri();
				if (description == null || description.length() <= 0)
				{
					description = "";
				}
				else
				{
					description = track.getUri();
				}
			}
		}
		// The result is always wrapped in the listening_to format, even when the description is
		// empty or the track is null.
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Sets the selected track as the specified type of sound.
	 * 
	 * @param itemIndex the index of the track to set
	 * @param soundType the type of sound: {@link RingtoneManager#TYPE_RINGTONE}, 
	 * 					{@link RingtoneManager#TYPE_NOTIFICATION}, or 
	 * 					{@link RingtoneManager#TYPE_ALARM}.
	 */
	private void setTrackAsSound(int itemIndex, int soundType)
	{
		AudioItem audioItem;
		String externalStorageState = Environment.getExternalStorageState();
		// The checks run in order: storage mounted, playlist present, index valid, not a live
		// stream, telephony present for ringtones. Each failure shows a long toast and starts
		// nothing.
		if (!Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			// A soundType other than the three RingtoneManager types makes getRingtoneTypeName
			// throw IllegalArgumentException.
			String typeName = getRingtoneTypeName(soundType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
		else if (playlist != null)
		{
			// An invalid index gives a null item, which leads to the could-not-get-item toast
			// instead of an exception.
			if (playlist.isValidIndex(itemIndex))
			{
				audioItem = playlist.getItem(itemIndex);
			}
			else
			{
				audioItem = null;
			}
			if (audioItem != null)
			{
				// Live streams are refused with a toast naming the sound type, before telephony is
				// checked.
				if (audioItem.getTrackType().isLiveStream())
				{
					String typeName = getRingtoneTypeName(soundType);
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Only the ringtone type needs telephony. Notification and alarm sounds are
					// still set on devices that report PHONE_TYPE_NONE.
					if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The work is done by SetRingtoneService. Its outcome comes back as a
						// RINGTONE_SET or ERROR broadcast to setRingtoneReceiver, which is
						// registered only while the activity is started.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM", audioItem);
						// The playlist id travels as AUDIO_FOLDER. onPrepareDialog uses the same
						// id as the asset folder of a track.
						serviceIntent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						serviceIntent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(serviceIntent);
					}
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist from the playlist manager.
	 * 
	 * @param maxAge the maximum age of the playlist in milliseconds
	 */
	private void loadPlaylist(long maxAge)
	{
		// The file name must match the one used by expandPlaylist and savePlaylist. The answer
		// arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at playlistManagerReceiver.
		Intent loadIntent = new Intent("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.LOAD", null, this,
				Audio51576_PlaylistManager.class);
		loadIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51576_playlist.json");		
		// The value is in milliseconds. onCreate and onRestart pass 86,400,000 for one day, and
		// onCreate passes 0 while track info is being restored.
		loadIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);		
	}

	/**
	 * Updates the list from the playlist.
	 * 
	 * @param list the {@link ListView} object.
	 */
	void updateList(ListView list)
	{
        // A null list view changes nothing, not even needsListSync, so a pending sync waits for a
        // later call.
        if (list != null)
        {
        	// A PlaylistAdapter is created only on the first call. Later calls give the new
        	// playlist to the existing adapter, which must be a PlaylistAdapter for the cast
        	// below.
        	if (getListAdapter() == null)
        	{
        		// The adapter is built around the playlist field as it stands at this moment.
        		// Later calls reach it through setPlaylist instead of replacing it.
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio51576));
	        }
	        else
	        {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null)
	        	{
	        		adapter.setPlaylist(playlist);
	        	}
	        }
			// getPreferences uses the activity's own preference file, which is separate from the
			// AudioActivity file that holds the shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
		        // Restores the position written by saveListPosition to the activity's private
		        // preferences. Without stored values, the list starts at the top.
		        int listIndex = prefs.getInt("listIndex", 0);			
		        int listTop = prefs.getInt("listTop", 0);
		        // This runs on every list update, so each load or expansion jumps back to the row
		        // last written by saveListPosition. onPause and the refresh item both write that
		        // row first.
		        getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsListSync is one-shot. It is cleared after the first update that has both a
			// playlist and a bound service. Track 0 starts only when the service is idle or busy
			// with another playlist, so playback of this playlist is left alone.
			if (needsListSync && playlist != null && audioService != null)
			{
				boolean audioServicePlaylistSelected = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: an idle service starts track 0, and so does a service paused on another
				// playlist. A service paused on this playlist, or one that is neither idle nor
				// paused, is left as it is.
				if (audioService.isIdle() || (audioService.isPaused() && !audioServicePlaylistSelected))
				{
					playTrack(0);
				}
				// Reset the flag.
				needsListSync = false;
			}			
        }
	}

	/**
	 * Updates the state of the shuffle indicator.
	 * 
	 * @param shuffleMode the shuffle mode
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode)
	{
    	// Without the indicator view in the layout, the mode is simply not shown and nothing else
    	// changes.
    	ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null)
    	{
    		// shuffleMode must not be null, because switching on a null enum throws
    		// NullPointerException. Any mode other than SHUFFLE shows the off icon.
    		switch(shuffleMode)
    		{
    		case SEQUENTIAL:
      			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		case SHUFFLE:
        		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
			default:
     			shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;    			
    		}
    	}
	}
	
	/**
	 * Sets the playlist mode.
	 * 
	 * @param playlistMode the playlist mode
	 * @param toastText confirmation text to display
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
	{
		// The local playlist and the service's playlist are set separately, since the service may
		// hold a different Playlist object.
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			// Only the SHUFFLE case calls shuffle here. Switching back to SEQUENTIAL calls
			// setPlaylistMode alone.
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				// Shuffle the playlist.
				playlist.shuffle();
			}			
		}
		Playlist svcPlaylist = null;
		if (audioService != null)
		{
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null)
		{
			svcPlaylist.setPlaylistMode(playlistMode);
			
			// The service's copy is reshuffled only when it does not share its order with the
			// local playlist, or when there is no local playlist. An order already shuffled above
			// is not shuffled a second time.
			if (playlistMode == PlaylistMode.SHUFFLE &&
					(playlist != null ? !svcPlaylist.isSameInstance(playlist) : true))
			{
				svcPlaylist.shuffle();
			}
		}			
		// The indicator is updated even when neither playlist exists, because the preference below
		// still records the choice.
		updateShuffleIndicator(playlistMode);
		
		// The mode is stored by enum name under PLAYLIST_MODE and read back by getPlaylistMode. A
		// stored name that is no longer a constant makes valueOf throw there.
		SharedPreferences prefs =
				getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
	    		editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes before returning, so the next getPlaylistMode call, such as the
				// one made by the next shuffle tap in onClick, reads the new value.
				editor.commit();
			}
		}
					
		if (toastText != null && toastText.length() > 0)
		{
			// Show a confirmation Toast with the specified text.
			showMessage(toastText);
		}		
	}

	/**
	 * Updates the state of the repeat indicator.
	 * 
	 * @param repeatMode the repeat mode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
    	ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null)
    	{
    		// repeatMode must not be null, for the same reason as the shuffle indicator. Unknown
    		// modes show the off icon.
    		switch(repeatMode)
    		{
    		case OFF:
    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;    			
			default:
    			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
    		}
    	}
	}
	
	/**
	 * Sets the playlist repeat mode.
	 * 
	 * @param repeatMode the {@code RepeatMode} value 
	 * @param toastText confirmation text to display
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		// Updates the service, the local playlist, the indicator and the REPEAT_MODE preference.
		// Either of the first two may be absent, and the preference is still written.
		if (audioService != null)
		{
			// The service gets the mode through its own setter, while setPlaylistMode goes through
			// the service's playlist instead.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs =
				getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
	    		// Stored by enum name, like PLAYLIST_MODE, and turned back into a mode by
	    		// getRepeatMode.
	    		editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
					
		if (toastText != null && toastText.length() > 0)
		{
			// Show a confirmation Toast with the specified text.
			showMessage(toastText);
		}		
	}
	
	/**
	 * Displays a confirmation Toast with the specified text.
	 */
	private void showMessage(String text)
	{
		if (text != null && text.length() > 0)
		{
			// A single Toast is reused, so repeated toggles update one message instead of queueing
			// several.
			if (toast == null)
			{
				// Created once, with empty text and LENGTH_SHORT. Afterwards only its text is
				// changed before each show.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Updates the play and pause buttons.
	 *  
	 * @param playerActive whether the player is playing
	 */
	void updatePlayPauseButtons(boolean playerActive)
	{
		// Pause is visible only while the service plays this activity's playlist. Playback of
		// another playlist still shows Play here. Exactly one of the two buttons is visible.
		boolean isPlaying = (playerActive && isPlayingPlaylist());

		// Update the visibility of the Play and Pause buttons.
		if (playButton == null)
		{
			// Looked up whenever the field is still null. A button missing from the layout is
			// skipped and the other button is still updated.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the specified track has been saved in the cache.
	 */
	static boolean isTrackCached(Audio51576 audio, String uri)
	{
		// Returns false while the cache service is not bound, even if the file exists on disk.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Displays the total duration of the track.
	 */			
	private void setTotalTime(String text)
	{
		if (timeTotalView == null)
		{
			// The lookup is repeated on every call for as long as the view is absent from the
			// layout.
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}
	
	/**
	 * Starts playback of the selected track.
	 *
	 * @param index the track index
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			// The index is stored even without a bound service, so a later Play press resumes from
			// this track, because onClick sends the playlist's current index.
			playlist.setCurrentIndex(index);
		}
		// Needs the adapter set by updateList. index is used both as the playlist index and as the
		// adapter position.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null)
		{
			// Without a bound service, nothing is started, but the playlist's current index has
			// already moved.
			if (audioService != null)
			{
				// The service gets this activity's playlist before the start intent, so
				// TRACK_INDEX is read against that playlist.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
		    	audioService.setAutoResume(false);
		    	
				// Playback goes through startService with the service's own play action, so the
				// service keeps running as a started service after the activity unbinds.
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// The service receives the index twice: through the playlist's current index and
				// through this extra.
				startIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", index);
				startService(startIntent);
				// Makes the next seek bar update read the title from the service again.
				trackTitleView = null;
				// When not bound yet, the same intent is used to bind. When already bound, the
				// seek bar is refreshed right away.
				if (!serviceBound)
				{
					// Bind to AudioService.
					bindRequested = true;
					// The start intent doubles as the bind intent. bindRequested stops onStart
					// from binding a second time while this connection is pending.
					bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					// Already bound, so the bar is refreshed now rather than from a connection
					// callback.
					updateSeekBar();
				}
			}
		}
	}	

	/**
	 * Points the service at the specified playlist, keeping the track that the
	 * service is playing selected when the service was playing an equivalent playlist.
	 */
	static void syncServicePlaylist(Audio51576 audio, Playlist newPlaylist)
	{
		// Does nothing while the service is unbound or when no new playlist was delivered.
		if (audio.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service already holds this activity's playlist, no index is carried
				// over and only the player state is copied.
				if (!servicePlaylist.isSameInstance(audio.playlist))
				{
					// A service playing an unrelated playlist is left untouched. The method
					// returns before setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The service's index is trusted only if it still points at the track being
					// played. Otherwise the track is looked up in newPlaylist, first by item and
					// then by URI. A result of -1 leaves newPlaylist's index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service's index 3 holds an item that differs from the item it
					// is playing. That item is then looked up in newPlaylist and found at 5, so
					// newPlaylist's index becomes 5. If neither indexOf nor indexOfUri finds it,
					// the index stays -1.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem()))
					{
						AudioItem audioItem = audio.audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = newPlaylist.indexOf(audioItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// isValidIndex rejects -1 as well as any index beyond the end of newPlaylist,
					// which can be shorter than the service's playlist.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied whether or not an index was carried over, so newPlaylist reports the
				// state the service is in now.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			// Also reached when the service had no playlist, so the service is pointed at
			// newPlaylist in every case except the early return.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refreshPlaylist();
		}
	}

	/**
	 * Gets a string describing the specified type of ringtone.
	 * 
	 * @param type the type of sound: {@link RingtoneManager#TYPE_RINGTONE}, 
	 * 					{@link RingtoneManager#TYPE_NOTIFICATION}, or 
	 * 					{@link RingtoneManager#TYPE_ALARM}.
	 * @return the localized string
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName = null;
		// Only the three RingtoneManager types have names here. onContextItemSelected passes only
		// these constants to setTrackAsSound.
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default :
	        throw new IllegalArgumentException("Invalid type: " + type);
		}			
		return typeName;
	}

	/**
	 * Displays the current playback time.
	 */
	void setCurrentTime(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Sets the title of the track or the buffering state.
	 * 
	 * @param title the text to display as the title
	 */
	final void setTrackTitle(String title)
	{
		// statusText is kept even when the view is missing. It is saved in onSaveInstanceState and
		// compared by the broadcast receivers.
		statusText = title;
		// playTrack and onStop reset the view field to null, so the title view is found again by
		// the next call.
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Starts the process of checking for a new copy of the playlist.
	 * At the end of the process, the content of the playlist displayed
	 * in the UI should be updated.
	 */
	final void expandPlaylist()
	{
		// The manager is started with the application context. The target component is the same as
		// with the activity context.
		Intent expandIntent = new Intent("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio51576_PlaylistManager.class);
		// The template playlist goes to the manager through the static setPlaylist, not through
		// the intent. Its id and options mirror those used in onCreate.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The template has no tracks. The manager fills it from the four resource arrays passed
		// below, which are the same arrays, in the same order, that onCreate gives addTracks.
		Playlist templatePlaylist = builder
				.setId("Audio51576/playlist_412816_266178_51576")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if (templatePlaylist != null)
		{
			// Handed over through the static setter before startService, because the intent
			// carries no playlist.
			Audio51576_PlaylistManager.setCurrentPlaylist(templatePlaylist);
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID",
	    			R.array.Audio51576_track_files);
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID",
	    			R.array.Audio51576_track_titles);
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    			R.array.Audio51576_track_descriptions);
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    			R.array.Audio51576_track_types);
		
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51576_playlist.json");
	    	// The expansion itself asks for the save, so the PLAYLIST_EXPANDED handler does not
	    	// call savePlaylist.
	    	expandIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	
	    	// The result arrives as PLAYLIST_EXPANDED, or as an ERROR broadcast with
	    	// ERROR_EXPANDING. Both hide the refresh progress again.
	    	startService(expandIntent);
	    	// Shown only after the request is sent. If the menu does not exist yet, the request
	    	// waits in progressVisible.
	    	showRefreshProgress();
		}
		else
		{
			// When no template can be built, the list still shows the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Update the list manually.
			updateList(getListView());
		}
	}

	/**
	 * Gets the repeat mode preference.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		// The same preference file name is used by setRepeatMode, setPlaylistMode and
		// getPlaylistMode, and must stay identical in all four.
		SharedPreferences prefs =
				getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
    		// Preferences take precedence and default to OFF, so the fallbacks below run only when
    		// no preferences object is returned. A stored name that is not a RepeatMode makes
    		// valueOf throw IllegalArgumentException.
    		repeatMode = RepeatMode.valueOf(
    				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			// Get the repeat mode from the main playlist.
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				// Get the repeat mode from the audio service.
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Gets the playlist mode preference.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences prefs =
				getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
    		// Same rules as getRepeatMode, with SEQUENTIAL as the default.
    		playlistMode = PlaylistMode.valueOf(
    				prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null)
		{
			// Get the playlist mode from the main playlist.
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				// Get the playlist mode from the audio service.
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the current scroll position in the playlist and the current item.
	 */
	private void saveListPosition()
	{
		// Remember the scroll position of the list.
		int listIndex = getListView().getFirstVisiblePosition();
		// getChildAt(0) is the first row on screen, because ListView children begin at the first
		// visible position.
		View firstVisibleRow = getListView().getChildAt(0);
		// Top offset of the first visible row, or 0 when the list has no children. updateList
		// passes both values to setSelectionFromTop.
		int listTop = (firstVisibleRow == null ? 0 : firstVisibleRow.getTop());
		// Written to the activity's own preferences, from which updateList reads listIndex and
		// listTop back.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
		        prefsEditor.putInt("listIndex", listIndex);
		        prefsEditor.putInt("listTop", listTop);
		        if (playlist != null)
		        {
		        	// Player state and current track are written only when a playlist exists.
		        	prefsEditor.putString("playerState", playlist.getPlayerState().name());
		        	// -1 is a possible value here, meaning no current track, as the check in
		        	// createShareIntent shows.
		        	prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
		        }		        
		        // onPause runs this on every pause, so the file always holds the position as it
		        // was when the screen was last left.
		        prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns true if the audio service is playing the playlist of this activity.
	 */
	final boolean isPlayingPlaylist()
	{
		// Ignores the player state. A paused or stopped service counts as long as it holds this
		// playlist.
		boolean playingPlaylist = (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
		return playingPlaylist;
	}

	/**
	 * Stops blinking the current time and shows it.
	 */
	static void stopTimeBlinking(Audio51576 audio)
	{
		// Both the helper and the time view must exist. While the view has not been looked up yet,
		// the helper is not stopped either.
		if (audio.progressHelper != null && audio.timeCurrentView != null)
		{
			audio.progressHelper.stop();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true if the device has telephony hardware.
	 */
	private boolean hasTelephony()
	{
		boolean hasPhone = false;
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE reports no
		// telephony.
		if (phoneManager == null 
				|| phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			hasPhone = true;
		}
		return hasPhone;
	}

	/**
	 * Creates an intent to share a description of the current playback state.
	 * 
	 * @return an intent to share a description of the current playback state
	 */
    private Intent createShareIntent()
    {
		String description = "";
		// Prefers the service's now-playing text, unless it is the no_track placeholder. Next
		// comes the playlist's current item, then the app's display name, so the shared text is
		// never empty.
		if (audioService != null && audioService.isPrepared())
		{
			String title = audioService.getNowPlayingText();
			// Example: now-playing text "Song" gives the listening_to text for "Song". The
			// no_track placeholder leaves the description empty, so only a URI or else the app
			// name is used.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				description = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			// A remote item's URI follows a space, or stands alone when no title was used.
			if (audioItem != null && audioItem.includesUri())
			{
				if (description.length() > 0)
				{
					description += " ";
				}
				description += audioItem.getUri();
			}			
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Reached only when the service is unbound or not prepared. describeTrack builds the
			// text from the local current item.
			description = describeTrack(playlist.getCurrentItem());			
		}
		if (description.length() == 0)
		{
			description = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeStyle));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		// A plain-text type with EXTRA_TEXT is the form ACTION_SEND uses for shared text.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return shareIntent;
    }

	/**
	 * Displays an indeterminate progress indicator where the refresh button is supposed to be.
	 */
	private void showRefreshProgress()
	{
		// Before the menu exists, the request is remembered in progressVisible and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
        	// The progress layout replaces the refresh icon until hideRefreshProgress passes null.
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	// Cleared because the progress is now visible, so onCreateOptionsMenu does not apply
        	// it a second time.
        	progressVisible = false;
		}
		else
		{
			progressVisible = true;
		}
	}

	/**
	 * Resets the seek bar and the current time.
	 */
	static void resetSeekBar(Audio51576 audio)
	{
		if (audio.seekBar == null)
		{
			// Looked up when missing, unlike the receiver's Preparing branch, which skips a null
			// bar.
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null)
		{
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	/**
	 * Restores the refresh button and drops any deferred progress request.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a deferred request is dropped and
		// onCreateOptionsMenu will not show the progress later.
		progressVisible = false;
	}
	
	/**
	 * Updates the seek bar and related controls.
	 */
	final void updateSeekBar()
	{
		// Synchronize the UI elements with the state of the service.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The field is looked up again on every call, so a bar cleared by onStop comes back on the
		// next update.
		if (seekBar != null)
		{
			// The seek bar is enabled only while the service holds this playlist. Otherwise it is
			// disabled and its values are left as they are.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared())
				{
					// Example: a duration of 180000 and a position of 60000 put the thumb at one
					// third of the bar, and both values reach the time texts through
					// TimeFormatter.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						// Refills the title after playTrack or onStop has cleared the view field.
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 means no known position and is shown as 0:00. Values are in the unit of
					// getDuration, which also sets the bar's maximum.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					// progressUpdater is scheduled one second ahead only while playing. A paused
					// track keeps a static position.
					if (audioService.isPlaying())
					{
						// postDelayed runs progressUpdater once, a second later, on the UI thread.
						// Each further update needs another post.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					// A service that is not prepared shows an empty bar, and the maximum from the
					// last prepared track is kept.
					seekBar.setProgress(0);
				}				
				// A new listener is set on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(
						new SeekBarChangeListener2(this));					

				// The button state comes straight from the service here, not from a broadcast.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Disabled while unbound or while the service holds another playlist, so this
				// screen cannot seek in another playlist's track.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the current playlist to the manager through its static setter and asks it to write
	 * Audio51576_playlist.json. Completion is broadcast as PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.SAVE", null, this,
				Audio51576_PlaylistManager.class);
		saveIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51576_playlist.json");
		// Must come before startService, because the manager takes the playlist from this static
		// field and not from the intent.
		Audio51576_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Starts blinking the current time.
	 */
	static void blinkCurrentTime(Audio51576 audio)
	{
		if (audio.progressHelper != null)
		{
			// Paired with stopTimeBlinking, which stops the same helper and makes the time visible
			// again.
			audio.progressHelper.start();
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the preferences.
	 */
	static void updateModeIndicators(Audio51576 audio)
	{
		// Reads both modes from the preferences, not from the playlist or the service.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		// Called by the playlist manager receiver after a playlist swap, so the icons follow the
		// stored modes rather than the new playlist's own.
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * The name the connections hand to the service as its client.
	 */
	static String getClientName()
	{
		return "Audio51576";
	}

	/**
	 * Nothing to refresh beyond the seek bar, which updateSeekBar already handles.
	 */
	static void traceState()
	{
	}

	/**
	 * Starts track 0 through playTrack, including its binding and seek bar handling, for code that
	 * holds only the activity.
	 */
	static void playFirstTrack(Audio51576 audio)
	{
		audio.playTrack(0);
	}

	/**
	 * Cancels the start of track 0 that updateList would otherwise make on its next call with a
	 * bound service.
	 */
	static void clearPendingSync(Audio51576 audio)
	{
		audio.needsListSync = false;
	}

	static void clearCacheStore(Audio51576 audio)
	{
		audio.cacheStore = null;
	}

	/**
	 * Track-info helpers: clears the pending item, resets the dialog scroll, clears the info task.
	 */
	static void clearTrackInfoItem(Audio51576 audio)
	{
		audio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Audio51576 audio)
	{
		audio.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Audio51576 audio)
	{
		audio.pendingTask = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
        // AdHelper runs before the superclass handles the back press, which finishes the activity
        // by default.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
	}
	
	/**
	 * Handles clicks for the Play, Pause, Stop, Previous, and Next buttons.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Play hands the playlist to the service and resumes at the playlist's current
				// index, or at 0 when there is no playlist.
				if (audioService != null)
				{
					// Start the audio service.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Example: a playlist whose current index is 4 asks for track 4. Without a
					// playlist, index 0 is sent.
					startIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					startIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					// Pause and Stop are sent whatever playlist the service holds, unlike Previous
					// and Next below.
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			}	        
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and Next go to the service only when it holds this playlist. Otherwise
				// they move the local selection and redraw the list without starting playback.
				if (isPlayingPlaylist())
				{
					// isPlayingPlaylist is true only with a bound service, so audioService is not
					// null here.
					Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				else
				{
					if (playlist != null)
					{
						// Only the local selection moves. notifyDataSetChanged redraws the rows so
						// the new current track is shown.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}				
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggle: any mode other than SEQUENTIAL turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();				
				// The mode comes from the preferences, so each tap moves one step from the stored
				// value.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default :
					break;
				}
			}
		}
	}

	/**
	 * Handles list context menu clicks.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Becomes true for any row id, even when the chosen action is disabled and does nothing.
		boolean handled = false;
		// The item id carries the row's adapter position, and the group id selects the action. An
		// id of -1 means no row and goes to the superclass.
		int listItemIndex = item.getItemId();
		if (listItemIndex != -1)
		{
			handled = true;
			// Converts the adapter position into a playlist index, as onCreateContextMenu does.
			listItemIndex += listOffset;
			// onCreateContextMenu adds groups 1 to 4 and 6. The other groups are handled here as
			// well, and unknown groups go to the superclass.
			switch (item.getGroupId())
			{
			case 1:
				// The enabled flags are checked again, so a group is ignored while its option is
				// switched off.
				if (ringtoneEnabled)
				{
					setTrackAsSound(listItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationEnabled)
				{
					setTrackAsSound(listItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmEnabled)
				{
					setTrackAsSound(listItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						// listItemIndex already includes listOffset, so it indexes the playlist,
						// not the list rows.
						AudioItem selectedItem = playlist.getItem(listItemIndex);
						if (selectedItem != null)
						{
							String description = describeTrack(selectedItem);
							if (description.length() == 0)
							{
								description = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeStyle));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					// An activity starts only when an intent was built. The error paths above
					// leave it null and show a toast instead.
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				// Start a task to get information about the specified audio.
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null)
					{
						// Show a progress dialog.
						boolean streaming = selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						// Only records the track. The lookup starts in onPrepareDialog for dialog
						// 3, so it also restarts when the dialog is recreated.
						showDialog(3);							
					}
				}
				break;

			// Live streams and items that cannot be downloaded are ignored. The bound cache
			// service is called directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY set
			// to true.
			case 11:
				// Download and play the selected item.
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							// The last argument matches the AUTOPLAY extra used when the service
							// is unbound: true here and false in group 12.
							audioCacheService.startDownload(selectedItem.getUri(), false, true);
						}
						else
						{
			    			Intent downloadIntent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);		
			    			downloadIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
			    			// Automatically play when download has finished.
			    			downloadIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", true);
			    			startService(downloadIntent);
						}
					}
				}				
				break;

			// Same as group 11, but without playing the track once the download finishes.
			case 12:
				// Download the selected item.
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(selectedItem.getUri(), false, false);
						}
						else
						{
			    			Intent downloadIntent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);		
			    			downloadIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
			    			// Do not automatically play when download has finished.
			    			downloadIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", false);
			    			startService(downloadIntent);
						}
					}
				}
				break;

			// Cancelling needs the bound cache service. Without it, nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null)
					{
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;

			// Groups 14 and 15 both play the row through playTrack, which stores the index and
			// starts the service.
			case 14:
				// Play the selected track.
				playTrack(listItemIndex);
				break;

			case 15:
				playTrack(listItemIndex);
				break;
				
			case 16:
				// Pause playback if the selected item is the current item.
				if (audioService != null && playlist != null)
				{
					// Acts only if the row is the current track of the playlist the service holds.
					boolean isPlayingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listItemIndex));
					if (isPlayingPlaylist)
					{
						// refreshPlaylist and setAutoResume(false) run before the pause intent is
						// sent, in the same order as in playTrack.
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(startIntent);
					}
				}
				break;
			case 17:
				// Stop playback if the selected item is the current item.
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listItemIndex));
					if (isPlayingPlaylist)
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(startIntent);
					}
				}
				break;

			case 18:
				// Reset the selected item.
				if (audioService != null && playlist != null)
				{
					boolean currentItemChanged = false;
					// The saved cache position is reset to 0. When the row is the service's
					// current track, the player position is reset as well. The list is redrawn
					// only if one of these happened.
					boolean isPlayingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listItemIndex));
					if (isPlayingPlaylist)
					{
						// Stop the player.
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						// The service is sent back to position 0 of the current track.
						audioService.seekTo(0);
						currentItemChanged = true;
						if (audioCacheService != null)
						{
							audioCacheService.setSize(playlist.getTrackUri(listItemIndex), 0);
						}
					}
					else if (audioCacheService != null)
					{
						// A row that is not the current track only has its saved cache position
						// reset, and only while the cache service is bound.
						audioCacheService.setSize(playlist.getTrackUri(listItemIndex), 0);
						currentItemChanged = true;
					}
					
					if (currentItemChanged)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the selected item from the cache.
				if (playlist != null)
				{
					// Deletes through the bound cache service, or through a DELETE intent when the
					// service is not bound.
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null)
					{
						if (audioCacheService != null)
						{
							// A bound cache service deletes directly. Otherwise the service is
							// started with the same URI under FROM_URI.
							audioCacheService.deleteItem(selectedItem.getUri());							
						}
						else
						{
			    			Intent deleteIntent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);		
			    			deleteIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
			    			startService(deleteIntent);
						}
					}
				}			
				break;		

			default :
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, including the ViewStub lookup.
		setContentView(R.layout.audio_list);

    	ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
    	if (placeholder != null)
    	{
    		// NO_ID keeps the id defined in the inflated layout, instead of giving the view the
    		// stub's inflated id.
    		placeholder.setLayoutResource(R.layout.music_controls);
    		placeholder.setInflatedId(View.NO_ID);
    		// inflate replaces the stub in the view tree, so later lookups find the music controls
    		// themselves.
    		View musicControlsView = placeholder.inflate();
    		if (musicControlsView == null)
    		{
    			// Hide the placeholder.
    			placeholder.setVisibility(View.GONE);
    		}
    		else
    		{
    			// Set the title color of the music controls.
    			TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
    			// Tests the local lookup just made, which shadows the trackTitleView field. The
    			// field stays null until setTrackTitle looks it up.
    			if (trackTitleView != null)
    			{
    				try
    				{
        				// parseColor throws IllegalArgumentException for a bad string, in which
        				// case the layout's color stays.
        				int color = android.graphics.Color.parseColor("#bebebe");
        				trackTitleView.setTextColor(color);    					
    				}
    				catch (IllegalArgumentException e)
    				{
    					// Not a valid color string.
    				}
    			}
    		}
    	}
		
		// The buttons are cached in fields that updatePlayPauseButtons reuses.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		// Previous and Next are not kept in fields. Only their click listener is set.
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
		
		// The whole boxes take the clicks. onClick toggles shuffle and cycles the repeat mode from
		// them.
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		
		// Read once per instance, and used by the action bar and the share texts.
		if (themeStyle == -1)
		{
			// themeStyle starts at -1, so the theme is read once per instance.
			themeStyle = ActionBarHelper.getThemeId(this);
		}
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null)
    	{
    		// The home button is configured according to what homeAsUpHelper decides for this
    		// activity.
    		ActionBarHelper.configureHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
    		ActionBarHelper.applyTheme(actionBar, themeStyle);
    	}
    	
    	ListView listView = getListView();
    	// Registering the ListView makes long-presses on rows call onCreateContextMenu.
    	registerForContextMenu(listView);
    	
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null)
    	{
    		ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio51576_background_image);
    	}
    	View backgroundFrostingView = findViewById(R.id.background_frosting);
    	if (backgroundFrostingView != null)
    	{
    		// ARGB value: alpha 0x7f is 127 of 255, about half opacity over the background image.
    		final int slightTransparency = 0x7f333333;
    		backgroundFrostingView.setBackgroundColor(slightTransparency);
    	}

    	// Set when a saved track item shows that a lookup was pending. It makes the load below use
    	// maxAge 0.
    	boolean restoringTrackInfo = false;
		
		if (savedInstanceState != null)
		{
			// These keys must match those written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// Present only if onSaveInstanceState found a lookup still pending.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				// If there is saved audio, then presumably the progress
				// dialog was being shown and will be shown again as
				// needed in {@code onPrepareDialog}.
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Restores the title at once, since receivers register only in onStart and no
				// broadcast can update it before then.
				setTrackTitle(statusText);
			}
			// A refresh progress that was pending at save time is shown again once
			// onCreateOptionsMenu runs.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Every new instance starts without a pending sync.
		needsListSync = false;
		// When the playlist manager is already running, no load or build is started here. Only the
		// menu flags are set.
		if (!Audio51576_PlaylistManager.isLoadingOrExpanding(this))
		{
			// While the manager is idle, expandability is computed again from the resource arrays
			// and overrides the restored flag.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio51576_track_types,
					R.array.Audio51576_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86,400,000 ms = 24 × 60 × 60 × 1000, which is 24 hours. maxAge 0 is used instead
				// while track info is being restored.
				long maxAge = 86400000;
				if (showingTrackInfo || restoringTrackInfo)
				{
					maxAge = 0;
				}
				// The result comes back as a broadcast to playlistManagerReceiver, which onStart
				// registers.
				loadPlaylist(maxAge);
			}
			else
			{
				// Build the playlist from the resource arrays.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// Non-expandable playlists are built synchronously from the resource arrays and
				// shown at once, without the playlist manager.
				playlist = builder
						.setId("Audio51576/playlist_412816_266178_51576")
						.addTracks(this,
							R.array.Audio51576_track_files,
							R.array.Audio51576_track_titles,
							R.array.Audio51576_track_descriptions,
							R.array.Audio51576_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setOwner(getClass().getName())
							.build();
				// Shown at once. No manager broadcast follows for a built playlist.
				updateList(listView);
			}
		}	
		else
		{
			// The playlist manager is running in the background.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio51576_track_types,
						R.array.Audio51576_track_files);
				// On recreation, the saved flags are kept. Only a fresh start computes them again.
				needRefreshAction = playlistExpandable;				
			}
			// Only an expansion shows the refresh progress. A plain load in progress shows
			// nothing.
			if (Audio51576_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdHelper.onCreate(this);
		ActivityHelper.onCreate(this);

		// Get the current rotation of the display if it is available.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Read once at creation. displayRotation keeps that value for the life of the instance.
		Display display = wm.getDefaultDisplay();
		// displayRotation stays -1 when no display is returned.
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the menu is registered on the ListView, which supplies
		// AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo; 
		// Example: with listOffset 0, row 2 maps to playlist index 2.
		int listItemIndex = adapterMenuInfo.position + listOffset;
		// Rows outside the playlist get no menu items.
		if (playlist != null && playlist.isValidIndex(listItemIndex))
		{
			AudioItem rowItem = playlist.getItem(listItemIndex);
			if (rowItem != null)
			{
				menu.setHeaderTitle(rowItem.getTitle());
				// Provide some metadata.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				// A valid index whose item is null still gets the remaining options, under a
				// generic title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}			
			// Allow setting a ringtone only if the device supports telephony.
			if (ringtoneEnabled && hasTelephony())
			{
				// Every item id is the raw adapter position, and onContextItemSelected adds
				// listOffset to it again. hasTelephony is checked here and again in
				// setTrackAsSound.
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);					
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog ids: 0 is the about dialog, 2 shows track info, 3 is the progress dialog while
		// the info loads.
		Dialog d = null;
		ProgressDialog progressDialog;
	    switch(id) {
	    case 0:
	    	d = AboutDialogHelper.createAboutDialog(this);
	        break;
	    case 3:
			// Managed dialogs are created once per id and then reused. onPrepareDialog starts the
			// lookup each time the dialog is shown.
			progressDialog = new ProgressDialog(this);
	    	d = progressDialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);			
			// Cancelling the progress dialog goes to CancelTaskListener, which is given this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));			
	    	break;
	    case 2:
	    	// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
	    	// read its scroll position.
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    	// Create the dialog.
	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new ClickFlagListener(Audio51576.this))
		        .setOnCancelListener(new CancelFlagListener(this));
	    	d = dialogBuilder.create();    	
	    	break;
	    default:
	    	// Ids other than 0, 2 and 3 are left to the superclass.
	    	d = super.onCreateDialog(id);
	        break;
	    }
	    return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				// The cast assumes the menu resource declares a ShareActionProvider for this item.
				// The share intent is built once here, so it reflects the state at menu creation.
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				// Share choices are recorded in share_history.xml, and the provider uses this
				// record to order its targets.
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		// The default menu is inflated second, so the refresh lookup below searches both menus.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A progress request made before
		// the menu existed is shown now.
		if (needRefreshAction)
		{
			// Kept so that showRefreshProgress and hideRefreshProgress can swap its action view
			// later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// The superclass result decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
        AdHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		// The info task is cancelled so it does not report to a destroyed activity.
		if (pendingTask != null)
		{
			// cancel(true) may interrupt the running lookup. Clearing the field keeps later code
			// from using the cancelled task.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		// Only the reference is dropped here. Unbinding already happened in onStop.
		audioService = null;
	 	if (backgroundImage != null)
		{
			// Dropping both drawables lets the background image be released together with the
			// activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Handles list item clicks by playing the selected item.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Example: with listOffset 0, position 5 plays track 5. An offset that makes the index
		// negative is skipped below.
		int itemIndex = position + listOffset;
		// Negative indexes, for rows before the playlist, are ignored.
		if (itemIndex >= 0)
		{
			playTrack(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled; 
		handled = true;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
			break;
		case R.id.refresh:
			// The position is saved before expanding, so updateList can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			// Builds a fresh intent from the current state, unlike the provider's intent, which
			// was built once in onCreateOptionsMenu.
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);			
			break;
		// Shuffle items set the mode but leave handled false, so the item is still passed to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		// Repeat items need a playlist. Without one, they fall through to the helpers.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				handled = false;
			}
			break;
        case R.id.goto_current_track:
        	if (playlist != null)
        	{
        		AudioService svc = audioService;
        	}
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	break;
		default :
			handled = false;
			break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (!handled)
		{
        	// ActionBarHelper gets the item first. Only items it does not handle reach the
        	// superclass.
        	handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled)
		    {
		    	handled |= super.onOptionsItemSelected(item);
		    }
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
        AdHelper.beforePause();
        AdHelper.onPause(this);
        // The superclass runs before the position is saved, and the list view still exists at that
        // point.
        super.onPause();

		// Remember the scroll position of the list.
		saveListPosition();
		
		// Cleared here because onRetainNonConfigurationInstance, which runs after onPause, sets it
		// only for a configuration change.
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Dialog 2 shows the collected metadata. For each optional field, the heading, divider
		// line and text are hidden together when the value is null or empty.
		if (id == 2)
		{
			// Set the title and description of the current track.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = null;
				// If the title is missing, replace it with a suitable alternative.
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Show the artist heading and line if the artist is a
				// non-empty string; otherwise, hide them.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				// Show the album heading and line if the argument contains a
				// non-empty string; otherwise, do not show them.
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				// Show the album year and line if the argument contains a
				// non-empty string; otherwise, do not show them.		
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text); 
				if (trackInfoYear == null || trackInfoYear.length() <= 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				// Show the Shoutcast heading and line if the argument contains a
				// non-empty string; otherwise, do not show them.		
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				// Show the description heading and line if the argument contains a
				// non-empty string; otherwise, do not show them.
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null)
					{
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// Scroll to the previous position.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted, so the scroll runs after layout, once the scroll view has
							// its content.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts a new lookup each time it is prepared, including after recreation,
			// using trackInfoItem restored from the saved state.
			if (trackInfoItem != null)
			{
				// A local copy keeps the item while trackInfoItem is cleared on an asset error
				// below.
				AudioItem audioItem = trackInfoItem;
				// Live streams use DescriptorInfoTask, assets use an AssetFileDescriptor, and
				// other tracks use UriInfoTask. The task is kept in pendingTask so onDestroy can
				// cancel it.
				if (audioItem.getTrackType().isLiveStream())
				{
					trackInfoItem = audioItem;
					MetadataUpdateCallback metadataListener =
							new MetadataUpdateCallback(
								Audio51576.this, audioItem);
					DescriptorInfoTask infoTask =
							new DescriptorInfoTask(metadataListener);
					// Stored so that onDestroy can cancel the lookup.
					pendingTask = infoTask;
					infoTask.execute(new String[] { audioItem.getUri() });
				}
				else
				{
					trackInfoItem = audioItem;
					TrackInfoCallback3 infoUpdater = new TrackInfoCallback3(Audio51576.this, audioItem);
					if (audioItem.isAsset())
					{
						// Asset tracks are read through a file descriptor instead of a URI.
						MetadataLoader metadataLoader = new MetadataLoader(infoUpdater);
						pendingTask = metadataLoader;
						try
						{
							String fileName = audioItem.getUri();
							// The folder is the playlist's id, this screen's own while the playlist
							// still loads. Asset paths are relative to that
							// folder when one is set: folder "f" and file "a.mp3" open "f/a.mp3".
							String localFolder = playlist != null ? playlist.getId() : "Audio51576/playlist_412816_266178_51576";
							// A null or empty folder leaves the track URI unchanged as the asset
							// path.
							if (localFolder != null && !"".equals(localFolder))
							{
								fileName = localFolder + "/" + fileName;
							}		
							// openFd throws IOException when the asset cannot be opened this way,
							// and the catch below handles that case.
							AssetFileDescriptor descriptor = getAssets().openFd(fileName);
							metadataLoader.execute(new AssetFileDescriptor[] { descriptor });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// A missing asset clears the pending state. The error is posted, so it
							// is shown after this preparation returns.
							pendingTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoLoadedRunnable(Audio51576.this, audioItem));
							}							
						}
					}
					else
					{
						UriInfoTask infoTask = new UriInfoTask(infoUpdater);
						pendingTask = infoTask;
						// Tracks that are neither live streams nor assets are read from their URI.
						infoTask.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// Without a track, the error is likewise posted instead of shown inline.
				handler.post(new TrackInfoErrorRunnable(Audio51576.this));
			}
		}	
	}

	/**
	 * Updates the currently checked items of the shuffle and repeat submenus.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check the selected shuffle mode.
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null)
		{
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null)
			{
				int menuItemId;
				// The checks follow the stored preferences. Any mode other than SEQUENTIAL checks
				// shuffle_mode_on.
				PlaylistMode playlistMode = getPlaylistMode();
				menuItemId = (playlistMode == PlaylistMode.SEQUENTIAL)
						? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on;
				MenuItem subMenuItem = subMenu.findItem(menuItemId);
				if (subMenuItem != null)
				{
					subMenuItem.setChecked(true);
				}
			}
		}
		// Check the selected repeat mode.
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null)
		{
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null)
			{
				int menuItemId;
				RepeatMode repeatMode = getRepeatMode();
				// Any value other than the three known modes checks repeat_mode_off.
				switch (repeatMode)
				{
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				default :
					menuItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem subMenuItem = subMenu.findItem(menuItemId);
				if (subMenuItem != null)
				{
					subMenuItem.setChecked(true);
				}				
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists resync. EXPANDED runs the expansion again, SAVED reloads with
		// the 24 hour limit, and any other status keeps the current list.
		if (playlistExpandable)
		{
			// Check whether the playlist is expanded.
            AdHelper.onRestart();
			PlaylistStatus status;
			status = Audio51576_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				// Runs the expansion again, which also brings back the refresh progress.
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 86400000;
				// The one-day limit matches the normal load made in onCreate.
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which runs after this and applies the state to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore the state of the list saved in onRestoreInstanceState.
		if (listState != null)
		{
			// Applied once. Clearing it keeps a later resume from jumping back to an old position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set only when the activity is being recreated for a configuration change.
		configurationChanging = true;
		// onPause has cleared the flag just before, so it is true only during a configuration
		// change.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Also kept in the field. onResume applies it and then clears it.
		listState = getListView().onSaveInstanceState();
		// The same state also goes into the bundle for a new instance.
		savedInstanceState.putParcelable("listState", listState);
		// A non-null trackInfoItem makes onCreate load with maxAge 0 and lets dialog 3 restart its
		// lookup.
		if (trackInfoItem != null)
		{
			// If there is saved audio, then presumably the progress
			// dialog is being shown.
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		// Written even when false, so a restored instance does not keep an info dialog flag from
		// earlier.
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// Read only while the info dialog is shown. Otherwise the key is left out, and onCreate
    	// restores 0.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		// Save the scroll position, if the scroll view is present.
            View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollViewView != null)
            {
            	trackInfoScrollY = scrollViewView.getScrollY();
            	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);       	
            }
    	}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// Stored under StartProgressWhenActionReady, which onCreate reads back into
		// progressVisible.
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressVisible);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// The last text given to setTrackTitle. onCreate shows it again.
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
  
        AdHelper.onStart(this);
        // Reapplies the theme read in onCreate each time the activity becomes visible.
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);
        
		sourceType = PodcastPreferences.getPlayerType(this);
		 
		// bindRequested prevents a second bind while the first connection is pending. onStop
		// clears both flags after unbinding.
		if (!serviceBound && !bindRequested)
		{
			// Bind to the service.
			bindRequested = true;
			// PLAYER_TYPE is sent as 0, the same value the Play button sends.
			Intent startIntent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
			// bindService does not call onStartCommand, so the START action is not run as a
			// command. It only creates the service and connects to it.
			bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}		
		
		// Register the receiver for broadcasts from the audio service.
		if (audioServiceReceiver == null)
		{
			// Each receiver is registered only while its field is null, and onStop clears the
			// field after unregistering, so a start never registers a receiver twice.
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
			// An intent's categories must all appear in the filter, so adding DEFAULT here still
			// lets broadcasts without categories through.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
					
			audioServiceReceiver = new Audio51576$AudioServiceReceiver(this);									
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			// Register the receiver for broadcasts from the set ringtone service.
			IntentFilter receiverFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
			receiverFilter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio51576$SetRingtoneReceiver(this);									
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, receiverFilter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			// Register the receiver for broadcasts from the playlist manager.
			IntentFilter receiverFilter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			// PLAYLIST_SAVED is accepted, but the receiver takes no action on it.
			receiverFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio51576$PlaylistManagerReceiver(this);									
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, receiverFilter);
			}
		}
		
		// Uses whatever audioService still refers to from an earlier binding. With no service, the
		// bar is disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saves an expandable playlist unless a save is already in progress.
		if (playlistExpandable && !Audio51576_PlaylistManager.isSavingOrExpanding(this))
		{
			// Saved on every stop, so the next load reads the playlist as it stands now.
			savePlaylist();
		}
		if (cacheSyncTask != null)
		{
			// cancel(true) may interrupt the task. The field is cleared for the next start.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Disconnect from the audio service to avoid leaking the activity.
		if (serviceBound || bindRequested)
		{
			// Covers a bind that is still pending as well as a completed one, so both flags can be
			// reset together.
			unbindService(serviceConnection);
			// Prevent future attempts at unbinding.
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			// Unregistered in the same order as registered, and each field is cleared so the next
			// onStart registers anew.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// The refresh indicator is removed, and the deferred request is dropped with it.
		hideRefreshProgress();

		// AdHelper is told last, after the service, the receivers and the views have been
		// released.
		AdHelper.onStop();
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService svc = audioService;
	}

}

/*
 * Shows a fixed list of audio tracks with play, pause, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService through start-service intents. The playlist is either
 * built at once from resource arrays or, when it is expandable, loaded and expanded asynchronously
 * by Audio51542_PlaylistManager. Both the player's broadcasts and the manager's broadcasts reach
 * receiver classes that write back into this activity's package-visible fields. onStart binds the
 * service and registers three receivers; onStop unbinds, unregisters and saves, so service-driven
 * updates happen only between the two. Shuffle and repeat modes are kept in shared preferences,
 * which win over playlist or service values when the modes are read.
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

public class Audio51542 extends SherlockListActivity implements View.OnClickListener {
	static final String TAG = "Audio51542";
	private static boolean firstRunFlag = true;
	/**
	 * Static, so a single instance serves every Audio51542. Its answer decides in onCreate whether
	 * the home button acts as up.
	 */
	private static HomeAsUpHelper actionBarStyler = new HomeAsUpHelper();
	private Audio51542$AudioServiceReceiver audioServiceReceiver;
	private Audio51542$SetRingtoneReceiver setRingtoneReceiver;
	private Audio51542$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio51542_CacheRefreshTask cacheRefreshTask;
	/**
	 * It is never assigned, so it keeps its default of 0 and list positions map one-to-one onto
	 * playlist indices in the click and context-menu handlers.
	 */
	private int indexOffset;
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it from ActionBarHelper.getThemeId,
	 * and the share fallback and onStart also use it.
	 */
	int themeStyle = -1;
	/**
	 * This is the activity's own playlist. The playlist manager receiver replaces it after loads
	 * and expansions, and the service may hold this same instance or a different one.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	AudioService audioService;
	private boolean retainingConfiguration;
	/**
	 * True when the options menu should keep its refresh item. It is set for expandable playlists
	 * and survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * It stays null until onCreateOptionsMenu finds a refresh item, which is why
	 * showRefreshProgress sometimes has to defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Restored from the saved state or recomputed in onCreate. It gates the reload in onRestart
	 * and the save in onStop.
	 */
	private boolean playlistExpandable;
	// Whether the refresh progress indicator should be displayed when the refresh action is displayed
	private boolean refreshInProgress;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view once and clears
	 * it.
	 */
	private Parcelable listState;
	/**
	 * When this is true, the next updateList that has a playlist and a service may start track 0,
	 * and then clears the flag. onCreate resets it to false.
	 */
	boolean shouldSyncPlayback;
	/**
	 * Saved across recreation. While it is true, onCreate loads the playlist with a max age of 0
	 * instead of one day, and onSaveInstanceState reads the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * The texts shown in track info dialog 2. They are saved to and restored from the instance
	 * state so the dialog can be filled again after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The vertical scroll of the info dialog. It is captured in onSaveInstanceState and restored
	 * in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The metadata lookup currently running for dialog 3, if any. onPrepareDialog sets it and
	 * onDestroy cancels it.
	 */
	InfoLoadTask trackInfoTask;
	/**
	 * The item whose info the progress dialog 3 is fetching. onPrepareDialog reads it to pick a
	 * lookup, and it is saved as a parcelable so a recreated activity knows a lookup was under
	 * way.
	 */
	AudioItem pendingTrackInfoItem;
	private View trackInfoView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Cached by setTrackTitle. playTrack and onStop set it to null so the next lookup finds the
	 * current view, and a null value also makes updateSeekBar fetch the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * The last title text that was set, kept even when no view exists. The receivers compare it
	 * with the no-track string to decide whether a stop blanks the title.
	 */
	String statusText;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so onStart and playTrack do not bind again while a
	 * bind is pending. onStop unbinds when either this flag or serviceBound is set.
	 */
	private boolean bindRequested = false;
	boolean cacheServiceBound;
	/**
	 * When the cache service is non-null it is called directly; otherwise the cache actions are
	 * sent as intents that start AudioCacheService.
	 */
	AudioCacheService cacheService;
	AudioCacheStore cacheStore;
	/**
	 * Each of the first four switches gates both a context menu entry and its handler, so an
	 * action that is switched off is refused even if its group id arrives. showShareAction only
	 * decides the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	boolean blinkVisible = false;
	/**
	 * Created lazily by showToast and reused, so repeated messages update one toast instead of
	 * creating a new one each time.
	 */
	private Toast toast = null;
    /**
     * Created during construction on the thread that builds the activity, so the runnables posted
     * to it run on that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * The ticker runs a blink runnable; the state receiver starts it on Paused and stops it on the
     * other states. progressUpdater is posted one second ahead by updateSeekBar whenever the
     * service is playing.
     */
    ProgressIndicator trackTicker;
    Runnable progressUpdater;
    /**
     * -1 until onCreate reads the rotation of the default display.
     */
    private int lastRotation = -1;
	
	/**
	 * One connection object lives for the whole activity, so the same instance reaches both
	 * bindService and unbindService.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

	public Audio51542() {
		// Both runnables get this activity instance, and they exist before onCreate runs.
		trackTicker = new ProgressIndicator(new Audio51542_BlinkRunnable(this));
		progressUpdater = new Audio51542_ProgressRunnable(this);
	}

    /**
     * Builds share text for one item. It takes the title, then a parenthesised list of the
     * non-empty artist, album and year (the year is held in genre), then the URI if the item
     * includes it, and wraps the result in the listening_to string. For example, title T, artist
     * A, no album, year Y and an included URI u give "T (A, Y) u". Without a title, only the URI
     * is used.
     */
    private String describeItem(AudioItem item) {
    	String description = "";
    	String title;
    	String album;
    	String artist;
    	String genre;
    	boolean hasAlbum;
    	boolean hasArtist;
    	boolean hasGenre;
    	
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				artist = item.getArtist();
				album = item.getAlbum();
				genre = item.getYear();
				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasGenre = genre != null && genre.length() > 0;
				description = title;
				// Commas go only between parts that are present, in the order artist, album, year.
				// So a lone year gives "(Y)", and artist plus album gives "(A, B)".
				if (hasArtist || hasAlbum || hasGenre) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasGenre) {
							description += ", " + genre;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasGenre) {
							description += ", " + genre;
						}
					} else if (hasGenre) {
						description += genre;
					}
					description += ")";
				}
        		if (item.includesUri()) {
            		if (description.length() > 0) {
            			description += " ";
            		}
        			description += item.getUri();
            	}
			} else {
				// With no title, the URI alone becomes the description, and here it is used
				// whether or not includesUri is true.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					description = item.getUri();
				}
			}
		}
    	description = getString(R.string.listening_to, description);
    	return description;
    }
	
	/**
	 * Checks every precondition before starting SetRingtoneService: external storage must be
	 * mounted, the index must be valid, the item must not be a live stream, and a ringtone needs a
	 * device with a phone radio. Notification and alarm sounds skip that radio check. Each failure
	 * shows a long toast instead of starting the service. type must be one of the three
	 * RingtoneManager constants, because getRingtoneTypeLabel throws for anything else.
	 */
	private void setRingtone(int requestedItemIndex, int type) {
		AudioItem item = null;
		String state;
		
		state = Environment.getExternalStorageState();  
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
				Toast.LENGTH_LONG
			).show();
		} else {
			if (playlist != null) {
				if (playlist.isValidIndex(requestedItemIndex)) {
					item = playlist.getItem(requestedItemIndex);
				}
				if (item != null) {
			    	if (item.getTrackType().isLiveStream()) {
			    		Toast.makeText(
			    			this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
							Toast.LENGTH_LONG
						).show();
			    	} else {
			    		if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					    	Toast.makeText(
				    			this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
							).show();
			    		} else {
					    	Intent intent = new Intent(this, SetRingtoneService.class);
					    	intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM", item);
					    	// The playlist id is sent as the folder, alongside the item and the
					    	// ringtone type.
					    	intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
					    	intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE", type);
					    	startService(intent);
			    		}
				    }
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist
	 * @param maxAgeMillis maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Starts the manager's LOAD action. The file name must match the one that savePlaylist and
		// expandPlaylist use, or the saved playlist will not be found. Answers arrive as
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager receiver.
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.LOAD", null, this, Audio51542_PlaylistManager.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51542_playlist.json");
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void updateList(ListView listView) {
		// Does nothing for a null list view, which also skips the scroll restore and any playback
		// sync.
		if (listView != null) {
			// The adapter is created only once. Later calls just give it the new playlist, so the
			// ListView keeps the same adapter across reloads.
			if (getListAdapter() == null) {
		        setListAdapter(
		        	new PlaylistAdapter(
		        		this,
		        		playlist,
		        		R.layout.audio_list_row_audio51542
		        	)
		        );
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// listIndex and listTop are written by savePosition. When nothing has been saved, both
			// default to 0 and the list goes to the top.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		// Restart at track 0 only when the service is idle, or is paused on a different
		// playlist. The flag is cleared either way.
		if (shouldSyncPlayback && playlist != null && audioService != null) {
			boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() || (audioService.isPaused() && !playlistsMatch)) {
				playTrack(0);
			}
			shouldSyncPlayback = false;
		}
		}
	}
	
	void updateShuffleIndicator(PlaylistMode shuffleMode) {
		// Any mode other than SHUFFLE shows the off icon. A null mode would throw
		// NullPointerException at the switch.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, and shuffles each
	 * of them when turning shuffle on. It then refreshes the indicator, stores the mode under
	 * PLAYLIST_MODE for getShuffleMode, and shows the toast only when the message is non-empty;
	 * the options menu passes null to stay silent.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
		Playlist servicePlaylist = null;
		
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// When the service holds the same instance, that object was already shuffled
				// above, so it is shuffled only when it is a different instance or there is no
				// local playlist.
				if (playlist == null || !servicePlaylist.isSameInstance(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// Save the shuffle mode
    	SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			// The mode is stored by enum name and parsed back with valueOf, so renaming a
    			// PlaylistMode constant makes an older stored value throw on read.
    			editor.putString("PLAYLIST_MODE", shuffleMode.name());
    			editor.commit();
    		}
    	}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		// Any mode outside the three known ones falls back to the off icon.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The mode is set on the service and on the playlist separately because they can be
		// different instances. It is then stored under REPEAT_MODE, which getRepeatMode reads.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// Save the repeat mode
    	SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void showToast(String text) {
		// Null or empty text shows nothing. Otherwise the one cached Toast, created with empty
		// text, gets the new text and is shown again.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Update the play and pause buttons from the player's playing status
	 */
	void updatePlayPauseButtons(boolean playerIsInitialized) {
		// When the button pair exists, exactly one is visible: pause when the flag is true and the
		// service is on this playlist, play otherwise. The state receiver passes true for
		// Preparing and Playing and false for Paused and Stopped, while updateSeekBar passes the
		// service's isPlaying.
		boolean isPlaying = false;
		boolean playlistMatches = false;
		
		if (playerIsInitialized) {
			playlistMatches = isServicePlayingPlaylist();
			isPlaying = playlistMatches;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the cache service holds a downloaded file for the given URI
	boolean isItemCached(String uri) {
		// A null service or a null or empty URI answers false without touching the disk. Otherwise
		// the answer is whether a file exists at the path the cache service gives for that URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// A trace of the playback display; it changes nothing
	static void traceState() {
	}

	static void clearTrackInfoTask(Audio51542 activity) {
		activity.trackInfoTask = null;
	}

	// Resets the info dialog's scroll, so a new track's info opens at the top
	static void resetTrackInfoScroll(Audio51542 activity) {
		// Only the offset is reset here; the stored track info texts stay as they are.
		activity.trackInfoScrollY = 0;
	}

	static void clearTrackInfoItem(Audio51542 activity) {
		activity.pendingTrackInfoItem = null;
	}

	void playTrack(int trackIndex) {
		// Makes trackIndex current, gives the playlist to the service and starts its play action
		// with the index, with auto-resume turned off. The item is read from the list adapter at
		// the same index, so the adapter must already be set; with a null item or no service,
		// nothing is sent.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		Intent intent;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			intent = new Intent(audioService.getPlayAction(), null, Audio51542.this, audioService.getClass());
			intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so that the next updateSeekBar sees no cached title view and fetches the
			// now-playing title from the service again.
			trackTitleView = null;
	    	if (!serviceBound) {
	    		// Marked before binding, so onStart does not bind a second time while this bind is
	    		// pending. The bind reuses the play intent.
	    		bindRequested = true;
	    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    	} else {
	    		updateSeekBar();
	    	}
		}
	}

	final void syncServicePlaylist(Playlist playlist) {
		// Moves the service onto the given playlist while keeping the track it is on. If the
		// service holds a different object with the same content, the service's current index is
		// copied over; when that index does not point at the service's current item, the item is
		// searched by identity and then by URI. The player state is copied too. If the service
		// holds a different playlist altogether, the method returns without handing anything over;
		// a service with no playlist simply receives this one.
		int currentIndex = -1;
		
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist;
			AudioItem currentItem = null;
			
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				
				Playlist.beginCompare();
				
				// This compares with the field, not with the parameter. The receivers assign the
				// field before they call this method, so a service that already holds that
				// instance skips the index copy.
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					currentIndex = servicePlaylist.getCurrentIndex();
					// Example: the service's index is 3, but its current item sits at index 5 of
					// the new list. Index 3 fails the isSame check, indexOf finds 5, and 5 becomes
					// current.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// If no match is found, or the index is out of range, the new playlist keeps
					// its own current index.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}
	
	private void setTotalTime(String formattedTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(formattedTime);
		}
	}
	
	private String getRingtoneTypeLabel(int type) {
		String label;
		
		switch (type) {
		// Only the three RingtoneManager types have labels. Any other value throws
		// IllegalArgumentException, and setRingtone lets that exception propagate.
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

    void setCurrentTime(String formattedTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(formattedTime);
		}
	}
    
   	final void setTrackTitle(String trackTitle) {
		// statusText is set even when the view cannot be found, so the text still reaches
		// onSaveInstanceState and the receivers' no-track comparisons.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/*
	 * Expands the playlist from the R.array track resources and saves it
	 */
	final void expandPlaylist() {
		// Builds a playlist with the fixed id and the current modes, with no tracks added here,
		// and publishes it as the manager's current playlist. It then asks the manager to fill
		// that playlist from the four resource arrays and save it under the shared file name. The
		// playlist manager receiver handles the PLAYLIST_EXPANDED and ERROR broadcasts that
		// follow, and both hide the spinner shown here. If the builder returns null, a toast is
		// shown and the list is refreshed with the existing playlist.
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio51542_PlaylistManager.class);
		Playlist newPlaylist;
		newPlaylist = new PlaylistBuilder(this)
			.setId("Audio51542/playlist_412816_266178_51542")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The current playlist is set before the EXPAND intent is started, which is the
			// playlist the receiver later reads back with getCurrentPlaylist.
			Audio51542_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID", R.array.Audio51542_track_files);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio51542_track_titles);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio51542_track_descriptions);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio51542_track_types);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51542_playlist.json");
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		// The stored preference wins. With a preferences object, this returns the stored name, or
		// OFF when none is stored. So the playlist and service fallbacks are reached only when
		// getSharedPreferences returns null. valueOf throws on a stored name that is not a
		// RepeatMode constant.
		RepeatMode repeatMode = null;
		
    	SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	final PlaylistMode getShuffleMode() {
		// Works like getRepeatMode: the stored PLAYLIST_MODE name, or SEQUENTIAL when none is
		// stored, is returned before any playlist or service fallback is consulted.
		PlaylistMode shuffleMode = null;
		
    	SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		shuffleMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    	}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void savePosition() {
    	/* Save the current position in the list */
    	int index, offset = 0;
    	
		// Saves the first visible row and that row's pixel offset from the top, which updateList
		// feeds back into setSelectionFromTop, plus the playlist's player state and current index.
		// The offset stays 0 when no row is laid out.
		index = getListView().getFirstVisiblePosition();
    	if (getListView().getChildAt(0) != null) {
    		offset = getListView().getChildAt(0).getTop();
    	}
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", index);
    			editor.putInt("listTop", offset);
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlayerState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			editor.commit();
    		}
    	}
	}
	
    final boolean isServicePlayingPlaylist() {
    	// Compares playlists only: this is true whenever the bound service holds the same playlist
    	// as the activity, whatever the player state, even when paused or stopped.
    	boolean playing = false;
    	
    	if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				playing = true;
			}
    	}
    	return playing;
    }
	
    private boolean isCellularPhone() {
    	// Counts the device as a phone unless the telephony manager reports PHONE_TYPE_NONE, so a
    	// missing telephony service also counts as a phone.
    	boolean isCellularPhone = true;
    	
    	TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	if (tmgr != null && tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    		isCellularPhone = false;
    	}
    	return isCellularPhone;
    }

	private Intent createShareIntent() {
    	// When the service is prepared, the share text uses its now-playing text, unless that is
    	// the no-track placeholder, plus the current item's URI. Otherwise it describes the
    	// playlist's current item, if one is set. If the description is still empty, the app name
    	// is used. The result is a plain-text ACTION_SEND intent.
    	String description = "";
    	AudioItem item;
    	String trackName;
    	Intent shareIntent;
    	
		if (audioService != null && audioService.isPrepared()) {
    		trackName = audioService.getNowPlayingText();
    		if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
    			description = getString(R.string.listening_to, trackName);
    		}
    		item = audioService.getCurrentItem();
    		if (item != null && item.includesUri()) {
        		if (description.length() > 0) {
        			description += " ";
        		}
        		description += item.getUri();
    		}
    	} else if (playlist != null) {
    		if (playlist.getCurrentIndex() != -1) {
        		item = playlist.getCurrentItem();
        		description = describeItem(item);
    		}
    	}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}
    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
    	return shareIntent;
	}

	private void showRefreshProgress() {
		// Without a refresh item yet, refreshInProgress records the request, and
		// onCreateOptionsMenu calls this method again once it finds the item. With the item
		// present, the spinner layout replaces its icon at once and the request is marked done.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		// Also clears any deferred request, so a spinner asked for before the menu existed will
		// not appear later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	final void updateSeekBar() {
		int duration;
	    int position;
		
		// The seek bar is looked up again on every call, because onStop sets the cached reference
		// to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		// The bar is enabled only while the service holds this playlist; it is disabled when
    		// the service is unbound or on another playlist.
    		if (audioService != null && isServicePlayingPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.isPrepared()) {
    				// The max is the service's duration, and progress and labels follow the
    				// service's position. -1 means unknown and is shown as 0:00.
    				seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted on the seek bar one second ahead, and only while the service is
						// playing, so a paused player gets no progress updates.
						seekBar.postDelayed(progressUpdater, 1000);
					}
    			} else {
    				seekBar.setProgress(0);
    			}
    			// A new listener is attached on each call, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new Audio51542_SeekListener(this));
    			// This passes whether the service is actually playing, so a prepared but paused
    			// service shows the play button.
    			updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			seekBar.setEnabled(false);
    		}
		}
	}
	
	/**
	 * Save the current playlist
	 */
	final void savePlaylist() {
		// The activity's playlist is published as the manager's current playlist before the SAVE
		// intent is started, and the same file name that loadPlaylist reads is used.
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.SAVE", null, this, Audio51542_PlaylistManager.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51542_playlist.json");
		Audio51542_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onBackPressed() { 
		// AdHelper is told about the back press before the default handling runs.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		// Play sends the current index, or 0 when there is no playlist, together with player type
		// 0. Pause and stop go to the service as they are. Previous and next go to the service
		// only when it holds this playlist. Otherwise they move this playlist's current index and
		// redraw the list without starting playback.
		if (view != null) {
			Intent intent;
			switch (view.getId()) {
				// Start the player service to play the current track of the playlist
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, Audio51542.this, audioService.getClass());
					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
				// Start the player service to pause the current playlist
			case R.id.pause:
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, Audio51542.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, Audio51542.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, Audio51542.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio51542.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, Audio51542.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio51542.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as on, so one tap always leads back to
				// sequential.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast that
				// names the new mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
		boolean result = false;
		int requestedItemIndex;
		AudioItem audioItem;
		Intent intent;
	    
		// onCreateContextMenu uses the list position as the item id and the action as the group
		// id, so the playlist index is the position plus indexOffset. An id of -1 goes straight to
		// the superclass.
		int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			requestedItemIndex = indexOffset + itemIndex;
            switch(item.getGroupId()) {
            // Ringtone
            case 1:
            	if (ringtoneEnabled) {
            		setRingtone(requestedItemIndex, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            // Notification sound
            case 2:
            	if (notificationSoundEnabled) {
            		setRingtone(requestedItemIndex, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            // Alarm sound
            case 3:
            	if (alarmSoundEnabled) {
            		setRingtone(requestedItemIndex, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            case 4: // Share
            	if (shareEnabled) {
            		AudioItem shareItem = null;
            		String title = "";

        			intent = null;
            		// The share text is built for the chosen row, not for the track that is
            		// playing, and the intent is started directly without a chooser.
            		if (playlist != null) {
            			shareItem = playlist.getItem(requestedItemIndex);
            			if (shareItem != null) {
    		    			title = describeItem(shareItem);
    		    			if (title.length() == 0) {
    		        			title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeStyle));
    		    			}
    		    			intent = new Intent(android.content.Intent.ACTION_SEND);
    		    			intent.setType("text/plain");
    		    			intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
            			} else {
            				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            			}
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
	    			if (intent != null) {
		    			startActivity(intent);
	    			}
            	}
            	break;
            case 6: // Track Info
            	if (playlist == null) {
            		audioItem = null;
            	} else {
            		audioItem = playlist.getItem(requestedItemIndex);
            	}
    			if (audioItem != null) {
    				audioItem.getTrackType().isLiveStream();
    				// The item is stored before showDialog(3), because onPrepareDialog reads it
    				// from this field to choose and start the lookup.
    				pendingTrackInfoItem = audioItem;
    				showDialog(3);
    			}
    			break;
            case 11:
            	if (playlist != null) {
		        	audioItem = playlist.getItem(requestedItemIndex);
		        	if (audioItem != null) {
		    			// Cached copies are requested only for cacheable items that are not live
		    			// streams. A bound cache service is called directly; otherwise an intent
		    			// starts AudioCacheService with AUTOPLAY true, which is the same value as
		    			// the third argument on the direct path.
		    			if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	    					if (cacheService != null) {
	    						cacheService.startDownload(audioItem.getUri(), false, true);
	    					} else {
		    					intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", audioItem.getUri());
		    					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", true);
		    					startService(intent);
	    					}
		    			}
		        	}
            	}
            	break;
            case 12:
            	if (playlist != null) {
		        	audioItem = playlist.getItem(requestedItemIndex);
		        	if (audioItem != null) {
		    			// Same as the case above, but with false on both paths for the value that
		    			// case sends as true.
		    			if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	    					if (cacheService != null) {
	    						cacheService.startDownload(audioItem.getUri(), false, false);
	    					} else {
		    					intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", audioItem.getUri());
		    					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", false);
		    					startService(intent);
	    					}
		    			}
		        	}
            	}
            	break;
            case 13:
            	// Cancelling needs the bound cache service; without it this case does nothing and
            	// still counts as handled.
            	if (playlist != null && cacheService != null) {
		        	audioItem = playlist.getItem(requestedItemIndex);
		        	if (audioItem != null) {
		    			cacheService.cancelDownload(audioItem.getUri());
		        	}
            	}
            	break;

            	// Play item
            case 14:
            	playTrack(requestedItemIndex);
                break;
            
            case 15:
            	playTrack(requestedItemIndex);
                break;
                
            	// Pause Item
            case 16:
            	if (audioService != null && playlist != null) {
            		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            			// Pause only acts on the row that is current in the service's playlist.
            			// Other rows are ignored.
            			if (playlist.isCurrentIndex(requestedItemIndex)) {
			    			audioService.refreshPlaylist();
			    			audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, Audio51542.this, audioService.getClass());
							startService(intent);
            			}
            		}
            	}
                break;
                
            	// Stop Item
            case 17:
            	if (audioService != null && playlist != null) {
            		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
            			// Like pause, stop only acts on the current row of the service's playlist.
            			if (playlist.isCurrentIndex(requestedItemIndex)) {
			    			audioService.refreshPlaylist();
			    			audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, Audio51542.this, audioService.getClass());
							startService(intent);
            			}
            		}
            	}
                break;
                
            	// Reset Item
            case 18:
            	if (audioService != null && playlist != null) {
            		boolean notifyDataSetChanged = false;
            		// On the current row of the service's playlist, the player also seeks to 0. On
            		// any other row, only the cached size for that track's URI is set to 0, and
            		// only when the cache service is bound. The list redraws only when something
            		// was reset.
            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(requestedItemIndex)) {
		    			audioService.refreshPlaylist();
		    			audioService.setAutoResume(false);
		    			audioService.seekTo(0);
    					if (cacheService != null) {
	        				cacheService.setSize(
        						playlist.getTrackUri(requestedItemIndex),
        						0
        					);
    					}
		    			notifyDataSetChanged = true;
            		} else if (cacheService != null) {
        				cacheService.setSize(
        					playlist.getTrackUri(requestedItemIndex),
        					0
        				);
    					notifyDataSetChanged = true;
        			}
	    			if (notifyDataSetChanged) {
	            		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        			if (adapter != null) {
	        				adapter.notifyDataSetChanged();
	        			}
	    			}
            	}
                break;

            // Delete Item from Cache
            case 19:
            	if (playlist != null) {
		        	audioItem = playlist.getItem(requestedItemIndex);
		        	if (audioItem != null) {
    					if (cacheService != null) {
    						cacheService.deleteItem(audioItem.getUri());
    					} else {
	    					intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", audioItem.getUri());
	    					startService(intent);
    					}
		        	}
            	}
            	break;

                default:
                	// Returns at once, so result is not set to true for groups this method does
                	// not handle.
                	return super.onContextItemSelected(item);
                }
				result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Sets the layout, inflates the controls stub and wires every control to onClick. It
            // then applies the theme and background, restores the dialog and refresh state, and
            // finally obtains the playlist by one of three routes.
            setContentView(R.layout.audio_list);

    		ViewStub stubControls = (ViewStub) findViewById(R.id.music_controls);
    		if (stubControls != null) {
    			stubControls.setLayoutResource(R.layout.music_controls);
    	 		// With NO_ID, the inflated controls keep the id from their own layout, so later
    	 		// findViewById calls for the buttons and labels still resolve.
    	 		stubControls.setInflatedId(View.NO_ID);
    	 		View controlsView = stubControls.inflate();
    	 		if (controlsView == null) {
          		    stubControls.setVisibility(View.GONE);
    	 		} else {
    	 			TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
    	 			if (trackTitleView != null) {
   	 					try {
    	 					trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
	    				} catch (IllegalArgumentException e) {
	    					// Keep the default text color
						}
    	 			}
    	 		}
    		}
			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setOnClickListener(this);
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setOnClickListener(this);
			}
			ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
			if (prevButton != null) {
				prevButton.setOnClickListener(this);
			}
			ImageButton nextButton = (ImageButton) findViewById(R.id.next);
			if (nextButton != null) {
				nextButton.setOnClickListener(this);
			}
			// Set up the Shuffle mode button
			View box = findViewById(R.id.indicator_shuffle_box);
			if (box != null) {
				box.setOnClickListener(this);
			}
			// Set up the Repeat Mode button
			box = findViewById(R.id.indicator_repeat_box);
			if (box != null) {
				box.setOnClickListener(this);
			}
			
			if (themeStyle == -1) {
				themeStyle = ActionBarHelper.getThemeId(this);
			}
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				ActionBarHelper.configureHomeButton(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "classic"));
				ActionBarHelper.applyTheme(actionBar, themeStyle);
			}
			ListView listView = getListView();
			registerForContextMenu(listView);
			backgroundImage = (ImageView) findViewById(R.id.background_image);
			if (backgroundImage != null) {
				ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio51542_background_image);
			}
			View overlay = findViewById(R.id.background_frosting);
			if (overlay != null) {
				overlay.setBackgroundColor(2134061875);
			}
			boolean trackInfoPending;
			if (savedInstanceState != null) {
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
				// A saved lookup counts the same as a shown dialog. Either one makes the playlist
				// load below use a max age of 0 instead of one day.
				trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null) {
					setTrackTitle(statusText);
				}
				refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			} else {
				trackInfoPending = false;
			}
			// Cleared so that updateList, if it runs during this creation, does not start track 0.
			shouldSyncPlayback = false;
			// Build or load the playlist unless the playlist manager is already loading or expanding it
			if (!Audio51542_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio51542_track_types,
					R.array.Audio51542_track_files
				);
				if (playlistExpandable) {
					needRefreshAction = true;
					// 86400000 ms is one day, so a saved file up to that age is accepted. A
					// pending or shown info dialog passes 0 instead. The answer arrives at the
					// playlist manager receiver.
					loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
				} else {
					// A playlist that is not expandable is built synchronously from the four
					// resource arrays, so the list can be filled at once.
					playlist = new PlaylistBuilder(this)
						.setId("Audio51542/playlist_412816_266178_51542")
						.addTracks(
				        	this,
				        	R.array.Audio51542_track_files,
				        	R.array.Audio51542_track_titles,
				        	R.array.Audio51542_track_descriptions,
				        	R.array.Audio51542_track_types
				        )
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
					updateList(listView);
				}
			} else {
				// The receiver delivers the playlist when the running job finishes. The refresh
				// flags are recomputed only on a fresh start, because a restored state already
				// carries them.
				if (savedInstanceState == null) {
					playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio51542_track_types,
						R.array.Audio51542_track_files
					);
					needRefreshAction = playlistExpandable;
				}
				// Only a running expansion shows the spinner; a plain load runs without it.
				if (Audio51542_PlaylistManager.isExpanding(this)) {
					showRefreshProgress();
				}
			}
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AdHelper.onCreate(this);
			ActivityHelper.onCreate(this);
			
	        // The current rotation is recorded once, at creation.
	        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	        if (display != null) {
	        	lastRotation = display.getRotation();
	        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Every entry uses its action as the group id and the list position as the item id, which
        // onContextItemSelected splits apart again. Nothing is added for an invalid index, and
        // track info is added only when the item exists. The ringtone entry also needs a phone
        // radio.
        super.onCreateContextMenu(menu, view, menuInfo);
        AudioItem item = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemIndex = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
        	item = playlist.getItem(itemIndex);
	        if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if (ringtoneEnabled && isCellularPhone()) {
	           menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationSoundEnabled) {
	          	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmSoundEnabled) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	          	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
	}

	@Override
    protected Dialog onCreateDialog(int id) {
    	// Id 0 is the about dialog, 2 is track info, and 3 is the progress dialog shown while info
    	// loads, which is cancellable through its listener. Dialog 2's view is kept in
    	// trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields.
    	Dialog dialog = null;
    	
    	switch (id) {
    	// About
    	case 0:
    		dialog = AboutDialogHelper.createAboutDialog(this);
    		break;
    	// Getting track info
    	case 3:
    	    final ProgressDialog pd = new ProgressDialog(this);
    	    pd.setMessage(getString(R.string.getting_track_info));
    	    pd.setIndeterminate(true);
    	    pd.setOnCancelListener(new Audio51542_CancelTaskListener(this));
    	    dialog = pd;
    	    break;
    	// Track info
    	case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
   				.setTitle(R.string.track_info_dialog_title)
   				.setView(trackInfoView)
   				.setPositiveButton(android.R.string.ok, new Audio51542_ClickListener(this))
   				.setOnCancelListener(new Audio51542_CancelListener(this))
   				.create();
			break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
    	// The share provider gets an intent built now, so its text describes the track at the time
    	// the menu is created. The refresh item is kept only when needRefreshAction is set.
    	// Finding it here lets a deferred spinner request run.
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (refreshInProgress) {
	    		showRefreshProgress();
	    	}    		
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
		// Cancels any running info lookup and drops the service reference, the pending item and
		// the background drawables, so none of them stays reachable from a destroyed activity.
		AdHelper.onDestroy(this);
        super.onDestroy();
        AudioService player = audioService;
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        // Break unwanted links
        audioService = null;
        if (backgroundImage != null) {
    	    backgroundImage.setImageDrawable(null);
    	    backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    // Handles a click on a song in the list by starting the player service and playing the song
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are skipped. Any other tap plays the tapped row through playTrack,
		// which also binds the service if needed.
		int itemIndex = indexOffset + position;
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Items that are not marked handled fall through to ActionBarHelper and then to the
    	// superclass. That includes the shuffle items, and the repeat items when there is no
    	// playlist.
    	boolean handled = false;
    	boolean itemHandled = false;
    	Intent intent;
    	
        switch (item.getItemId()) {
		// Stop playback through the player service
        case R.id.stop:
        	if (audioService != null) {
        		intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        	itemHandled = true;
        	break;
        case R.id.refresh:
			// The list position is saved before expanding, so updateList can scroll back when the
			// expanded playlist arrives.
			savePosition();
        	expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			intent = createShareIntent();
			startActivity(intent);
			itemHandled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(Audio51542.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemHandled = true;
			break;
           default:
               break;
        }
        if (itemHandled ||
        	ActionBarHelper.handleOptionsItem(this, item) ||
        	super.onOptionsItemSelected(item)) {
        	handled = true;
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
		// Saves the list position and the player state to preferences on every pause.
		AdHelper.beforePause();
        AdHelper.onPause(this);
   		super.onPause();
		savePosition();
    	retainingConfiguration = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// In dialog 2, each optional field follows one pattern: a non-empty value fills its text
    	// and shows the heading, the separator line and the text, and an empty value hides all
    	// three. The title is always shown, with a placeholder when it is empty. Dialog 3 picks a
    	// lookup by item: a descriptor task for live streams, asset metadata for packaged files,
    	// and URI info otherwise. Each lookup is kept in trackInfoTask.
    	super.onPrepareDialog(id, dialog);
    	
    	if (id == 2) {
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
    			}
    			View heading;
    			View artistLine;
    			text = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			heading = trackInfoView.findViewById(R.id.artist_heading);
    			artistLine = trackInfoView.findViewById(R.id.artist_line);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
					if (text != null) {
						text.setText(trackInfoArtist);
		    			text.setVisibility(View.VISIBLE);
					}
				} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
					if (text != null) {
		    			text.setVisibility(View.GONE);
					}
				}
    			heading = trackInfoView.findViewById(R.id.album_heading);
    			artistLine = trackInfoView.findViewById(R.id.album_line);
    			text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
					if (text != null) {
						text.setText(trackInfoAlbum);
		    			text.setVisibility(View.VISIBLE);
					}
				} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
					if (text != null) {
		    			text.setVisibility(View.GONE);
					}
				}
    			heading = trackInfoView.findViewById(R.id.year_heading);
    			artistLine = trackInfoView.findViewById(R.id.year_line);
    			text = (TextView) trackInfoView.findViewById(R.id.year_text);
    			
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
					if (text != null) {
						text.setText(trackInfoYear);
		    			text.setVisibility(View.VISIBLE);
					}
				} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
					if (text != null) {
		    			text.setVisibility(View.GONE);
					}
				}
    			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			artistLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
					if (text != null) {
						text.setText(trackInfoShoutcast);
		    			text.setVisibility(View.VISIBLE);
					}
				} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
					if (text != null) {
		    			text.setVisibility(View.GONE);
					}
				}
    			heading = trackInfoView.findViewById(R.id.description_heading);
    			artistLine = trackInfoView.findViewById(R.id.description_line);
    			text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
					if (text != null) {
						text.setText(trackInfoDescription);
		    			text.setVisibility(View.VISIBLE);
		    			// The scroll runnable is posted to the scroll view, so it runs on a later
		    			// pass of the UI thread instead of during dialog preparation.
		    			ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    			if (scroller != null) {
		    				scroller.post(new Audio51542_ScrollRunnable(this, scroller));
		    			}
					}
				} else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
					if (text != null) {
		    			text.setVisibility(View.GONE);
					}
				}
    		}
    	} else if (id == 3) {
    		String trackUri;
    		AudioItem item = pendingTrackInfoItem;
    		if (item != null) {
    			if (item.getTrackType().isLiveStream()) {
    				pendingTrackInfoItem = item;
       				MetadataDialogHandler2 metadataHandler = new MetadataDialogHandler2(this, item);
    				DescriptorInfoTask descriptorInfoTask = new DescriptorInfoTask(metadataHandler);
    				trackInfoTask = descriptorInfoTask;
    				descriptorInfoTask.execute(item.getUri());
    			} else {
        			pendingTrackInfoItem = item;
    				Audio51542_TrackInfoCallback trackInfoHandler = new Audio51542_TrackInfoCallback(this, item);
    		        if (item.isAsset()) {
    					MetadataLoader metadataLoader = new MetadataLoader(trackInfoHandler);
    					trackInfoTask = metadataLoader;
    			        try {
    				        trackUri = item.getUri();
    				        // Asset paths are folder/uri, with the playlist id, or the fixed id
    				        // when there is no playlist, as the folder. For example, id P and uri
    				        // a.mp3 give P/a.mp3.
    				        String folder = playlist != null ? playlist.getId() : "Audio51542/playlist_412816_266178_51542";
    						if (folder != null && !"".equals(folder)) {
    							trackUri = folder + "/" + trackUri;
    						}
    				        metadataLoader.execute(getAssets().openFd(trackUri));
    					} catch (IOException e) {
    						e.printStackTrace();
    						// If the asset can't be opened, the pending lookup is cleared and
    						// Audio51542_ShowTrackInfoRunnable is posted for the item.
    						trackInfoTask = null;
    				    	pendingTrackInfoItem = null;
							if (mainHandler != null) {
	   				    		mainHandler.post(new Audio51542_ShowTrackInfoRunnable(this, item));
							}
    					}
    		        } else {
    					UriInfoTask uriInfoTask = new UriInfoTask(trackInfoHandler);
    					trackInfoTask = uriInfoTask;
    					uriInfoTask.execute(item.getUri());
    		        }
    			}
    		} else {
				// With no pending item, no lookup starts, and an error runnable is posted instead.
				if (mainHandler != null) {
		    		mainHandler.post(new Audio51542_TrackErrorRunnable(this));
				}
    		}
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the radio items that match the stored modes each time the menu is prepared, so
		// the menu agrees with the indicators.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(
					getShuffleMode() == PlaylistMode.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on
				);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int radioId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					radioId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					radioId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					radioId = R.id.repeat_mode_all;
					break;
				default:
					radioId = R.id.repeat_mode_off;
					break;
				}
				item = submenu.findItem(radioId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart() {
        // For an expandable playlist, an EXPANDED status triggers a fresh expansion and a SAVED
        // status reloads the file if it is at most a day old. Any other status leaves the playlist
        // as it is.
        super.onRestart();
        // Refresh an expandable playlist according to its saved status
        if (playlistExpandable) {
			AdHelper.onRestart();
            PlaylistStatus playlistStatus = Audio51542_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		// The list state saved under listState is held here until onResume applies it.
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list view gets the restored scroll state once, and the field is then cleared so a
		// later resume does not apply it again.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes every key that onCreate reads back, plus listState for onRestoreInstanceState, so
		// the key names must match on both sides. The info dialog's scroll offset is read live
		// only while the dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY(); 
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		Intent intent;
		
		// Binds to the service with a START intent unless it is already bound or a bind is
		// pending. It registers each of the three receivers only if it is not already registered,
		// then syncs the seek bar.
		super.onStart();
		AdHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
    		bindRequested = true;
    		intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this, AudioService.class);
			intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio51542$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio51542$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio51542$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// If the service is not connected yet, this only disables the seek bar.
		updateSeekBar();
	}

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It
        // cancels the cache refresh, unbinds, and unregisters every receiver. It drops the cached
        // title and seek bar views so the next start looks them up again, and hideRefreshProgress
        // also clears any deferred spinner request.
        super.onStop();
        if (playlistExpandable && !Audio51542_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        if (cacheRefreshTask != null) {
        	cacheRefreshTask.cancel(true);
        	cacheRefreshTask = null;
        }
        // A bind that is only requested is undone as well, and both flags are reset so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		bindRequested = false;
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
       	trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    	AdHelper.onStop();
    }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
}

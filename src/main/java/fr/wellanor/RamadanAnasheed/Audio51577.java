/*
 * Activity that lists one fixed audio playlist and controls playback through a bound AudioService.
 * On create it either builds the playlist from resource arrays or, when the tracks are expandable,
 * asks Audio51577_PlaylistManager to load or expand it in a service. The receivers registered in
 * onStart feed the results and the player state back through the package-private fields they share
 * with this class. Taps, buttons and menus hand the playlist to the service and send it action
 * intents. Shuffle and repeat persist in shared preferences, and onStop saves the playlist,
 * unbinds and unregisters.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Audio51577
extends SherlockListActivity
implements View.OnClickListener
{
	/**
	 * Created and registered in onStart, unregistered and nulled in onStop; a null field means the
	 * receiver is not registered.
	 */
	private Audio51577$AudioServiceReceiver audioReceiver;
	private Audio51577$PlaylistManagerReceiver playlistReceiver;
	private  Audio51577$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * True when the resource tracks need expanding by the playlist manager; set in onCreate or
	 * restored from saved state, it gates reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	private static boolean defaultEnabled = true;
	
	private View trackInfoView;
	
	/**
	 * Background metadata task for the track-info dialog; onDestroy cancels it with interruption.
	 */
	InfoLoadTask infoTask;
	
	/**
	 * Values shown in the track-info dialog (id 2), carried across recreation by
	 * onSaveInstanceState and onCreate.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	/**
	 * Vertical scroll offset of the track-info dialog, captured when state is saved and reapplied
	 * through a posted runnable.
	 */
	int trackInfoScrollY;
	
	/**
	 * Item whose info is being fetched; if it is saved across recreation, onCreate knows a lookup
	 * was in progress.
	 */
	AudioItem gettingInfoItem;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private AsyncTask pendingTask;
	/**
	 * When set, the next refreshList starts track 0 if the service is idle or paused on another
	 * playlist; onCreate starts it false.
	 */
	boolean pendingSync;
	/**
	 * Set when the system retains state for a configuration change and cleared at the next
	 * onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * The menu's refresh action, or null when the menu has no refresh item.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can apply
	 * it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh action belongs in the options menu at all; it is set only for expandable
	 * playlists.
	 */
	private boolean refreshPending;
	/**
	 * True while the track-info dialog is shown; onPrepareDialog fills the dialog only when it is
	 * set.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices; nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int listOffset;
	/**
	 * Replaced by PlaylistManagerReceiver on load or expansion; isPlayingPlaylist compares it with
	 * the service's playlist.
	 */
	Playlist playlist;
	AudioCacheStore cacheStore;
	/**
	 * Views found lazily with findViewById; onStop nulls seekBar and trackTitleView so they are
	 * looked up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last title passed to setTrackTitle; the receivers compare it with the no-track string
	 * before blanking it.
	 */
	String statusText;
	/**
	 * Bound player service; every use checks it for null, and onDestroy clears it.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	/**
	 * When this is null, downloads and deletions are sent as intents to AudioCacheService instead
	 * of direct calls.
	 */
	AudioCacheService cacheService;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast uiToast = null;
	/**
	 * serviceBound marks a binding in place and bindRequested a bindService call made; onStart
	 * binds only when both are false, and onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches for the context and options menus; all start true and this class never
	 * changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean jumpToCurrentTrack = false;
	/**
	 * Handler on the thread that builds the activity; onPrepareDialog posts its track-info failure
	 * runnables to it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	static final String TAG = "Audio51577";
	
	/**
	 * The same connection instance has to reach both bindService and the unbindService call in
	 * onStop for the unbind to match.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
	
	/**
	 * Started when the player pauses and stopped in the other states; its runnable gets a
	 * reference to this activity.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new TimeBlinkRunnable(this));
	
	/**
	 * updateSeekBar posts this on the seek bar with a 1000 ms delay while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdateRunnable(this);
	
	/**
	 * Clears the item whose track info is pending.
	 */
	static void clearTrackInfoItem( Audio51577 audio )
	{
		audio.gettingInfoItem = null;
	}
	
	/**
	 * Resets the track-info dialog's scroll offset.
	 */
	static void resetTrackInfoScroll( Audio51577 audio )
	{
		audio.trackInfoScrollY = 0;
	}
	
	/**
	 * Clears the finished or cancelled info task.
	 */
	static void clearTrackInfoTask( Audio51577 audio )
	{
		audio.infoTask = null;
	}
	
	/**
	 * Builds share text "title (album, artist, year) uri" and skips any empty part; the URI is
	 * added only when the item includes one. For example, title A with no album, artist B and year
	 * 2001 gives "A (B, 2001)". An item with no title uses only its URI, and a null item formats
	 * an empty description. The result is always passed through the listening_to string.
	 */
	private String buildTrackDescription( AudioItem item )
	{
		String album, artist, year, shoutcast;
		boolean hasAlbum = false, hasArtist = false, hasYear = false, hasTitle = false;
		String trackTitle = "";
		if ( item != null ) {
			trackTitle = item.getTitle();
			hasTitle = (trackTitle != null && trackTitle.length() > 0);
			if ( hasTitle ) {
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				if ( album!=null && album.length() > 0 ) {
					hasAlbum = true;
				}
				if ( artist!=null && artist.length() > 0 ) {
					hasArtist = true;
				}
				if ( year!=null && year.length() > 0 ) {
					hasYear = true;
				}
				if ( hasAlbum || hasArtist || hasYear ) {
					trackTitle += " (";
					if ( hasAlbum ) {
						trackTitle += album;
						if ( hasArtist ) {
							trackTitle += ", " + artist;
						}
						if ( hasYear ) {
							trackTitle += ", " + year;
						 }
					} else {
						if ( hasArtist ) {
							trackTitle += artist;
							if ( hasYear ) {
								trackTitle += ", " + year;
							}
						} else {
							if ( hasYear ) {
								trackTitle += year;
							}
						}
					}
					trackTitle += ")";
				}
				// The URI is separated from the title text by a single space.
				if ( item.includesUri() ) {
					shoutcast = item.getUri();
					if ( trackTitle.length() > 0 ) {
						trackTitle += " ";
					}
					trackTitle += shoutcast;
				}
			} else {
				String streamTitle = item.getUri();
				if ( streamTitle!=null && streamTitle.length() > 0 ) {
					trackTitle = item.getUri();
				} else {
					trackTitle = "";
				}
			}
		}
		trackTitle = getString(R.string.listening_to, trackTitle);
		return trackTitle;
	}
	
	/**
	 * Sets the track with the specified index in the current playlist as the device ringtone, alarm tone or notification sound.
	 * @param trackIndex Index of the track in the playlist.
	 * @param ringtoneType Type of ringtone: 1 (ringtone), 2 (notification sound) or 4 (alarm sound).
	 */
	private void setAsRingtone( int trackIndex, int ringtoneType )
	{
		String state;
		AudioItem item;
		
		state = Environment.getExternalStorageState();
		// External storage must be mounted first; the failure toast names the ringtone type, and
		// getRingtoneTypeName throws for any type other than the three RingtoneManager constants.
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			
			item = null;
			if ( playlist!=null ) {
				if ( playlist.isValidIndex(trackIndex) ) {
					item = playlist.getItem(trackIndex);
				}
				if ( item!=null ) {
					// Live streams cannot be set as a tone and only get a toast.
					if ( item.getTrackType().isLiveStream() ) {
						Toast.makeText( this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG ).show();
					}
					else {
						// A ringtone needs a phone radio, but notification and alarm sounds are
						// allowed without one; SetRingtoneService does the work, and
						// SetRingtoneReceiver listens for its result broadcasts.
						if ( hasPhoneService() || ringtoneType!=RingtoneManager.TYPE_RINGTONE ) {
							Intent intent = new Intent( this, SetRingtoneService.class );
							intent.putExtra( "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM", item );
							intent.putExtra( "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER", playlist.getId() );
							intent.putExtra( "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
							startService( intent );
						} else {
							Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			} else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		} else {
			Toast.makeText( this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG ).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist asynchronously.
	 * @param maxAge Maximum age in milliseconds to allow for a saved playlist.
	 * For example, to allow a saved playlist up to 24 hours old, specify (1000*60*60*24).
	 */
	private void loadPlaylist( long maxAge )
	{
		// The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
		// PlaylistManagerReceiver; the same file name is used by savePlaylist and expandPlaylist.
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.LOAD", null, this, Audio51577_PlaylistManager.class );
		intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51577_playlist.json" );
		intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( intent );
	}
	
	/**
	 * Updates the list view.
	 * @param listView The current list view. If the list view is null, nothing happens.
	 */
	void refreshList( ListView listView )
	{
		PlaylistAdapter adapter;
		int index, top;
		
		if ( listView!=null ) {
			// The first call creates the adapter over the current playlist, and later calls point
			// the existing adapter, which must be a PlaylistAdapter, at the playlist.
			if ( getListAdapter()==null ) {
				adapter = new PlaylistAdapter(this,playlist,R.layout.audio_list_row_audio51577);
				setListAdapter( adapter );
			} else {
				adapter = (PlaylistAdapter)getListAdapter();
				if ( adapter!=null ) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the row and pixel offset that savePlaybackState wrote; on a first run both
			// default to 0, which selects the top row.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if ( preferences!=null ) {
				index = preferences.getInt( "listIndex", 0 );
				top = preferences.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( index, top );
			}
			
			// When a sync is pending, playback restarts from track 0 if the service is idle, or
			// paused on a different playlist. The flag is cleared either way, so this runs at most
			// once per request.
			if ( pendingSync && playlist!=null && audioService!=null ) {
				boolean same = playlist.isSamePlaylist( audioService.getPlaylist() );
				if ( audioService.isIdle() || (audioService.isPaused() && !same) ) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}
	
	/**
	 * Every mode except SHUFFLE shows the off icon, and nothing happens if the indicator view is
	 * missing.
	 */
	void updateShuffleIndicator( PlaylistMode playlistMode )
	{
		ImageView icon;
		
		icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if ( icon!=null ) {
			switch ( playlistMode ) {
				case SEQUENTIAL:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_shuffle_off) );
					break;
				case SHUFFLE:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_shuffle_on) );
					break;
				default:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_shuffle_off) );
					break;
			}
		}
	}
	
	/**
	 * <p>Sets the shuffle mode for the playlist (normal or shuffle).
	 * Call this method to change the shuffle mode of the playlist.</p>
	 * <p>If the new mode is shuffle, this method also reshuffles the playlist.</p>
	 * <p>This method also saves the mode, shows a toast with the specified message, and
	 * updates the shuffle mode indicator in the UI.</p>
	 * @param playlistMode New playlist mode to be set.
	 * @param message Message to show in a toast after setting the playlist mode.
	 * If message is null or has zero length, no toast is displayed.
	 */
	private void setShuffleMode( PlaylistMode playlistMode, String message )
	{
		AudioService service;
		Playlist servicePlaylist;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		
		service = null;
		servicePlaylist = null;
		if ( playlist!=null ) {
			playlist.setPlaylistMode(playlistMode);
			if ( playlistMode==PlaylistMode.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		
		// The service's playlist gets the same mode, since it can be a different object from the
		// activity's.
		if ( audioService!=null ) {
			service = audioService;
			servicePlaylist = service.getPlaylist();
			if ( servicePlaylist!=null ) {
				servicePlaylist.setPlaylistMode(playlistMode);
				// If the service holds this same playlist object, it is not reshuffled a second
				// time.
				if ( playlistMode==PlaylistMode.SHUFFLE && ((playlist!=null)?(servicePlaylist.isSameInstance(playlist)==false):(true)) ) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playlistMode);
		
		// Stored under PLAYLIST_MODE; getShuffleMode reads this value back, so the preference
		// rather than any playlist object decides the mode shown in menus.
		preferences = getSharedPreferences( "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE );
		if ( preferences!=null ) {
			editor = preferences.edit();
			if ( editor!=null ) {
				editor.putString( "PLAYLIST_MODE", playlistMode.name() );
				editor.commit();
			}
		}
		
		if ( message!=null && message.length()>0 ) {
			showToast(message);
		}
	}
	
	void updateRepeatIndicator( RepeatMode repeatMode )
	{
		ImageView icon;
		
		icon = (ImageView) findViewById(R.id.indicator_repeat);
		if ( icon!=null ) {
			switch ( repeatMode ) {
				case OFF:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_repeat_off) );
					break;
				case ONE_TRACK:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_repeat_one) );
					break;
				case ALL_TRACKS:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_repeat_all) );
					break;
				default:
					icon.setImageDrawable( getResources().getDrawable(R.drawable.ic_indicator_repeat_off) );
					break;
			}
		}
	}
	
	/**
	 * Same pattern as setShuffleMode for repeat: the mode goes to the service and the playlist,
	 * the indicator updates, REPEAT_MODE is stored, and an optional toast shows.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String message )
	{
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		
		if ( audioService!=null ) {
			audioService.setRepeatMode(repeatMode);
		}
		if ( playlist!=null ) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		preferences = getSharedPreferences( "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE );
		if ( preferences!=null ) {
			editor = preferences.edit();
			if ( editor!=null ) {
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}

		if ( message!=null && message.length()>0 ) {
			showToast(message);
		}
	}
	
	/**
	 * Shows a toast with the specified message.
	 */
	private void showToast( String message )
	{
		if ( message!=null && message.length()>0 ) {
			if ( uiToast==null ) {
				uiToast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( uiToast!=null ) {
				uiToast.setText(message);
				uiToast.show();
			}
		}
	}
	
	/**
	 * Sets the visibility of the play and pause buttons in the UI.
	 * @param playing is true if the media is now playing. False if the media is stopped or paused.
	 */
	void updatePlayPauseButtons( boolean playing )
	{
		boolean playingAsExpected;
		
		// Pause shows only when playing is requested and this activity's playlist is the
		// service's; every other case shows play.
		playingAsExpected = false;
		if ( playing ) {
			playingAsExpected = isPlayingPlaylist();
		}
		
		if ( playButton==null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if ( playButton!=null ) {
			if ( playingAsExpected ) {
				playButton.setVisibility( View.GONE );
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if ( pauseButton==null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if ( pauseButton!=null ) {
			if ( playingAsExpected ) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * Returns true if the cache service holds a local copy of the file at the specified URI.
	 */
	boolean isCached( String uri )
	{
		// True only for a non-empty URI whose cache file path exists; without a cache service the
		// result is false.
		return cacheService!=null && uri!=null && uri.length()>0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Marks the index as current, hands the playlist to the service and starts it with that index.
	 * Starting the service, not only binding to it, lets playback continue after onStop unbinds.
	 * Beyond setting the index, nothing happens while audioService is null.
	 */
	void playTrack( int index )
	{
		AudioItem selected;
		AudioService audioService;
		Intent intent;
		
		if ( playlist!=null ) {
			playlist.setCurrentIndex(index);
		}
		// The adapter item is only checked for existence; the service is told which track to play
		// by index.
		selected = (AudioItem)getListAdapter().getItem(index);
		if ( selected!=null ) {
			if ( this.audioService!=null ) {
				audioService = this.audioService;
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
				intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", index );
				startService( intent );
				// Dropping the cached view makes updateSeekBar read the title from the service
				// again.
				trackTitleView = null;
				// Binds only if no binding is recorded; otherwise the seek bar is refreshed at
				// once.
				if ( serviceBound==false ) {
					bindRequested = true;
					bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Hands the specified playlist to the audio service, carrying over the current track
	 * and the player state when the service already has a matching playlist.
	 */
	void syncServicePlaylist( Playlist newPlaylist )
	{
		Playlist servicePlaylist;
		AudioItem referenceItem;
		int trackIndex;
		
		if ( audioService!=null && newPlaylist!=null ) {
			servicePlaylist = audioService.getPlaylist();
			if ( servicePlaylist!=null ) {
				Playlist.beginCompare();
				// If the service holds the activity's current playlist object, no index is carried
				// over and only the player state is copied.
				if ( servicePlaylist.isSameInstance(playlist)==false ) {
					// A different playlist altogether returns early without handing it over, so
					// the service keeps what it had.
					if ( servicePlaylist.isSamePlaylist(newPlaylist)==false ) {
						return;
					}
					trackIndex = servicePlaylist.getCurrentIndex(); // index of the current track
					// if nothing is current in the service playlist, or the current item differs from the one playing,
					// look the playing item up in the new playlist
					if ( trackIndex==-1 || AudioItem.isSame(servicePlaylist.getItem(trackIndex),audioService.getCurrentItem())==false ) {
						referenceItem = audioService.getCurrentItem();
						if ( referenceItem!=null ) {
							trackIndex = newPlaylist.indexOf(referenceItem); // find index based on item identity
							if ( trackIndex==-1 ) {
								trackIndex = newPlaylist.indexOfUri(referenceItem.getUri()); // find index based on item location URI
							}
						} else {
							trackIndex = -1;
						}
					}
					if ( newPlaylist.isValidIndex(trackIndex) ) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist records whether the service is playing, paused or stopped.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist; the new one is then handed over
			// without any copied state.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	private void setTotalTime( String time )
	{
		if ( totalTimeView==null ) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if ( totalTimeView!=null ) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager type constants to display labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName( int ringtoneType )
	{
		String typeName;
		
		switch ( ringtoneType ) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString( R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
		}
		
		return typeName;
	}
	
	void setCurrentTime( String timeString )
	{
		if ( currentTimeView==null ) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if ( currentTimeView!=null ) {
			currentTimeView.setText(timeString);
		}
	}
	
	/**
	 * The title is kept in statusText even when the view is missing, so onSaveInstanceState can
	 * still save it.
	 */
	final void setTrackTitle( String title )
	{
		statusText = title;
		if ( trackTitleView==null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if ( trackTitleView!=null ) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Installs a new playlist built without tracks, carrying the current shuffle and repeat
	 * preferences, as the manager's current playlist. The manager is then asked to fill it from
	 * the four track resource arrays and to save it afterwards. The result comes back as
	 * PLAYLIST_EXPANDED or as an ERROR broadcast.
	 */
	final void expandPlaylist()
	{
		Intent intent;
		Playlist replacementPlaylist;
		
		intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio51577_PlaylistManager.class );
		replacementPlaylist = new PlaylistBuilder(this)
		.setId("Audio51577/playlist_412816_266178_51577")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner( this.getClass().getName() )
		.build();
		if ( replacementPlaylist!=null) {
			Audio51577_PlaylistManager.setCurrentPlaylist(replacementPlaylist);
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID", R.array.Audio51577_track_files );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio51577_track_titles );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio51577_track_descriptions );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio51577_track_types );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51577_playlist.json" );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			// The spinner is hidden again by PlaylistManagerReceiver on expansion or an expansion
			// error, or in onStop.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList( getListView() );
		}
	}
	
	/**
	 * Reads REPEAT_MODE, which defaults to OFF. The playlist and service fallbacks run only when
	 * the preferences object is null. A stored name that isn't a RepeatMode constant makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode;
		SharedPreferences preferences;
		
		repeatMode = null;
		preferences = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
		if ( preferences!=null ) {
			repeatMode = RepeatMode.valueOf( preferences.getString("REPEAT_MODE",RepeatMode.OFF.name()) );
		}
		if ( repeatMode==null ) {
			if ( playlist!=null ) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if ( audioService!=null ) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode playlistMode;
		SharedPreferences preferences;
		
		playlistMode = null;
		preferences = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
		if ( preferences!=null ) {
			playlistMode = PlaylistMode.valueOf( preferences.getString("PLAYLIST_MODE",PlaylistMode.SEQUENTIAL.name()) );
		}
		if ( playlistMode==null ) {
			if ( playlist!=null ) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if ( audioService!=null ) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its pixel top for refreshList, plus the playlist's player
	 * state and current index, in this activity's private preferences. Example: row 5 scrolled 12
	 * px up stores listIndex 5 and listTop -12.
	 */
	private void savePlaybackState()
	{
		int index;
		View listItem;
		int listTop;
		
		final ListView uiList = getListView();
		index = uiList.getFirstVisiblePosition();
		listItem = uiList.getChildAt(0);
		listTop=0;
		if ( listItem!=null ) {
			listTop = listItem.getTop();
		}
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if ( preferences!=null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if ( editor!=null ) {
				editor.putInt( "listIndex", index );
				editor.putInt( "listTop", listTop );
				if ( playlist!=null ) {
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Most UI updates are gated on this check: the service must exist and hold a playlist that
	 * isSamePlaylist matches.
	 */
	final boolean isPlayingPlaylist() {
		return ( audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) );
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager;
		
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager==null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Uses the service's now-playing text and item URI when a track is prepared; the no-track
	 * placeholder is never shared. Otherwise it describes the playlist's current item. If that
	 * still yields empty text, it falls back to the app name.
	 */
	private Intent createShareIntent()
	{
		AudioItem serviceItem, currentTrack;
		String text, trackTitle;
		Intent sharingIntent;
		
		text = "";
		if ( audioService!=null && audioService.isPrepared() ) {
			trackTitle = audioService.getNowPlayingText();
			if ( trackTitle!=null && trackTitle.length()>0 ) {
				if ( trackTitle.equals( getString(R.string.no_track) ) == false ) {
					trackTitle = this.getString(R.string.listening_to, trackTitle);
					text = trackTitle;
				}
			}
			serviceItem = audioService.getCurrentItem();
			if ( serviceItem!=null && serviceItem.includesUri() ) {
				if ( text.length()>0 ) {
					text += " "; 
				}
				text += serviceItem.getUri();
			}
		} else if ( playlist!=null && playlist.getCurrentIndex()!=-1 ) {
			currentTrack = playlist.getCurrentItem();
			text = buildTrackDescription( currentTrack );
		}
		
		if ( text.length() == 0 ) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this,themeId) );
		}
		
		sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra( Intent.EXTRA_TEXT, text );
		
		return sharingIntent;
	}
	
	/**
	 * Shows the refresh action as a progress bar.
	 * If the refresh action and menu aren't available yet,
	 * sets a flag so that the progress bar will be shown
	 * as soon as possible.
	 */
	private void showRefreshProgress()
	{
		if ( refreshItem!=null ) {
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Hides the refresh action's progress bar and turns it back into a menu item.
	 */
	final void hideRefreshProgress()
	{
		if ( refreshItem!=null ) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Looks the seek bar up on each call and enables it only while this playlist is in the
	 * service. For a prepared track it sets the maximum to the duration and the progress and both
	 * times from the service; a position or duration of -1 shows 0:00. While playing it posts
	 * positionUpdater one second ahead.
	 */
	final void updateSeekBar()
	{
		int duration;
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar!=null ) {
			if ( (audioService!=null && isPlayingPlaylist()) ) {
				seekBar.setEnabled(true);
				if ( audioService.isPrepared() ) {
					seekBar.setMax( audioService.getDuration() );
					if ( trackTitleView==null ) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					duration = audioService.getPosition();
					if ( duration != -1 ) {
						seekBar.setProgress( duration );
						setCurrentTime( TimeFormatter.format(duration) );
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if ( duration!=-1 ) {
						setTotalTime( TimeFormatter.format(duration) );
					} else {
						setTotalTime("0:00");
					}
					if ( audioService.isPlaying() ) {
						seekBar.postDelayed( positionUpdater, 1000 );
					}
				} else {
					seekBar.setProgress( 0 );
				}
				// A new listener is attached on each call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener( new SeekBarListener4(this) );
				
				updatePlayPauseButtons( audioService.isPlaying() );
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The intent carries only the file name, so the playlist is placed in the manager's static
	 * slot before the start request.
	 */
	final void savePlaylist()
	{
		Intent intent;

		intent = new Intent( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.SAVE", null, this, Audio51577_PlaylistManager.class );
		intent.putExtra( "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51577_playlist.json" );
		Audio51577_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onBackPressed()
	{
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the music controls and the indicator boxes. Play always hands the playlist to the
	 * service again and plays its current index, or 0 when there is no playlist. Previous and next
	 * go through the service when it plays this playlist. Otherwise they only move the playlist's
	 * current index and redraw the rows.
	 */
	@Override
	public void onClick( View view )
	{
		int viewId;
		RepeatMode repeatMode;
		Intent intent;
		BaseAdapter adapter;
		
		if ( view!=null ) {
			viewId = view.getId();
			if ( viewId == R.id.play ) {
				if ( audioService!=null ) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					// Falls back to index 0 when there is no playlist.
					intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", (playlist!=null)?(playlist.getCurrentIndex()):(0) );
					intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0 );
					startService( intent );
				}
			} else if ( viewId == R.id.pause ) {
				if ( audioService!=null ) {
					startService( new Intent(audioService.getPauseAction(),null,this,audioService.getClass()) );
				}
			} else if ( viewId == R.id.stop ) {
				if ( audioService!=null ) {
					startService( new Intent(audioService.getStopAction(),null,this,audioService.getClass()) );
				}
			} else if ( viewId == R.id.prev ) {
				if ( isPlayingPlaylist() ) {
					startService( new Intent(audioService.getPreviousAction(),null,this,audioService.getClass()) );
				} else {
					if ( playlist!=null ) {
						playlist.moveToPrevious();
						adapter = (BaseAdapter)getListAdapter();
						if ( adapter!=null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			} else if ( viewId == R.id.next ) {
				if ( isPlayingPlaylist() ) {
					startService( new Intent(audioService.getNextAction(),null,this,audioService.getClass()) );
				} else {
					if ( playlist!=null ) {
						playlist.moveToNext( AdvanceMode.MANUAL );
						adapter = (BaseAdapter)getListAdapter();
						if ( adapter!=null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			} else if ( viewId == R.id.indicator_shuffle_box ) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored preference, not on
				// the playlist object.
				if ( getShuffleMode()==PlaylistMode.SEQUENTIAL ) {
					setShuffleMode( PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode( PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if ( viewId == R.id.indicator_repeat_box ) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				repeatMode = getRepeatMode();
				switch ( repeatMode ) {
					case OFF:
						setRepeatMode( RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song) );
						break;
					case ONE_TRACK:
						setRepeatMode( RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs) );
						break;
					case ALL_TRACKS:
						setRepeatMode( RepeatMode.OFF, getString(R.string.repeat_is_off) );
						break;
				}
			}
		}
	}
	
	/**
	 * Menu items carry the row position as item id and the action as group id, as
	 * onCreateContextMenu builds them. Example: group 2 on row 4 sets track 4 as the notification
	 * sound. An unknown group or id -1 goes to the superclass. Every handled group returns true,
	 * even when its guard skips the work.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		int uiIndex, trackIndex;
		Intent sharingIntent;
		Intent intent;
		AudioItem selected;
		String trackTitle;
		int groupId;
		boolean success;
		boolean refresh;
		BaseAdapter adapter;
		
		success = false;
		uiIndex = item.getItemId();
		if ( uiIndex!=-1 ) {
			// Rows map to playlist indices through listOffset, the same offset used by
			// onCreateContextMenu.
			trackIndex = listOffset + uiIndex;
			groupId = item.getGroupId();
			switch ( groupId ) {
				case 1:		//ringtone
					if ( ringtoneEnabled ) {
						setAsRingtone( trackIndex, RingtoneManager.TYPE_RINGTONE );
					}
					break;
				case 2:		//notification sound
					if ( notificationEnabled ) {
						setAsRingtone( trackIndex, RingtoneManager.TYPE_NOTIFICATION );
					}
					break;
				case 3:		//alarm sound
					if ( alarmEnabled ) {
						setAsRingtone( trackIndex, RingtoneManager.TYPE_ALARM );
					}
					break;
				case 4:		//share via
					if ( shareEnabled ) {
						sharingIntent = null;
						if ( playlist!=null ) {
							selected = playlist.getItem(trackIndex);
							if ( selected!=null ) {
								trackTitle = buildTrackDescription(selected);
								if ( trackTitle.length() == 0 ) {
									trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this,themeId) );
								}
								sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra( Intent.EXTRA_TEXT, trackTitle );
							} else {
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
							}
						} else {
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
						}
						if ( sharingIntent!=null ) {
							startActivity(sharingIntent);
						}
					}
					break;
				case 6:		//get track info
					if ( playlist!=null ) {
						selected = playlist.getItem(trackIndex);
						if ( selected!=null ) {
							selected.getTrackType().isLiveStream();
							gettingInfoItem = selected;
							showDialog(3);
						}
					}
					break;
				case 14:	//play
					playTrack(trackIndex);
					break;
				case 15:	//play this song
					playTrack(trackIndex);
					break;
				case 16:	//pause
					// Pause and stop apply only to the row that is the current track of the
					// playlist the service holds.
					if ( audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex) ) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService( new Intent(audioService.getPauseAction(),null,this,audioService.getClass()) );
					}
					break;
				case 17:	//stop
					if ( audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex) ) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService( new Intent(audioService.getStopAction(),null,this,audioService.getClass()) );
					}
					break;
				// If this row is playing it seeks to 0. When a cache service exists, the track's
				// cached size is also reset to 0 and the rows redraw.
				case 18:	//back to the start of the track
					if ( audioService!=null && playlist!=null ) {
						refresh = false;
						if ( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex) ) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if ( cacheService!=null ) {
								cacheService.setSize( playlist.getTrackUri(trackIndex), 0 );
							}
							refresh = true;
						} else if ( cacheService!=null ) {
							cacheService.setSize( playlist.getTrackUri(trackIndex), 0 );
							refresh = true;
						}
						if ( refresh ) {
							adapter = (BaseAdapter)getListAdapter();
							if ( adapter!=null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Groups 11 and 12 differ only in the autoplay flag: true for 11, false for 12.
				// Live streams and items that can't be cached are skipped. Without a bound cache
				// service the request goes as a DOWNLOAD intent.
				case 11: // download this track
					if ( playlist!=null ) {
						selected = playlist.getItem(trackIndex);
						if ( selected!=null && selected.isCacheable() && selected.getTrackType().isLiveStream()==false ) {
							if ( cacheService!=null ) {
								cacheService.startDownload( selected.getUri(),false,true );
							} else {
								intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.FROM_URI", selected.getUri() );
								intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", true );
								startService(intent);
							}
						}
					}
					break;
				case 12: // download one track
					if ( playlist!=null ) {
						selected = playlist.getItem(trackIndex);
						if ( selected!=null && selected.isCacheable() && selected.getTrackType().isLiveStream()==false ) {
							if ( cacheService!=null ) {
								cacheService.startDownload( selected.getUri(),false,false );
							} else {
								intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.FROM_URI", selected.getUri() );
								intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", false );
								startService(intent);
							}
						}
					}
					break;
				// Deletes the cached copy either directly or by a DELETE intent when no cache
				// service is bound.
				case 19: //delete local copy
					if ( playlist!=null ) {
						selected = playlist.getItem(trackIndex);
						if ( selected!=null ) {
							if ( cacheService!=null ) {
								cacheService.deleteItem( selected.getUri() );
							} else {
								intent = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE",
								null, this.getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.FROM_URI", selected.getUri() );
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent path for it.
				case 13:
					if ( playlist!=null && cacheService!=null ) {
						selected = playlist.getItem(trackIndex);
						if ( selected!=null ) {
							cacheService.cancelDownload( selected.getUri() );
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			success = true;
		}
		if ( success ) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.audio_list );
		
		/* music controls */
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		View inflated;
		if ( viewStub!=null ) {
			viewStub.setLayoutResource( R.layout.music_controls );
			// NO_ID keeps the inflated layout's own root id rather than replacing it.
			viewStub.setInflatedId( View.NO_ID );
			inflated = viewStub.inflate();
			if ( inflated==null ) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle!=null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		// The play and pause buttons cached here are reused by updatePlayPauseButtons; all of
		// these controls route to onClick.
		if ( playButton==null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if ( playButton!=null ) {
			playButton.setOnClickListener(this);
		}
		if ( pauseButton==null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if ( pauseButton!=null ) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if ( prevButton!=null ) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if ( nextButton!=null ) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById( R.id.indicator_shuffle_box );
		if ( shuffleBox!=null ) {
			shuffleBox.setOnClickListener( this );
		}
		View repeatBox = findViewById( R.id.indicator_repeat_box );
		if ( repeatBox!=null ) {
			repeatBox.setOnClickListener( this );
		}
		
		/* action bar */
		if ( themeId==-1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar!=null) {
			ActionBarHelper.configureHomeButton(actionBar,false,homeAsUpHelper.shouldUseHomeAsUp(this,"classic"));
			ActionBarHelper.applyTheme(actionBar,themeId);
		}
		
		final ListView uiList = getListView();
		// A long press on a row builds its menu in onCreateContextMenu.
		registerForContextMenu(uiList);
		
		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImage!=null ) {
			ImageLoader.setImage( backgroundImage, getResources(), R.drawable.audio51577_background_image );
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if ( backgroundFrosting!=null ) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		
		// Set when a track-info lookup was in progress before recreation; it shortens the playlist
		// load's maximum age below.
		boolean recoveringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingInfoItem != null) {
				recoveringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText!=null ) {
				setTrackTitle(statusText);
			}
			// Restores the spinner flags, so onCreateOptionsMenu can show the spinner once the
			// refresh item exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false;
		// If the manager is idle, expandable tracks trigger a load of the saved playlist, and
		// other tracks are built directly from the four resource arrays and shown. If the manager
		// is busy, only the refresh flags are set and the list waits for its broadcast.
		if (Audio51577_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio51577_track_types, R.array.Audio51577_track_files);
			if (playlistExpandable == true) {
				refreshPending = true;
				// The maximum age is 0 while track info is shown or pending, and 86400000 ms
				// otherwise, the same value onRestart passes as 1000*60*60*24.
				loadPlaylist(((showingTrackInfo || recoveringTrackInfo) == true ? (0) : (86400000)));
			} else {
				playlist = new PlaylistBuilder(this)
				.setId("Audio51577/playlist_412816_266178_51577")
				.addTracks(this, R.array.Audio51577_track_files, R.array.Audio51577_track_titles, R.array.Audio51577_track_descriptions, R.array.Audio51577_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner( this.getClass().getName() )
				.build();
				refreshList( uiList );
			}
		} else {
			// On a fresh start the flags are computed here; after recreation they come from the
			// saved bundle above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio51577_track_types, R.array.Audio51577_track_files);
				refreshPending = playlistExpandable;
			}
			// Restores the spinner if an expansion is still running.
			if (Audio51577_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		/* init ad helper */
		AdHelper.onCreate(this);
		
		ActivityHelper.onCreate(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if ( display!=null) {
			displayRotation = display.getRotation();
		}
		
	}
	
	/**
	 * Each item uses the row position as its id and the action as its group, which
	 * onContextItemSelected reads back. The ringtone entry also needs a phone radio. Rows outside
	 * the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, view, menuInfo );
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = (adapterMenuInfo.position)+listOffset;
		AudioItem item = null;
		if ( playlist!=null && playlist.isValidIndex(trackIndex) ) {
			item = playlist.getItem(trackIndex);
			if ( item!=null ) {
				// Track info (group 6) is offered only when the row has an item.
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info );
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// adds the menu group depending on whether the individual one is enabled
			if ( ringtoneEnabled && hasPhoneService() ) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone );
			}
			if ( notificationEnabled ) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound );
			}
			if ( alarmEnabled ) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound );
			}
			if ( shareEnabled ) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share );
			}
		}
	}
	
	/**
	 * Id 0 is the about dialog and id 2 the track-info view, which onPrepareDialog fills. Id 3 is
	 * an indeterminate progress dialog whose preparation starts the metadata fetch.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog theDialog;
		AlertDialog.Builder builder;
		ProgressDialog progress;
		
		theDialog = null;
		switch ( id ) {
		case 0:
			theDialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// Kept in trackInfoView, so onPrepareDialog and onSaveInstanceState can reach its
				// text fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle( R.string.track_info_dialog_title );
				builder.setView(trackInfoView);
				builder.setPositiveButton( android.R.string.ok, new TrackInfoOkListener2(this) );
				builder.setOnCancelListener( new TrackInfoCancelListener2(this) );
				theDialog = builder.create();
				break;
			case 3:
				progress = new ProgressDialog(this);
				theDialog = progress;
				progress.setMessage( getString(R.string.getting_track_info) );
				progress.setIndeterminate(true);
				progress.setOnCancelListener( new TaskCancelListener3(this) );
				break;
			default:
				theDialog = super.onCreateDialog(id);
				break;
		}
		return theDialog;

	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the options menu. Adds items to the action bar if it's present.
		MenuInflater inflater;
		MenuItem shareMenuItem;
		ShareActionProvider shareActionProvider;
		
		inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );
		
		// set up sharing menu item
		if ( shareMenuEnabled ) {
			shareMenuItem = menu.findItem( R.id.share );
			if ( shareMenuItem!=null ) {
				shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName( "share_history.xml" );
				// The share intent is built when the menu is created, so it reflects the track at
				// that moment.
				shareActionProvider.setShareIntent( createShareIntent() );
			}
		}else {
			menu.removeItem( R.id.share );
		}
		
		// add default menu items
		inflater.inflate( R.menu.default_options_menu, menu );
		
		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// applied now that the item is known.
		if ( refreshPending ) {
			refreshItem = menu.findItem( R.id.refresh );
			if ( refreshInProgress ) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the info task with interruption and drops the references to the service, the pending
	 * item and the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
		AdHelper.onDestroy( this );
		
		super.onDestroy();
		
		AudioService audioService;
		audioService = this.audioService;
		
		// if we're wrapping up the information loading task, cancel it
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// get rid of any reference to audio item we were fetching metadata for
		gettingInfoItem = null;
		// clean up references to the service
		this.audioService = null;
		
		// cleanup the ui
		if ( backgroundImage!=null ) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick( ListView listView, View view, int position, long id )
	{
		// Tapping a row plays that track; a negative index is ignored.
		int trackIndex = listOffset + position;
		if ( trackIndex >= 0 ) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Refresh saves the scroll position first, so refreshList can restore it after the expansion.
	 * The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean success = false;
		
		switch ( item.getItemId() ) {
			case R.id.stop:
				if ( audioService!=null ) {
					startService( new Intent(audioService.getStopAction(),null,this,audioService.getClass()) );
				}
				success = true;
				break;
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				success = true;
				break;
			case R.id.share:
				startActivity( createShareIntent() );
				success = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode( PlaylistMode.SHUFFLE, null );
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode( PlaylistMode.SEQUENTIAL, null );
				break;
			case R.id.repeat_mode_off:
				if ( playlist!=null ) {
					setRepeatMode( RepeatMode.OFF, null );
					success = true;
				}
				break;
			case R.id.repeat_mode_single:
				if ( playlist!=null ) {
					setRepeatMode( RepeatMode.ONE_TRACK, null );
					success = true;
				}
				break;
			case R.id.repeat_mode_all:
				if ( playlist!=null ) {
					setRepeatMode( RepeatMode.ALL_TRACKS, null );
					success = true;
				}
				break;
			case R.id.goto_current_track:
				if ( playlist!=null ) {
					AudioService service = audioService;
				}
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
				success = true;
				break;
		}
		
		if ( success || ActionBarHelper.handleOptionsItem(this,item) ) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Saves the list position and playback state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		AdHelper.beforePause();
		AdHelper.onPause( this );
		
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}
	
	/**
	 * For id 2, fills each track-info section from the trackInfo fields and hides the heading,
	 * divider and text when a value is empty; a missing title shows the no-title text instead. For
	 * id 3, starts the task for gettingInfoItem: a descriptor task for live streams, an asset task
	 * for bundled files, and a URI task otherwise.
	 */
	@Override
	protected void onPrepareDialog( int id, Dialog theDialog )
	{
		super.onPrepareDialog( id, theDialog );
		
		TextView uiTrackInfo;
		ScrollView scrollContainer;
		View heading, line;
		
		if ( id == 2 ) {
			if ( showingTrackInfo ) {
				if ( trackInfoView!=null )
				{
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.title_text );
					if ( uiTrackInfo!=null) {
						if ( trackInfoTitle!=null && trackInfoTitle.length()>0 ) {
							uiTrackInfo.setText(trackInfoTitle);
						} else {
							uiTrackInfo.setText(getString(R.string.track_has_no_title));
						}
					}
					
					heading = trackInfoView.findViewById( R.id.artist_heading );
					line = trackInfoView.findViewById( R.id.artist_line );
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.artist_text );
					if ( trackInfoArtist!=null && trackInfoArtist.length()>0 ) {
						if ( heading!=null ) {
							heading.setVisibility( View.VISIBLE );
						}
						if ( line!=null ) {
							line.setVisibility(View.VISIBLE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setText( trackInfoArtist );
							uiTrackInfo.setVisibility( View.VISIBLE );
						}
					} else {
						if ( heading!=null ) {
							heading.setVisibility( View.GONE );
						}
						if ( line!=null ) {
							line.setVisibility(View.GONE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById( R.id.album_heading );
					line = trackInfoView.findViewById( R.id.album_line );
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.album_text );
					if ( trackInfoAlbum!=null && trackInfoAlbum.length()>0 ) {
						if ( heading!=null ) {
							heading.setVisibility( View.VISIBLE );
						}
						if ( line!=null ) {
							line.setVisibility(View.VISIBLE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setText( trackInfoAlbum );
							uiTrackInfo.setVisibility( View.VISIBLE );
						}
					} else {
						if ( heading!=null ) {
							heading.setVisibility( View.GONE );
						}
						if ( line!=null ) {
							line.setVisibility(View.GONE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById( R.id.year_heading );
					line = trackInfoView.findViewById( R.id.year_line );
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.year_text );
					if ( trackInfoYear!=null && trackInfoYear.length()>0 ) {
						if ( heading!=null ) {
							heading.setVisibility( View.VISIBLE );
						}
						if ( line!=null ) {
							line.setVisibility(View.VISIBLE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setText( trackInfoYear );
							uiTrackInfo.setVisibility( View.VISIBLE );
						}
					} else {
						if ( heading!=null ) {
							heading.setVisibility( View.GONE );
						}
						if ( line!=null ) {
							line.setVisibility(View.GONE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById( R.id.shoutcast_heading );
					line = trackInfoView.findViewById( R.id.shoutcast_line );
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
					if ( trackInfoShoutcast!=null && trackInfoShoutcast.length()>0 ) {
						if ( heading!=null ) {
							heading.setVisibility( View.VISIBLE );
						}
						if ( line!=null ) {
							line.setVisibility(View.VISIBLE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setText( trackInfoShoutcast );
							uiTrackInfo.setVisibility( View.VISIBLE );
						}
					} else {
						if ( heading!=null ) {
							heading.setVisibility( View.GONE );
						}
						if ( line!=null ) {
							line.setVisibility(View.GONE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setVisibility(View.GONE);
						}
					}
					
					heading = trackInfoView.findViewById( R.id.description_heading );
					line = trackInfoView.findViewById( R.id.description_line );
					uiTrackInfo = (TextView)trackInfoView.findViewById( R.id.description_text );
					if ( trackInfoDescription!=null && trackInfoDescription.length()>0 ) {
						if ( heading!=null ) {
							heading.setVisibility( View.VISIBLE );
						}
						if ( line!=null ) {
							line.setVisibility(View.VISIBLE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setText( trackInfoDescription );
							uiTrackInfo.setVisibility( View.VISIBLE );
							scrollContainer = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if ( scrollContainer!=null)
							{
								// Posted so the saved scroll offset is applied after the dialog is
								// laid out.
								scrollContainer.post( new ScrollToPositionRunnable3(this,scrollContainer) );
							}
						}
					} else {
						if ( heading!=null ) {
							heading.setVisibility( View.GONE );
						}
						if ( line!=null ) {
							line.setVisibility(View.GONE);
						}
						if ( uiTrackInfo!=null ) {
							uiTrackInfo.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if ( id == 3 ) {
			// With no item, the error runnable is posted instead of starting a task.
			AudioItem infoItem = gettingInfoItem;
			if ( infoItem != null ) {
				if ( infoItem.getTrackType().isLiveStream() ) {
					gettingInfoItem = infoItem;
					MetadataUpdateCallbackAlt streamCallback = new MetadataUpdateCallbackAlt(this,infoItem);
					DescriptorInfoTask streamTask = new DescriptorInfoTask( streamCallback );
					infoTask = streamTask;
					streamTask.execute( new String[]{ infoItem.getUri() } );
				}
				else {
					gettingInfoItem = infoItem;
					InfoResultHandler resultHandler = new InfoResultHandler(this,infoItem);
					if ( infoItem.isAsset() ) {
						MetadataLoader assetTask = new MetadataLoader( resultHandler );
						infoTask = assetTask;
						try {
							String file = infoItem.getUri();
							// The asset path is the playlist id as folder plus the file name, so
							// id "A/b" with file "c.mp3" gives "A/b/c.mp3"; the literal matches
							// the id the playlist is built with.
							String path = playlist != null ? playlist.getId() : "Audio51577/playlist_412816_266178_51577";
							if ( path!=null && "".equals(path)==false ) {
								file = path + "/" + file;
							}
							assetTask.execute( new AssetFileDescriptor[]{ getAssets().openFd(file) } );
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							gettingInfoItem = null;
							if ( handler!=null ) {
								handler.post( new TrackInfoPostRunnable(this,infoItem) );
							}
						}
					} else {
						UriInfoTask uriTask = new UriInfoTask( resultHandler );
						infoTask = uriTask;
						uriTask.execute( new String[]{ infoItem.getUri() } );
					}
				}
			} else {
				// track info was requested without an item to fetch it for
				if ( handler != null ) {
					handler.post( new ErrorPostRunnable2(this) );
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entry that matches the stored shuffle and repeat preferences each time
	 * the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		int subItem;
		PlaylistMode playbackMode;
		RepeatMode repeatMode;
		MenuItem shuffleModeMenuItem, optionsMenuItem;
		
		/* reflect the current shuffle mode */
		shuffleModeMenuItem = menu.findItem( R.id.shuffle_mode );
		if ( shuffleModeMenuItem!=null ) {
			SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
			if ( subMenu!=null ) {
				playbackMode = getShuffleMode();
				subItem = (playbackMode==PlaylistMode.SEQUENTIAL) ? (R.id.shuffle_mode_off) : (R.id.shuffle_mode_on);
				optionsMenuItem = subMenu.findItem( subItem );
				if ( optionsMenuItem!=null ) {
					optionsMenuItem.setChecked(true);
				}
			}
		}
		
		/* reflect the current repeat mode */
		MenuItem repeatModeMenuItem = menu.findItem( R.id.repeat_mode );
		if ( repeatModeMenuItem!=null ) {
			SubMenu subMenu = repeatModeMenuItem.getSubMenu();
			if ( subMenu!=null ) {
				repeatMode = getRepeatMode();
				switch ( repeatMode ) {
					case OFF:
						subItem = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						subItem = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subItem = R.id.repeat_mode_all;
						break;
					default:
						subItem = R.id.repeat_mode_off;
						break;
				}
				optionsMenuItem = subMenu.findItem( subItem );
				if ( optionsMenuItem!=null ) {
					optionsMenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		PlaylistStatus playlistState;
		
		super.onRestart();
		
		// For expandable playlists the manager's last status is re-read: EXPANDED expands again
		// from resources, and SAVED reloads the file with a 24-hour limit. Any other status does
		// nothing.
		if ( playlistExpandable ) {
			AdHelper.onRestart();
			playlistState = Audio51577_PlaylistManager.readStatus(this);
			if ( playlistState==PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( playlistState==PlaylistStatus.SAVED ) {
				loadPlaylist( (1000 * 60 * 60 * 24) );
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState( Bundle inState )
	{
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if ( listState!=null )
		{
			ListView uiList = getListView();
			uiList.onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list scroll, the pending info item, the dialog fields and scroll offset, the
	 * refresh flags and the title under the keys that onCreate and onRestoreInstanceState read
	 * back.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		
		/* save list scroll position */
		final ListView uiList = getListView();
		// Also kept in listState, so onResume can apply it again.
		listState = uiList.onSaveInstanceState();
		outState.putParcelable( "listState", listState );
		
		if ( gettingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ( showingTrackInfo && trackInfoView != null ) {
			View scrollContainer = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollContainer != null ) {
				trackInfoScrollY = scrollContainer.getScrollY();
				outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		outState.putString( "TrackInfoTitle", trackInfoTitle );
		outState.putString( "TrackInfoAlbum", trackInfoAlbum );
		outState.putString( "TrackInfoArtist", trackInfoArtist );
		outState.putString( "TrackInfoYear", trackInfoYear );
		outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		outState.putString( "TrackInfoDescription", trackInfoDescription );
		outState.putBoolean( "StartProgressWhenActionReady", refreshInProgress );
		outState.putBoolean( "NeedRefreshAction", refreshPending );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		outState.putString( "StatusText", statusText );
	}
	
	/**
	 * Binds the player service, registers the three receivers with DEFAULT-category filters, and
	 * refreshes the seek bar. The receivers exist only between onStart and onStop, so state that
	 * changed in between is picked up through updateSeekBar.
	 */
	@Override
	protected void onStart()
	{
		ActionBar actionBar;
		Intent intent;
		IntentFilter filter;
		super.onStart();
		
		AdHelper.onStart(this);
		
		actionBar = getSupportActionBar();
		ActionBarHelper.refreshTheme(actionBar,themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// bindRequested stops a second bind while the first is outstanding; onStop resets both
		// flags.
		if ( serviceBound == false && bindRequested == false ) {
			bindRequested = true;
			intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this, AudioService.class );
			intent.putExtra( "fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0 );
			bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
		}
		
		if ( audioReceiver == null ) {
			filter = new IntentFilter("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio51577$AudioServiceReceiver(this);
			if ( audioReceiver!=null ) {
				registerReceiver(audioReceiver,filter);
			}
		}
		
		if ( ringtoneReceiver == null ) {
			filter = new IntentFilter("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
			filter.addAction( "fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new Audio51577$SetRingtoneReceiver(this);
			if ( ringtoneReceiver!=null )
			{
				registerReceiver( ringtoneReceiver, filter );
			}
		}
		
		if ( playlistReceiver == null ) {
			filter = new IntentFilter("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistReceiver = new Audio51577$PlaylistManagerReceiver(this);
			if ( playlistReceiver!=null )
			{
				registerReceiver( playlistReceiver, filter );
			}
		}
		
		updateSeekBar();
	}
	
	/**
	 * Saves the playlist unless the manager is already saving or expanding. It then cancels the
	 * pending task, unbinds, unregisters everything onStart registered, and drops cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saving is skipped while the manager is saving or expanding.
		if ( playlistExpandable && Audio51577_PlaylistManager.isSavingOrExpanding(this) == false ) {
			savePlaylist();
		}
		
		if ( pendingTask != null ) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if ( serviceBound == true || bindRequested == true ) {
			unbindService( playerConnection );
			serviceBound = false;
			bindRequested = false;
		}
		
		if ( audioReceiver!=null ) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if ( ringtoneReceiver != null ) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if ( playlistReceiver != null ) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// With these nulled, setTrackTitle and updateSeekBar look the views up again after a
		// restart.
		this.trackTitleView = null;
		this.seekBar = null;
		
		hideRefreshProgress();
		
		AdHelper.onStop();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}

package fr.wellanor.RamadanAnasheed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Activity that lists the app's audio tracks and controls their playback.
 */
public class Audio51543 extends SherlockListActivity
		implements
			View.OnClickListener {

	private PlaylistManagerReceiver playlistManagerReceiver;
	private android.os.AsyncTask loadTask;

	private static boolean enabled = true;

	static final String TAG = "Audio51543";

	/**
	 * Used to decide how the ActionBar's Home/Up button behaves.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Constant identifying the about dialog.
	 */
	static final int DIALOG_ABOUT = 0;

	/**
	 * Constant identifying the dialog that displays audio track information.
	 */
	static final int DIALOG_INFO = 2;

	/**
	 * Constant identifying the dialog that is displayed while we're getting
	 * information about an audio track.
	 */
	static final int DIALOG_GETTING_INFO = 3;

	/**
	 * View used to display audio track information in the track information
	 * dialog.
	 */
	private View infoDialogView;

	/**
	 * Scroll position of the dialog's ScrollView, so we can restore it when the
	 * user rotates the device.
	 */
	int trackInfoScrollY;

	/**
	 * The current track's title, album, artist, year, Shoutcast title and
	 * description.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;

	/**
	 * Audio track that is loaded in the info dialog, or that is being loaded,
	 * or that will be loaded when the info dialog is shown.
	 */
	AudioItem trackInfoItem;

	/**
	 * Task that loads info for the current track.
	 */
	InfoLoadTask infoLoadTask;

	/**
	 * Whether or not the playlist can be expanded.
	 */
	private boolean playlistExpandable;

	/**
	 * Whether or not the first track should be played once the list has been
	 * refreshed.
	 */
	boolean restoreSelection;

	/**
	 * True while the activity is being retained for a configuration change.
	 */
	private boolean retainingInstance;

	/**
	 * Current state of the list, saved so we can restore it when the user
	 * returns to the activity.
	 */
	private Parcelable listState;

	/**
	 * MenuItem for the refresh icon in the ActionBar.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether the progress indicator should be on (spinning). We use this when
	 * we're loading or refreshing the playlist.
	 */
	private boolean refreshPending;

	/**
	 * Whether or not to show the refresh action.
	 */
	private boolean needRefreshAction;

	/**
	 * True if an audio track info dialog is showing, false if one is not
	 * showing.
	 */
	boolean trackInfoShowing;

	/**
	 * Offset added to a list position to get the position of the item in the
	 * playlist.
	 */
	private int playlistOffset;

	/**
	 * Replaced whenever the playlist manager reports a load or an expand; may be null until then.
	 */
	Playlist playlist;

	AudioCacheStore cacheStore;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	/**
	 * Looked up lazily and kept after the first successful lookup.
	 */
	private ImageButton playButton, pauseButton;

	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing. It is saved across
	 * recreation and compared with the no_track text by the receiver.
	 */
	String statusText;

	/**
	 * Audio service that runs in the background so the audio keeps playing
	 * while the user interacts with other apps.
	 */
	AudioService audioService;

	private AudioServiceReceiver audioServiceReceiver;

	boolean cacheServiceBound;

	/**
	 * When null, cache actions fall back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;

	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Theme code used for the ActionBar, or -1 if not read yet.
	 */
	int theme = -1;

	/**
	 * Type of player read from the preferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Used to show toast messages. We keep a reference to it so we don't have
	 * to keep creating new ones.
	 */
	private Toast toast = null;

	/**
	 * Boolean recording whether or not we are bound to the service.
	 */
	boolean serviceBound = false;

	/**
	 * Boolean recording whether or not we've requested to bind to the service.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Whether or not the user can set ringtones.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Whether or not the user can set notification sounds.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Whether or not the user can set alarm sounds.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Whether or not the user can share a track from the context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether or not to enable the Share option in the ActionBar.
	 */
	private boolean shareMenuEnabled = true;

	boolean currentTimeHidden = false;

	/*
	 * Used to post work back to the UI thread once a track info task fails.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;

	/**
	 * Connection to the AudioService service.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(
			this);

	/**
	 * Connection to the AudioCacheService service.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(
			this);

	/**
	 * Progress indicator shown while playback is paused.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(
			new BlinkRunnable2(this));

	/**
	 * Updates the seek bar as the audio plays.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Context menu group for setting a track as the ringtone.
	 */
	static final int CONTEXT_MENU_SET_RINGTONE = 1;

	/**
	 * Context menu group for setting a track as the notification sound.
	 */
	static final int CONTEXT_MENU_SET_NOTIFICATION = 2;

	/**
	 * Context menu group for setting a track as the alarm sound.
	 */
	static final int CONTEXT_MENU_SET_ALARM = 3;

	/**
	 * Context menu group for sharing a track.
	 */
	static final int CONTEXT_MENU_SHARE = 4;

	/**
	 * Context menu group for viewing information about the selected track.
	 */
	static final int CONTEXT_MENU_TRACK_INFO = 6;

	/**
	 * Dispatch in onContextItemSelected is by group ID, so every CONTEXT_MENU_ value must stay
	 * distinct.
	 */
	static final int CONTEXT_MENU_CACHE_PLAY = 11;
	static final int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
	static final int CONTEXT_MENU_CACHE_STOP = 13;
	static final int CONTEXT_MENU_PLAY = 14;
	static final int CONTEXT_MENU_RESUME = 15;
	static final int CONTEXT_MENU_PAUSE = 16;
	static final int CONTEXT_MENU_STOP = 17;
	static final int CONTEXT_MENU_REWIND = 18;
	static final int CONTEXT_MENU_CACHE_CLEAR = 19;

	/**
	 * Creates a human readable description of an audio item suitable for
	 * displaying to users.
	 * 
	 * @param item
	 *            Item to describe.
	 * 
	 * @return Description of the audio item.
	 */
	private String describeItem(AudioItem item) {
		// Enclosure value to return
		String title = "";

		// Item to describe
		if (item != null) {
			// Get item's title
			String itemTitle = item.getTitle();
			// If item has title
			if (itemTitle != null && itemTitle.length() > 0) {
				// Add item's title to description
				title = itemTitle;

				// Get item's album
				String album = item.getAlbum();
				// Get item's artist
				String artist = item.getArtist();
				// Get item's year
				String year = item.getYear();

				// Example: title "Song", album "A", no artist and year "1999" gives "Song (A,
				// 1999)". Artist only gives "Song (B)". With none of the three, the parentheses
				// are left out.
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// If item has an album, artist, or year metadata
				if (hasAlbum || hasArtist || hasYear) {
					// Set album, artist, and year if possible
					title += " (";

					if (hasAlbum) {
						title += album;

						if (hasArtist) {
							title += ", " + artist;
						}

						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;

						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}

					title += ")";
				}

				// If item comes from Shoutcast
				if (item.includesUri()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += item.getUri();
				}
			}
			// Else use the source file location
			else {
				// Set it to the URI
				String uri = item.getUri();
				// Reached when the title is null or empty. An empty URI leaves the text empty, and
				// it is still wrapped in the listening_to string.
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				}
			}
		}

		// Return metadata
		return getString(R.string.listening_to, title);
	}

	/**
	 * Gets the type of the ringtone represented by the specified type code.
	 * 
	 * @param type
	 *            Integer code representing a ringtone type.
	 * 
	 * @return String representing the same tone type.
	 */
	private String getTypeLabel(int type) {
		// Ringtone type
		String result = null;

		// Determine which type of ringtone we want to set
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				result = getString(R.string.alarm_sound);
				break;
			default :
				// Only the three RingtoneManager types used by the context menu are accepted; any
				// other code throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		// Return type string
		return result;
	}

	/**
	 * Sets the specified file as the ringtone of the specified type.
	 * 
	 * @param index
	 *            Index of the item that we want to set as the new ringtone.
	 * @param type
	 *            Type of ringtone to set.
	 */
	private void setSound(int index, int type) {
		// If the external storage is available
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// If we have a playlist
			if (playlist != null) {
				// Get the specified item
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				// If we got the item
				if (item != null) {
					// Order of checks: a live stream is refused for every sound type. The phone
					// check applies only to TYPE_RINGTONE, so notification and alarm sounds can
					// still be set on Wi-Fi-only devices.
					if (item.getTrackType().isLiveStream()) {
						// Notify the user that they can't use a live stream as
						// a ringtone
						String toastMessage = getString(
								R.string.unable_to_set_live_stream,
								getTypeLabel(type));
						Toast toast = Toast.makeText(this, toastMessage,
								Toast.LENGTH_LONG);
						toast.show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						// Notify the user that they cannot use ringtones if
						// their device lacks phone capability
						Toast toast = Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// Start service to set ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER",
								playlist.getId());
						intent.putExtra(
								"fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			// Tell the user that we can't set ringtones now
			String toastMessage = getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(type));
			Toast toast = Toast.makeText(this, toastMessage,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Loads the playlist.
	 * 
	 * @param maxAge
	 *            Maximum age of the saved playlist in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// The same file name is used by savePlaylist and expandPlaylist, so loading, saving and
		// expanding all refer to one stored playlist.
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.LOAD", null,
				this, Audio51543_PlaylistManager.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51543_playlist.json");
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Refreshes the list with the current playlist.
	 * 
	 * @param list
	 *            List view to refresh.
	 */
	private void refreshList(ListView list) {
		// The adapter is created once and afterwards only given the new playlist. With
		// restoreSelection set, the first item plays only if the service is stopped, or paused on
		// another playlist (&& binds tighter than ||). The flag is then cleared so this happens
		// once.
		if (list != null) {
			// If list adapter is null
			if (getListAdapter() == null) {
				// Create new list adapter
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio51543));
			}
			// Else
			else {
				// Get playlist adapter
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				// If playlist adapter is valid
				if (listAdapter != null) {
					// Give the adapter the new playlist so it will use it
					listAdapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop live in the activity's getPreferences store, not the named
			// store that holds the modes. Missing values give 0 and 0, the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);

				// Restore list position
				getListView().setSelectionFromTop(index, y);
			}

			// If we need to restore the selection, and we have a playlist and
			// service to do this
			if (restoreSelection && playlist != null && audioService != null) {
				// If the service is using this playlist
				boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
				// If service is stopped, or paused on another playlist
				if (audioService.isIdle() || audioService.isPaused() && !active) {
					// Play the first item
					playItem(0);
				}

				// Update restore flag
				restoreSelection = false;
			}
		}
	}

	/**
	 * Displays the appropriate icon for the active shuffle mode.
	 * 
	 * @param mode
	 *            Shuffle mode to represent in the icon.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (mode) {
				case SEQUENTIAL :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the playlist mode, i.e. sequential or shuffled.
	 * 
	 * @param mode
	 *            Playlist mode to set.
	 * @param toastMessage
	 *            Toast message to show, if any.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// If playlist is valid
		if (playlist != null) {
			// Update playlist with the new playlist mode
			playlist.setPlaylistMode(mode);

			// If the new mode is shuffled
			if (mode == PlaylistMode.SHUFFLE) {
				// Shuffle the playlist immediately
				playlist.shuffle();
			}
		}

		// Get audio service's playlist
		Playlist servicePlaylist = null;
		// The service may hold a different Playlist object. It gets the same mode, and is
		// reshuffled only when its items differ from ours or when we have no playlist.
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		// If we have a service playlist to update
		if (servicePlaylist != null) {
			// Update service playlist with the new playlist mode
			servicePlaylist.setPlaylistMode(mode);

			// Shuffle the service playlist too unless it matches ours
			if (mode == PlaylistMode.SHUFFLE
					&& (playlist != null
							? !servicePlaylist.isSameInstance(playlist)
							: true)) {
				// Shuffle the playlist
				servicePlaylist.shuffle();
			}
		}

		// Show the shuffle indicator
		updateShuffleIcon(mode);

		// Persist setting
		SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored as mode.name() and read back with PlaylistMode.valueOf. Renaming an enum
				// constant would make the old stored value throw on read.
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// If we have a toast string
		if (toastMessage != null && toastMessage.length() > 0) {
			// Show the message in a toast
			showToast(toastMessage);
		}
	}

	/**
	 * Displays the appropriate icon for the active repeat mode.
	 * 
	 * @param mode
	 *            Repeat mode to represent in the icon.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (mode) {
				case OFF :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default :
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the player repeat mode, i.e. what to do when the current track ends.
	 * 
	 * @param mode
	 *            Player repeat mode to set.
	 * @param toastMessage
	 *            Toast message to show, if any.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Set service repeat mode
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		// Set playlist repeat mode to keep everything in sync
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Show the repeat indicator
		updateRepeatIcon(mode);

		// Persist setting
		SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored as mode.name() and read back with RepeatMode.valueOf. Renamed constants
				// would make old stored values throw.
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		// If we have a toast string
		if (toastMessage != null && toastMessage.length() > 0) {
			// Show the message in a toast
			showToast(toastMessage);
		}
	}

	/**
	 * Shows a toast with the specified message.
	 * 
	 * @param message
	 *            Toast text.
	 */
	private void showToast(String message) {
		// If we can show the toast
		if (message != null && message.length() > 0) {
			// If the toast doesn't yet exist
			if (toast == null) {
				// Create the toast
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			// If the toast is valid
			if (toast != null) {
				// Set the toast's text and show it
				toast.setText(message);
				// One Toast is reused, so a quick second message replaces the first instead of
				// queuing behind it.
				toast.show();
			}
		}
	}

	/**
	 * Shows the pause button while this playlist is playing and the play
	 * button otherwise.
	 * 
	 * @param playing
	 *            True if the player is playing.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// Playing and the service is using this playlist
		boolean showPause = playing && isPlaying();

		// Play button; get it if we haven't already
		if (playButton == null) {
			// Exactly one of play and pause is visible. Pause shows only when the argument is true
			// and the service holds this playlist.
			playButton = (ImageButton) findViewById(R.id.play);
		}

		// If the button is valid
		if (playButton != null) {
			if (showPause) {
				// Hide play button
				playButton.setVisibility(View.GONE);
			} else {
				// Show play button
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Pause button; get it if we haven't already
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		// If the button is valid
		if (pauseButton != null) {
			if (showPause) {
				// Show pause button
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Hide pause button
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given path exists in the audio cache.
	 * 
	 * @param uri
	 *            URI of the track.
	 * 
	 * @return True if the cached file exists.
	 */
	boolean isCachedFile(String uri) {
		// False without a cache service or with a null or empty URI; only then is the file system
		// checked.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Gets the playlist mode to use when playing back audio tracks. The
	 * playlist mode tells whether to go Sequentially or randomly in a playlist.
	 * 
	 * @return Playlist mode to use.
	 */
	final PlaylistMode getPlaylistMode() {
		// Shuffle mode to return
		PlaylistMode mode = null;

		// Get application's state
		SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity",
				Context.MODE_PRIVATE);
		// If we found the application's saved state
		if (prefs != null) {
			// Get the playlist mode that's persisted in the application's
			// state
			mode = PlaylistMode
					.valueOf(
							prefs.getString(
									"PLAYLIST_MODE",
									PlaylistMode.SEQUENTIAL.name()));
		}

		// If we didn't get a saved shuffle mode
		if (mode == null) {
			// Prefer the playlist, then the audio service
			if (playlist != null) {
				// PlaylistMode.valueOf never returns null, so this fallback runs only when prefs
				// is null. A stored name that is not a constant makes valueOf throw
				// IllegalArgumentException.
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			// Neither audio service, playlist, nor preferences
			// exist
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		// Return shuffle mode
		return mode;
	}

	/**
	 * Gets the repeat mode to use when playing back audio tracks. The repeat
	 * mode tells what to do when we reach the end of the current song.
	 * 
	 * @return Repeat mode to use for audio tracks.
	 */
	final RepeatMode getRepeatMode() {
		// Repeat mode to return
		RepeatMode repeatMode = null;

		// Get application's state
		SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity",
				Context.MODE_PRIVATE);
		// If we found the application's saved state
		if (prefs != null) {
			// Get the Repeat mode that's persisted in the application's
			// state
			repeatMode = RepeatMode
					.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// If we didn't get a saved repeat mode
		if (repeatMode == null) {
			// Prefer the playlist, then the audio service
			if (playlist != null) {
				// As with the playlist mode, valueOf never returns null, so this fallback runs
				// only when prefs is null. An unknown stored name throws.
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			// Neither audio service, playlist, nor preferences
			// exist
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		// Return repeat mode
		return repeatMode;
	}

	/**
	 * Saves the user's list position so they can restore it when they return to
	 * this activity.
	 */
	private void saveListPosition() {
		// Get the top item and its top pixel position
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no visible child, for example an empty list, the pixel offset is saved as 0.
		int top = (v == null)
				? 0
				: v.getTop();

		// Get application's state
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// If we found the application's saved state
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Save the current list position
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);

				// If we have a playlist
				if (playlist != null) {
					// Save the current player state and position
					ed.putString("playerState", playlist.getPlayerState().name());
					// The player state is stored by enum name, with the current index, -1 when
					// nothing is current.
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// Commit changes
				ed.commit();
			}
		}
	}

	/**
	 * Whether the audio service is using the current playlist.
	 * 
	 * @return True if the service and playlist are valid and the service is
	 *         using the current playlist, false otherwise.
	 */
	final boolean isPlaying() {
		// True only when the service holds this activity's playlist. Whether audio is actually
		// sounding is a separate question, answered by audioService.isPlaying(). A paused or
		// stopped service on this playlist still returns true here.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the progress indicator and shows the current time again.
	 */
	private void hideIndicator() {
		// Both the indicator and the time view must exist; otherwise nothing changes, and the time
		// view stays as it was.
		if (progressIndicator != null && currentTimeView != null) {
			// Stop the progress indicator
			progressIndicator.stop();

			// Show current time view
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Whether or not the device has a phone.
	 * 
	 * @return True if the device can make cellular calls, false if it is a
	 *         Wi-Fi-only device.
	 */
	private boolean hasPhone() {
		// Telephony manager
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as a phone
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates an ACTION_SEND intent whose text describes the audio item that is
	 * currently playing.
	 * 
	 * @return Intent suitable for ACTION_SEND with the EXTRA_TEXT extra set.
	 */
	private Intent createShareIntent() {
		String message = "";

		// If the service is prepared
		if (audioService != null && audioService.isPrepared()) {
			// Set message to stream title if available
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}

			// Get the current item
			AudioItem item = audioService.getCurrentItem();

			// If stream is from Shoutcast
			if (item != null && item.includesUri()) {
				// If we already appended title
				if (message.length() > 0) {
					// Add a space
					message += " ";
				}

				message += item.getUri();
			}
		}
		// Else if we have a playlist with a current item
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Get the item's description
			message = describeItem(playlist.getCurrentItem());
		}

		// If we don't have any info from the track
		if (message.length() == 0) {
			// With no track text at all, the shared text names the app instead.
			message = getString(R.string.listening_to, ActionBarHelper.getAppName(this,
					theme));
		}

		// Create the intent
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Shows the progress indicator in place of the refresh menu item.
	 */
	private void showRefreshProgress() {
		// If the refresh menu item is valid
		if (refreshMenuItem != null) {
			// Give the menu item the progress layout
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The spinner can only go into an existing menu item. Without one, refreshPending
			// defers it until onCreateOptionsMenu calls this again.
			refreshPending = false;
		}
		// Otherwise show it once the options menu is created
		else {
			refreshPending = true;
		}
	}

	/**
	 * Resets the seek bar and current time to zero.
	 */
	private void resetSeekBar() {
		// Get seek bar
		if (seekBar == null) {
			// Looked up only if missing. If the view is absent, only the time text is reset.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		// If got seek bar
		if (seekBar != null) {
			// Set progress to 0
			seekBar.setProgress(0);
		}

		// Set current time
		setCurrentTime("0:00");
	}

	/**
	 * Hides the progress indicator in place of the refresh menu item.
	 */
	final void hideRefreshProgress() {
		// If the refresh menu item is valid
		if (refreshMenuItem != null) {
			// Remove the progress layout
			refreshMenuItem.setActionView(null);
		}

		// Progress indicator is no longer in progress
		refreshPending = false;
	}

	/**
	 * Updates the seek bar and time views from the audio service.
	 */
	final void updateSeekBar() {
		// Find the seek bar
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// If the seek bar is valid
		if (seekBar != null) {
			// If the service is using this playlist
			if (audioService != null && isPlaying()) {
				// The seek bar is enabled only while the service holds this playlist. The
				// one-second repost of progressRunnable happens only while the service reports it
				// is playing, so updates stop once playback stops.
				seekBar.setEnabled(true);
				// If the player is prepared
				if (audioService.isPrepared()) {
					// Set the max to the audio length
					seekBar.setMax(audioService.getDuration());

					// If we don't have the track title view yet
					if (trackTitleView == null) {
						// Set title
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Get the current audio position
					int pos = audioService.getPosition();
					// -1 means the service has no position; the bar and the clock fall back to 0
					// and "0:00".
					if (pos != -1) {
						// Update progress
						seekBar.setProgress(pos);
						// Update time
						setCurrentTime(TimeFormatter.format(pos));
					}
					// Else we have no current audio position, so reset to
					// zero
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Get the total duration of the audio
					int duration = audioService.getDuration();
					if (duration != -1) {
						// Show total time
						setTotalTime(TimeFormatter.format(duration));
					} else {
						// Show total time as zero
						setTotalTime("0:00");
					}

					// If audio is playing
					if (audioService.isPlaying()) {
						// Update again in a second
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					// Player isn't prepared yet, so just reset the progress
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));

				// Show/hide play/pause buttons
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disable seek bar until user starts playing audio
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String time) {
		// If total time view is invalid
		if (totalTimeView == null) {
			// Get it
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		// If total time view is valid
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Sets the current time text.
	 * 
	 * @param time
	 *            Time to display.
	 */
	void setCurrentTime(String time) {
		// If current time view is invalid
		if (currentTimeView == null) {
			// Get it
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		// If current time view is valid
		if (currentTimeView != null) {
			// Update current time
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.SAVE", null,
				this, Audio51543_PlaylistManager.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51543_playlist.json");
		// The playlist is not put in the intent. It is handed over through the static setter, so
		// that call must come before startService.
		Audio51543_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Sets the status message shown above the seek bar.
	 * 
	 * @param title
	 *            Status message to show.
	 */
	final void setTrackTitle(String title) {
		// Save status so we can restore it later
		statusText = title;

		// If track title view is invalid
		if (trackTitleView == null) {
			// Get track title view
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		// If track title view is valid
		if (trackTitleView != null) {
			// Update title
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts the progress indicator.
	 */
	void blinkCurrentTime() {
		// If progress indicator is valid
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio51543_PlaylistManager.class);
		// Built without tracks; the track files, titles, descriptions and types go in as resource
		// array IDs in the extras. The ID matches the playlist built in onCreate, and modes come
		// from the saved settings.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Audio51543/playlist_412816_266178_51543")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		// When no playlist could be built, the list is redrawn from the current playlist without
		// starting the manager.
		if (newPlaylist != null) {
			Audio51543_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio51543_track_files);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio51543_track_titles);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio51543_track_descriptions);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio51543_track_types);
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51543_playlist.json");
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is cleared by hideRefreshProgress on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected when the service was using the same playlist.
	 * 
	 * @param newPlaylist
	 *            Playlist that was loaded.
	 */
	private void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.beginCompare();
				// If the service's playlist matches ours, the selection is left as it is and only
				// the player state is copied. If it matches neither ours nor the new one, return
				// early: the service keeps its own playlist and is not given the new one.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service playlist's index is trusted only if the item there is the
					// service's current item. Otherwise the current item is looked up in the new
					// playlist, first by item and then by URI. Example: the item's URI sits at
					// position 3 of the new list, so index becomes 3.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						// Look the service's current item up in the new playlist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one past the end, leaves the new playlist's current index
					// untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state, so the list rows show the
				// same state the service is in.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	void updateModeIndicators() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Tag the service is given as its client.
	 */
	static String getClientName() {
		return TAG;
	}

	/**
	 * A trace of the playback display; it changes nothing.
	 */
	static void traceState() {
	}

	static void clearTrackInfoTask(Audio51543 activity) {
		activity.infoLoadTask = null;
	}

	/**
	 * Resets the info dialog's scroll, so a new track's info opens at the top.
	 */
	static void resetTrackInfoScroll(Audio51543 activity) {
		activity.trackInfoScrollY = 0;
	}

	static void clearTrackInfoItem(Audio51543 activity) {
		activity.trackInfoItem = null;
	}

	/**
	 * Plays the specified item.
	 * 
	 * @param index
	 *            Index of the item that we want to play.
	 */
	void playItem(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// If the item and the service are valid
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			playIntent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Update status text
			trackTitleView = null;

			// trackTitleView was cleared just above so that updateSeekBar sets the title again
			// from the service, because it only does so while the reference is null. When not yet
			// bound, the play intent doubles as the bind intent, and serviceBindRequested stops
			// onStart from binding a second time.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
	}

	@Override
	public void onBackPressed() {
		// AdHelper is told before super.onBackPressed, which by default finishes the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles clicks on the music controls.
	 * 
	 * @param view
	 *            View that was clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, the request goes to the service. Otherwise
				// only the playlist's current index moves and the list is redrawn; nothing starts
				// playing.
				if (isPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Handles a selected context menu item.
	 * 
	 * @param item
	 *            Context menu item that was selected.
	 * 
	 * @return True if the item was handled, false otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		// Menu item ID is the selected row's list position
		int itemIndex = item.getItemId();

		// An ID of -1 carries no row position, so the superclass decides.
		if (itemIndex != -1) {
			// Offset item index by list offset to get the item's position
			// in the playlist
			int index = playlistOffset + itemIndex;

			// Dispatch selected context menu item to proper action
			switch (item.getGroupId()) {
				case CONTEXT_MENU_SET_RINGTONE :
					// If ringtones are enabled
					if (ringtoneEnabled) {
						setSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case CONTEXT_MENU_SET_NOTIFICATION :
					// If notifications are enabled
					if (notificationEnabled) {
						setSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case CONTEXT_MENU_SET_ALARM :
					// If alarms are enabled
					if (alarmEnabled) {
						setSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				case CONTEXT_MENU_SHARE :
					// If share is enabled
					if (shareEnabled) {
						// Start out without an intent
						Intent shareIntent = null;
						// If playlist is valid
						if (playlist != null) {
							// Get selected item
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// Get description
								String metadata = describeItem(audioItem);
								// If we don't have any info from the track
								if (metadata.length() == 0) {
									metadata = getString(
											R.string.listening_to,
											ActionBarHelper.getAppName(this,
													this.theme));
								}

								// Create the intent
								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										metadata);
							}
							// Otherwise couldn't get selected audio item
							else {
								// Show toast about the error
								Toast toast = Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG);
								toast.show();
							}
						}
						// Otherwise no playlist
						else {
							// Show toast about the error
							Toast toast = Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG);
							toast.show();
						}

						// If we can share the file
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				case CONTEXT_MENU_TRACK_INFO :
					// If playlist is valid
					if (playlist != null) {
						// Get selected item
						AudioItem audioItem = playlist.getItem(index);
						// trackInfoItem must be set before showDialog(DIALOG_GETTING_INFO),
						// because onPrepareDialog reads it to start loading. A null item there
						// only posts NoItemRunnable.
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();

							// Set item whose info we want to load
							trackInfoItem = audioItem;

							// Show the progress dialog, which starts loading
							showDialog(DIALOG_GETTING_INFO);
						}
					}
					break;

				case CONTEXT_MENU_CACHE_PLAY :
					// If playlist is valid
					if (playlist != null) {
						// Get selected item
						AudioItem audioItem = playlist.getItem(index);
						// If item can be cached and is not live
						if (audioItem != null
								&& audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							// If audio cache service doesn't exist
							if (audioCacheService == null) {
								// Start the service to download and play the
								// track
								Intent i = new Intent(
										"fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"fr.wellanor.RamadanAnasheed.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra(
										"fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
										true);
								// No cache service connected, so the request goes out as an intent
								// with AUTOPLAY set. The bound service is called directly in the
								// else branch.
								startService(i);
							}
							// If audio cache service is valid
							else {
								// Have it download and play the track
								audioCacheService.startDownload(audioItem.getUri(), false,
										true);
							}
						}
					}
					break;

				case CONTEXT_MENU_CACHE_DOWNLOAD :
					// If playlist is valid
					if (playlist != null) {
						// Get selected item
						AudioItem audioItem = playlist.getItem(index);
						// If item can be cached and is not live
						if (audioItem != null
								&& audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							// If audio cache service doesn't exist
							if (audioCacheService == null) {
								// Start the service to download the track
								Intent i = new Intent(
										"fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"fr.wellanor.RamadanAnasheed.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra(
										"fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
										false);
								startService(i);
							}
							// If audio cache service is valid
							else {
								// Have it download the track but not play it
								audioCacheService.startDownload(audioItem.getUri(), false,
										false);
							}
						}
					}
					break;

				case CONTEXT_MENU_CACHE_STOP :
					if (playlist != null && audioCacheService != null) {
						// Get selected item
						AudioItem audioItem = playlist.getItem(index);
						// If selected item is valid
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				case CONTEXT_MENU_PLAY :
					// Play the selected item
					playItem(index);
					break;

				case CONTEXT_MENU_RESUME :
					// Play the selected item
					playItem(index);
					break;

				case CONTEXT_MENU_PAUSE :
					// If item is playing
					if (audioService != null
							&& playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						// Pause and stop act only on the row that is current in the service's
						// playlist; other rows are ignored.
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;

				case CONTEXT_MENU_STOP :
					// If item is playing
					if (audioService != null
							&& playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;

				case CONTEXT_MENU_REWIND :
					if (audioService != null && playlist != null) {
						boolean changed;
						// If item is playing
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							// Set the current file to the beginning again
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getTrackUri(index), 0);
							}
							changed = true;
						}
						// Else we're not currently playing this item
						else if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getTrackUri(index), 0);
							changed = true;
						} else {
							changed = false;
						}

						// The list is redrawn only if a saved position was actually reset. Without
						// a cache service, a row that is not playing cannot be rewound.
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case CONTEXT_MENU_CACHE_CLEAR :
					if (playlist != null) {
						// Get selected item
						AudioItem audioItem = playlist.getItem(index);
						// If selected item is valid
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Delete the track's cache entry
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent i = new Intent(
										"fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"fr.wellanor.RamadanAnasheed.extra.FROM_URI",
										audioItem.getUri());
								startService(i);
							}
						}
					}
					break;

				default :
					// Unknown groups go straight to the superclass and skip result = true.
					return super.onContextItemSelected(item);
			}

			// Every known group counts as handled, even when a feature flag or a null check made
			// it do nothing.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		// Return whether we handled item or not
		return result;
	}

	/**
	 * Initializes the UI and starts loading the playlist if needed.
	 * 
	 * @param savedInstanceState
	 *            Saved state of the activity, if any.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
			// findViewById(R.id.play) and the other button lookups below rely on those IDs.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			// If there was a problem inflating the music controls, hide
			// the view
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			// Else inflated view
			else {
				// Get track title text view
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				// If track title text view is valid
				if (titleView != null) {
					// Set the text color
					try {
						// If parsing throws, the exception is swallowed and the title keeps the
						// color from its layout.
						titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Set click listener for play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		// Set click listener for pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Set click listener for previous button
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Set click listener for next button
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Set click listener for shuffle mode indicator
		View container = findViewById(R.id.indicator_shuffle_box);
		if (container != null) {
			container.setOnClickListener(this);
		}

		// Set click listener for repeat mode indicator
		container = findViewById(R.id.indicator_repeat_box);
		if (container != null) {
			container.setOnClickListener(this);
		}

		// If we still have a negative theme code
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}

		// Get ActionBar
		ActionBar bar = getSupportActionBar();
		// If ActionBar is valid
		if (bar != null) {
			ActionBarHelper.configureHomeButton(bar, false, homeAsUpHelper
					.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(bar, theme);
		}

		ListView list = getListView();
		// Register ListView to accept context menu events
		registerForContextMenu(list);

		backgroundImageView = (ImageView) findViewById(R.id.background_image);

		// If background image view is valid
		if (backgroundImageView != null) {
			ImageLoader.setImage(backgroundImageView, getResources(),
					R.drawable.audio51543_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7F is 127 of 255, about half opaque, over gray 0x33 (51) in each
			// channel.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean savedTrackInfoShowing = false;

		// Restore saved state (if any)
		if (savedInstanceState != null) {
			// Get whether we're showing a track info dialog
			trackInfoShowing = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			if (trackInfoShowing) {
				// A dialog that was showing, or a track whose info was still loading, both make
				// onCreate load the playlist with a maxAge of 0.
				savedTrackInfoShowing = true;
			}

			// Get track info we're loading (if any)
			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				savedTrackInfoShowing = true;
			}

			// Get track info values so we can display them again
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			// Restore scroll position (if any) for track info dialogs
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);

			// If we have a status string
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Update status text
				setTrackTitle(statusText);
			}

			// Get progress flag so when we create the options menu, we
			// can know whether to show the progress indicator
			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			// Get whether to display refresh action
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			// Get flag indicating whether or not the playlist can be
			// expanded
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so refreshList does not auto-play the first item after creation.
		restoreSelection = false;

		// If the playlist isn't busy getting loaded or expanded
		if (!Audio51543_PlaylistManager.isLoadingOrExpanding(this)) {
			// Get flag indicating whether or not the playlist can be
			// expanded
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio51543_track_types, R.array.Audio51543_track_files);

			// If we can expand the playlist
			if (playlistExpandable) {
				// Enable refresh
				needRefreshAction = true;

				// Load playlist
				long maxAge = (savedTrackInfoShowing)
						? 0
						: (24 * 60 * 60 * 1000);
				// maxAge is 0 when a track info dialog or its loading was restored. Otherwise it
				// is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. That product fits in an int,
				// whose limit is 2,147,483,647, before it is widened to long.
				loadPlaylist(maxAge);
			} else {
				// Create playlist
				playlist = new PlaylistBuilder(this)
						.setId("Audio51543/playlist_412816_266178_51543")
						.addTracks(this,
								R.array.Audio51543_track_files,
								R.array.Audio51543_track_titles,
								R.array.Audio51543_track_descriptions,
								R.array.Audio51543_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();

				// Update list
				refreshList(list);
			}
		} else {
			// Get flag indicating whether or not the playlist can be
			// expanded
			if (savedInstanceState == null) {
				// With saved state, playlistExpandable and needRefreshAction were restored from
				// the bundle; they are recomputed only on a fresh start.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio51543_track_types, R.array.Audio51543_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If we're expanding the playlist
			if (Audio51543_PlaylistManager.isExpanding(this)) {
				// Show refresh progress to let the user know we're still working
				showRefreshProgress();
			}
		}

		// Hardware volume buttons control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.onCreate(this);

		ActivityHelper.onCreate(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Initializes the context menu for list items.
	 * 
	 * @param menu
	 *            The context menu to create.
	 * @param view
	 *            The view user long pressed.
	 * @param info
	 *            Context menu info about the view user long pressed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		// Create normal context menu
		super.onCreateContextMenu(menu, view, info);

		// Get context menu info object
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// The menu item ID carries the raw list position (menuInfo.position), not the playlist index.
		// onContextItemSelected adds playlistOffset again, so the offset must be applied exactly
		// once on each side.
		int index = menuInfo.position + playlistOffset;

		// If playlist is valid and item at the specified index is valid
		if (playlist != null && playlist.isValidIndex(index)) {
			// Get item
			AudioItem item = playlist.getItem(index);
			// If item is valid
			if (item != null) {
				// Set context menu title to the item's title
				menu.setHeaderTitle(item.getTitle());

				// Add track info menu item
				menu.add(CONTEXT_MENU_TRACK_INFO, menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// If ringtones are enabled and the device is a phone
			if (ringtoneEnabled && hasPhone()) {
				// Add ringtone menu item
				menu.add(CONTEXT_MENU_SET_RINGTONE, menuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			// Notification and alarm items need no phone check; only the ringtone item does,
			// matching setSound.
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_SET_NOTIFICATION, menuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_SET_ALARM, menuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				// Add Share menu item
				menu.add(CONTEXT_MENU_SHARE, menuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Returns an instance of a Dialog appropriate to the specified ID.
	 * 
	 * @param id
	 *            Identifier of the dialog to create.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Report what dialog to display
		Dialog result = null;

		// Determine what dialog to display
		switch (id) {
			case DIALOG_ABOUT :
				result = AboutDialogHelper.createAboutDialog(this);
				break;

			case DIALOG_INFO :
				// Get the dialog's content view
				LayoutInflater inflater = LayoutInflater.from(this);

				// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
				// its scroll position.
				infoDialogView = inflater.inflate(
						R.layout.audio_track_info, null);

				// Create the track info dialog
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(infoDialogView)
						.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
						.setOnCancelListener(new InfoCancelListener(this))
						.create();
				break;

			case DIALOG_GETTING_INFO :
				// Create the getting track info dialog
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new ProgressCancelListener(this));
				break;

			default :
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	/**
	 * Creates the options menu.
	 * 
	 * @param menu
	 *            Menu to populate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Set up the share menu item with a history file and share intent
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add default menu options
		inflater.inflate(R.menu.default_options_menu, menu);

		// With no refresh action, refreshMenuItem stays null, so showRefreshProgress only records
		// the request.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Replays a spinner requested before the menu existed, or one restored from saved
			// state.
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		// Return normal result
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Executed when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);

		super.onDestroy();

		// Stop loading track info
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Release background image view
		if (backgroundImageView != null) {
			// Both drawables are dropped so the destroyed view no longer holds the background
			// image.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Executed when the user chooses a track to hear.
	 * 
	 * @param list
	 *            List view the user selected from.
	 * @param view
	 *            View that was selected.
	 * @param index
	 *            Position of the item that was selected.
	 * @param id
	 *            ID of the selected item.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int index,
			long id) {
		// Position of the item in the playlist
		int playlistIndex = playlistOffset + index;

		// If the desired index is valid
		if (playlistIndex >= 0) {
			// Negative positions are skipped; the upper bound is left to playItem's adapter
			// lookup.
			playItem(playlistIndex);
		}

		super.onListItemClick(list, view, index, id);
	}

	/**
	 * Handles a selected options menu item.
	 * 
	 * @param item
	 *            Menu item that was selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Result to return
		boolean result = false;

		// Dispatch menu item to the appropriate action
		switch (id) {
			case R.id.stop :
				// If audio service is valid
				if (audioService != null) {
					// Start the service with the stop command
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				result = true;
				break;

			case R.id.refresh :
				// Save list position so we can restore it later
				saveListPosition();

				// Expand the playlist again
				expandPlaylist();
				result = true;
				break;

			case R.id.share :
				startActivity(createShareIntent());
				result = true;
				break;

			// result stays false for the shuffle items, so they are also offered to
			// ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off :
				// Repeat items are applied only when a playlist exists; otherwise the item falls
				// through to the helper and superclass.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track :
				if (playlist != null) {
					AudioService player = audioService;
				}
				// Tell user there's no current track
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default :
				break;
		}

		// Let the helper or the superclass handle items we didn't
		if (result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			// Short-circuit: once a case above sets result, neither ActionBarHelper nor the
			// superclass sees the item.
			result = true;
		}

		return result;
	}

	/**
	 * Executed when the activity is paused.
	 */
	@Override
	protected void onPause() {
		AdHelper.beforePause();
		AdHelper.onPause(this);

		super.onPause();

		// Save list position so we can restore it when the user returns
		// to the list
		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * Prepares a dialog before it is shown.
	 * 
	 * @param id
	 *            Identifier of the dialog that is being shown.
	 * @param dialog
	 *            Dialog that is being shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Show track info
		if (id == DIALOG_INFO) {
			// If showing track info AND info dialog view is valid
			if (trackInfoShowing && infoDialogView != null) {
				// Set title to track title
				TextView textView = (TextView) infoDialogView.findViewById(R.id.title_text);
				if (textView != null) {
					// A null or empty title shows the track_has_no_title text instead.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						// Tell user track has no title
						textView.setText(getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}

				// If we have an artist from track metadata
				boolean haveArtist = (trackInfoArtist != null
						&& trackInfoArtist.length() > 0);
				// Get artist heading, line, and value views
				View header = infoDialogView.findViewById(R.id.artist_heading);
				View line = infoDialogView.findViewById(R.id.artist_line);
				textView = (TextView) infoDialogView.findViewById(R.id.artist_text);
				// Each row's heading, divider line and value are shown together only when the
				// value is non-empty, and hidden together otherwise. Missing views are skipped.
				if (haveArtist) {
					// If have artist heading view
					if (header != null) {
						// Make sure artist heading is visible
						header.setVisibility(View.VISIBLE);
					}
					// If we have artist line view
					if (line != null) {
						// Make sure artist line is visible
						line.setVisibility(View.VISIBLE);
					}
					// If we have artist text view
					if (textView != null) {
						// Update artist
						textView.setText(trackInfoArtist);
						// Make sure artist text is visible
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					// If we have artist heading view
					if (header != null) {
						// Hide artist heading
						header.setVisibility(View.GONE);
					}
					// If we have artist line view
					if (line != null) {
						// Hide artist line
						line.setVisibility(View.GONE);
					}
					// If we have artist text view
					if (textView != null) {
						// Hide track artist
						textView.setVisibility(View.GONE);
					}
				}

				// If we have an album from track metadata
				boolean haveAlbum = (trackInfoAlbum != null && trackInfoAlbum.length() > 0);
				// Get album heading, line, and value views
				header = infoDialogView.findViewById(R.id.album_heading);
				line = infoDialogView.findViewById(R.id.album_line);
				textView = (TextView) infoDialogView.findViewById(R.id.album_text);
				if (haveAlbum) {
					// If have album heading view
					if (header != null) {
						// Make sure album heading is visible
						header.setVisibility(View.VISIBLE);
					}
					// If we have album line view
					if (line != null) {
						// Make sure album line is visible
						line.setVisibility(View.VISIBLE);
					}
					// If we have album text view
					if (textView != null) {
						// Update album
						textView.setText(trackInfoAlbum);
						// Make sure album text is visible
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					// If we have album heading view
					if (header != null) {
						// Hide album heading
						header.setVisibility(View.GONE);
					}
					// If we have album line view
					if (line != null) {
						// Hide album line
						line.setVisibility(View.GONE);
					}
					// If we have album text view
					if (textView != null) {
						// Hide track album
						textView.setVisibility(View.GONE);
					}
				}

				// If we have a year from track metadata
				boolean haveYear = (trackInfoYear != null && trackInfoYear.length() > 0);
				// Get year heading, line, and value views
				header = infoDialogView.findViewById(R.id.year_heading);
				line = infoDialogView.findViewById(R.id.year_line);
				textView = (TextView) infoDialogView.findViewById(R.id.year_text);
				if (haveYear) {
					// If have year heading view
					if (header != null) {
						// Make sure year heading is visible
						header.setVisibility(View.VISIBLE);
					}
					// If we have year line view
					if (line != null) {
						// Make sure year line is visible
						line.setVisibility(View.VISIBLE);
					}
					// If we have year text view
					if (textView != null) {
						// Update year
						textView.setText(trackInfoYear);
						// Make sure year text is visible
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					// If we have year heading view
					if (header != null) {
						// Hide year heading
						header.setVisibility(View.GONE);
					}
					// If we have year line view
					if (line != null) {
						// Hide year line
						line.setVisibility(View.GONE);
					}
					// If we have year text view
					if (textView != null) {
						// Hide track year
						textView.setVisibility(View.GONE);
					}
				}

				// If we have a Shoutcast title from Shoutcast metadata
				boolean haveShoutcast = (trackInfoShoutcast != null && trackInfoShoutcast
						.length() > 0);
				// Get Shoutcast heading, line, and value views
				header = infoDialogView
						.findViewById(R.id.shoutcast_heading);
				line = infoDialogView.findViewById(R.id.shoutcast_line);
				textView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
				// If we have a Shoutcast title
				if (haveShoutcast) {
					// If have Shoutcast heading view
					if (header != null) {
						// Make sure Shoutcast heading is visible
						header.setVisibility(View.VISIBLE);
					}
					// If we have Shoutcast line view
					if (line != null) {
						// Make sure Shoutcast line is visible
						line.setVisibility(View.VISIBLE);
					}
					// If we have Shoutcast text view
					if (textView != null) {
						// Update Shoutcast title
						textView.setText(trackInfoShoutcast);
						// Make sure Shoutcast text is visible
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					// If we have Shoutcast heading view
					if (header != null) {
						// Hide Shoutcast heading
						header.setVisibility(View.GONE);
					}
					// If we have Shoutcast line view
					if (line != null) {
						// Hide Shoutcast line
						line.setVisibility(View.GONE);
					}
					// If we have Shoutcast text view
					if (textView != null) {
						// Hide track Shoutcast title
						textView.setVisibility(View.GONE);
					}
				}

				// If we have a description from track metadata
				boolean haveDescription = (trackInfoDescription != null && trackInfoDescription
						.length() > 0);
				// Get description heading, line, and value views
				header = infoDialogView
						.findViewById(R.id.description_heading);
				line = infoDialogView.findViewById(R.id.description_line);
				textView = (TextView) infoDialogView.findViewById(R.id.description_text);
				if (haveDescription) {
					// If have description heading view
					if (header != null) {
						// Make sure description heading is visible
						header.setVisibility(View.VISIBLE);
					}
					// If we have description line view
					if (line != null) {
						// Make sure description line is visible
						line.setVisibility(View.VISIBLE);
					}
					// If we have description text view
					if (textView != null) {
						// Update description
						textView.setText(trackInfoDescription);
						// Make sure description text is visible
						textView.setVisibility(View.VISIBLE);

						// Post a scroll update to the scroll view
						ScrollView scrollView = (ScrollView) infoDialogView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new description text has been
							// laid out.
							scrollView
									.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				} else {
					// If we have description heading view
					if (header != null) {
						// Hide description heading
						header.setVisibility(View.GONE);
					}
					// If we have description line view
					if (line != null) {
						// Hide description line
						line.setVisibility(View.GONE);
					}
					// If we have description text view
					if (textView != null) {
						// Hide track description
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		// Otherwise we're getting track info
		else if (id == DIALOG_GETTING_INFO) {
			// onPrepareDialog runs on every showDialog call, so each showing of this dialog starts
			// a fresh load task from trackInfoItem. Live streams go to DescriptorInfoTask, assets
			// to MetadataLoader and everything else to UriInfoTask.
			AudioItem item = trackInfoItem;
			// If we have track info that we're getting
			if (item != null) {
				// If the track is a live stream
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					PlayerMetadataCallback callback = new PlayerMetadataCallback(this,
							item);
					DescriptorInfoTask task = new DescriptorInfoTask(callback);
					infoLoadTask = task;
					task.execute(item.getUri());
				}
				// Otherwise do normal metadata loading
				else {
					trackInfoItem = item;
					PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(this,
							item);
					// If the track is in the assets
					if (item.isAsset()) {
						MetadataLoader loader = new MetadataLoader(callback);
						infoLoadTask = loader;

						try {
							String assetPath = item.getUri();
							// A folder name is joined to the asset path. For example "sub" and
							// "a.mp3" give "sub/a.mp3"; a null or empty folder leaves the path
							// unchanged.
							String audioFolderName = playlist != null ? playlist.getId() : "Audio51543/playlist_412816_266178_51543";
							// If we're using a subfolder
							if (audioFolderName != null && !"".equals(audioFolderName)) {
								assetPath = audioFolderName + "/" + assetPath;
							}
							// openFd throws IOException if the asset cannot be opened. The catch
							// below clears the task and item so no stale load is left behind.
							loader.execute(getAssets().openFd(assetPath));
						} catch (IOException ex) {
							ex.printStackTrace();
							// Clear info task
							infoLoadTask = null;
							// Clear info item
							trackInfoItem = null;
							// Posted rather than run inline, so ShowTrackInfoRunnable2 runs after
							// onPrepareDialog has returned.
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					} else {
						UriInfoTask loader = new UriInfoTask(callback);
						infoLoadTask = loader;
						loader.execute(item.getUri());
					}
				}
			}
			// Else we don't have track info to get
			else if (handler != null) {
				// Posted for the same reason: the dialog is still being prepared at this point.
				handler.post(new NoItemRunnable(this));
			}
		}
	}

	/**
	 * Checks the current shuffle and repeat modes in the options menu.
	 * 
	 * @param menu
	 *            Options menu that is being prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item for modifying shuffle mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		// If item is valid
		if (shuffleItem != null) {
			// Get sub-menu
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();

			// If sub-menu is valid
			if (shuffleSubMenu != null) {
				// Get the appropriate menu item
				MenuItem mode = shuffleSubMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				// Set its state to checked
				if (mode != null) {
					mode.setChecked(true);
				}
			}
		}

		// Item for modifying repeat mode
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		// If item is valid
		if (repeatItem != null) {
			// Get sub-menu
			SubMenu repeatSubMenu = repeatItem.getSubMenu();

			// If sub-menu is valid
			if (repeatSubMenu != null) {
				// Repeat mode
				int modeId = 0;

				// Get current repeat mode
				RepeatMode mode = getRepeatMode();

				// Find the appropriate menu item for the repeat mode
				switch (mode) {
					case OFF :
						modeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						modeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						modeId = R.id.repeat_mode_all;
						break;
					default :
						modeId = R.id.repeat_mode_off;
						break;
				}

				// Get the appropriate menu item
				MenuItem repeatMode = repeatSubMenu.findItem(modeId);
				// Set its state to checked
				if (repeatMode != null) {
					repeatMode.setChecked(true);
				}
			}
		}

		// Return normally
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reloads or expands the playlist when the activity restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// If we can expand the playlist
		if (playlistExpandable) {
			AdHelper.onRestart();

			// Get playlist state
			PlaylistStatus status = Audio51543_PlaylistManager.readStatus(this);
			// If playlist is already expanded
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 24 * 60 * 60 * 1000L = 86,400,000 ms, one day, the same age limit onCreate uses.
				// EXPANDED expands again, SAVED loads the saved file, and any other status does
				// nothing.
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore list state
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume does not jump back to an old scroll
		// position.
		if (listState != null) {
			// Restore list state
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position, track info and flags.
	 * 
	 * @param outState
	 *            State object to which we save the instance data.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state
		listState = getListView().onSaveInstanceState();
		// Also kept in listState, so onResume in this instance can restore it.
		outState.putParcelable("listState", listState);

		// If we have track info that we're loading
		if (trackInfoItem != null) {
			// Save track info
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Whether we're showing a track info dialog
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

		// If we're showing a track info dialog and its view is valid
		if (trackInfoShowing && infoDialogView != null) {
			// Get scroll view
			View view = infoDialogView.findViewById(R.id.scrollview);

			// If scroll view is valid
			if (view != null) {
				// Save track info scroll position
				trackInfoScrollY = view.getScrollY();
				// The scroll position is saved only while the dialog is showing; otherwise
				// onCreate restores 0.
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save track info
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save flag indicating whether to restart progress indicator
		// animation when action bar is ready
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		// Save flag indicating whether or not to show the refresh action
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		// Save flag indicating whether or not the playlist is expandable
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save status so we can restore it later if needed
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdHelper.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), theme);

		// Read the player type
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service if we haven't yet
		if (!serviceBound && !serviceBindRequested) {
			// Both flags must be false to bind, which keeps a request made by playItem from being
			// repeated here.
			serviceBindRequested = true;
			Intent intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Receiver for AudioService events
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null. onStop unregisters it and
			// nulls the field, so every onStart registers exactly one.
			IntentFilter filter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
			filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
			filter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Set receiver to get intents from playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Register new playlist receiver
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves the playlist, unbinds from the service and unregisters the
	 * receivers.
	 */
	@Override
	protected void onStop() {
		// The save happens only for expandable playlists, and only when the manager is not already
		// saving or expanding, so no second save request is started on top of one in progress.
		super.onStop();

		// If we can expand the playlist and the playlist manager isn't
		// busy saving or expanding
		if (playlistExpandable && !Audio51543_PlaylistManager.isSavingOrExpanding(this)) {
			// Save playlist
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		// Release UI elements
		trackTitleView = null;
		// updateSeekBar looks the seek bar up again by ID, so clearing it here does not break the
		// next onStart.
		seekBar = null;

		// Also clears refreshPending, so a spinner is not replayed when the menu is next created.
		hideRefreshProgress();

		AdHelper.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Receiver for audio cache service events.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio51543 audio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache events need no UI update here
		}
	}

	/**
	 * Broadcast receiver for receiving events from the AudioService class. We
	 * use these events to set the UI's status text and play/pause buttons.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio51543 audio;

		public AudioServiceReceiver(Audio51543 audio) {
			super();
			this.audio = audio;
		}

		/**
		 * Every event is ignored unless the service holds this activity's playlist, so broadcasts
		 * about another playlist leave this UI alone. PlayerState.valueOf throws for a missing or
		 * unknown state name.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get the audio service's data
			String action = intent.getAction();

			// Only react while the service is using this playlist
			if (audio.isPlaying()) {
				// If audio service reported a state change
				if ("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED".equals(action)) {
					// Get state from event intent
					String stateName = intent
							.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE");
					intent.getIntExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);

					// Handle state changes accordingly
					switch (PlayerState.valueOf(stateName)) {
						case Preparing :
							if (audio.audioService != null) {
								// Show the current track name
								audio.setTrackTitle(audio.audioService.getNowPlayingText());
							}

							// Show pause button
							audio.updatePlayPauseButtons(true);

							// Hide indicator
							audio.hideIndicator();

							// Reset seek bar progress to the start of the track
							if (audio.seekBar != null) {
								// Only the bar is reset here; the clock is reset just below.
								audio.seekBar.setProgress(0);
							}

							// Show zero track time
							audio.setCurrentTime("0:00");
							break;

						case Stopped :
							// Reset seek bar progress to the start of the track
							audio.resetSeekBar();

							// Show play button
							audio.updatePlayPauseButtons(false);

							// Hide indicator
							audio.hideIndicator();

							// Clear the status unless it is the "no track" text
							if (audio.statusText != null && !audio.statusText
									.equals(audio.getString(R.string.no_track))) {
								// The no_track text is kept on stop; any other status is cleared.
								audio.setTrackTitle("");
							}
							break;

						case Playing :
							// Update seek bar
							audio.updateSeekBar();

							// Show pause button
							audio.updatePlayPauseButtons(true);

							// Hide indicator
							audio.hideIndicator();
							break;

						// Paused is the only state that starts the blinking indicator. Preparing,
						// Playing and Stopped hide it.
						case Paused :
							// Show play button
							audio.updatePlayPauseButtons(false);

							// Start indicator
							audio.blinkCurrentTime();
							break;

						default :
							break;
					}

					// Refresh list so we have current status
					BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// Else if audio service reported a track progress update
				else if ("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// If we have a seek bar
					if (audio.seekBar != null) {
						// Get progress
						int progress = intent
								.getIntExtra(
										"fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION",
										0);
						// Set seek bar's position
						audio.seekBar.setProgress(progress);

						// Update current time
						audio.setCurrentTime(TimeFormatter
								.format(progress));
					}
				}
				// Else if audio service reported new now playing text
				else if ("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					// Get description
					String description = intent
							.getStringExtra("fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT");
					// If we didn't get a description
					if (description == null || description.length() == 0) {
						// No text means the no_track string. Non-empty text is blanked while the
						// service is stopped, unless the status already shows no_track.
						description = audio.getString(R.string.no_track);
					}
					// Else we have a description
					else {
						// If we're stopped and the status isn't the "no track"
						// text
						if (audio.audioService != null
								&& audio.audioService.getState() == PlayerState.Stopped
								&& audio.statusText != null && !audio.statusText
									.equals(audio.getString(R.string.no_track))) {
							// Clear description
							description = "";
						}
					}

					// Set track title
					audio.setTrackTitle(description);
				}
				// Else if audio service reported an error
				else if ("fr.wellanor.RamadanAnasheed.broadcast.ERROR".equals(action)) {
					// Get error text
					String error = intent
							.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE");

					// If error is valid
					if (error != null) {
						// Show error
						audio.setTrackTitle(error);
					}
				}
			}
		}
	}

	/**
	 * Broadcast receiver for receiving events from the
	 * Audio51543_PlaylistManager class.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio51543 audio;

		public PlaylistManagerReceiver(Audio51543 audio) {
			super();
			this.audio = audio;
		}

		/**
		 * Executed when the receiver gets a broadcasted intent.
		 *
		 * @param context Context in which the receiver is running.
		 * @param intent Intent sent to the receiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Whether the service should be given the new playlist
			boolean updateService = true;

			// Get the playlist manager's data
			String action = intent.getAction();

			// If the playlist manager successfully loaded a playlist
			if ("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before audio.playlist is replaced, so the service's playlist is compared
				// with the old activity playlist. && binds tighter than ||, so the test reads: no
				// service, or (service has a playlist and it differs). A service holding a null
				// playlist is still updated.
				if (audio.audioService == null || audio.audioService.getPlaylist() != null
						&& !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					updateService = false;
				}
				// Modes are read from the saved settings and reapplied, so a loaded playlist keeps
				// the user's current shuffle and repeat choices rather than those stored with it.
				RepeatMode repeatMode = audio.getRepeatMode();
				PlaylistMode playlistMode = audio.getPlaylistMode();
				Playlist newPlaylist = Audio51543_PlaylistManager.getCurrentPlaylist();
				// If playlist is valid
				if (newPlaylist != null) {
					// Use the new playlist in the activity
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlaylistMode(playlistMode);

					// Give the new playlist to the service
					audio.syncPlaylist(audio.playlist);

					// Refresh list to show the current list
					audio.refreshList(audio.getListView());

					// Update the mode indicators
					audio.updateModeIndicators();

					// Save the playlist
					audio.savePlaylist();

					// updateService is true only if audioService was non-null at the check above,
					// so it can be dereferenced here.
					if (updateService && audio.playlist.isSamePlaylist(audio.audioService.getPlaylist())) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refreshPlaylist();
					}

					// Give UI a chance to sync with the new playlist
					audio.updateSeekBar();

					// A playlist swapped in while paused restarts the blinking indicator, so a
					// paused track still shows as paused.
					if (audio.audioService != null && audio.isPlaying()
							&& audio.audioService.getState() == PlayerState.Paused) {
						audio.blinkCurrentTime();
					}
				}
			}
			// Else if the playlist manager could not load the playlist
			else if ("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Do an expand
				audio.expandPlaylist();
			}
			// Else if the playlist manager successfully expanded the playlist
			else if ("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (audio.audioService == null || audio.audioService.getPlaylist() != null
						&& !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = audio.getRepeatMode();
				PlaylistMode playlistMode = audio.getPlaylistMode();
				Playlist newPlaylist = Audio51543_PlaylistManager.getCurrentPlaylist();
				// If playlist is valid
				if (newPlaylist != null) {
					// Use the new playlist in the activity
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlaylistMode(playlistMode);

					// Give the new playlist to the service
					audio.syncPlaylist(audio.playlist);

					// Refresh list to show the current list
					audio.refreshList(audio.getListView());

					// Update the mode indicators
					audio.updateModeIndicators();

					// Unlike the loaded path, there is no savePlaylist call here. The expand
					// request already asked the manager to save after expanding.
					if (updateService && audio.playlist.isSamePlaylist(audio.audioService.getPlaylist())) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refreshPlaylist();
					}
				}

				// Hide progress indicator
				audio.hideRefreshProgress();
			}
			// Else if the playlist manager reported an error
			else if ("fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS");

				if (statusName != null) {
					// valueOf throws for a name that is not a PlaylistStatus constant. Only
					// ERROR_EXPANDING has handling; other statuses are ignored.
					PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusName);

					// Determine how to handle the error
					switch (errorStatus) {
						// Problem expanding the playlist
						case ERROR_EXPANDING :
							// Hide progress indicator
							audio.hideRefreshProgress();
							break;
						default :
							break;
					}
				}
			}
		}
	}

	/**
	 * Broadcast receiver for events from the SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio51543 audio;

		public SetRingtoneReceiver(Audio51543 audio) {
			super();
			this.audio = audio;
		}

		/**
		 * Executed when the receiver gets a broadcasted intent.
		 * 
		 * @param context
		 *            Context in which the receiver is running.
		 * @param intent
		 *            Intent sent to the receiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to update when the ringtone was set
			} else if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to update when setting the ringtone failed
			}
		}
	}
}

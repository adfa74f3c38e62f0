/*
 * Runs a list screen for one fixed playlist built from track resource arrays. The screen has
 * transport buttons, a seek bar, shuffle and repeat indicators, and a context menu for ringtones,
 * sharing, track info and caching. Playback goes through an AudioService: commands are intents
 * passed to startService, and state comes back as broadcasts to the receiver classes registered in
 * onStart and unregistered in onStop. An expandable playlist is loaded or expanded by
 * Audio51550_PlaylistManager, which passes lists through its static current-playlist slot and
 * reports by broadcast. Shuffle and repeat modes live in shared preferences and are read back
 * through getPlaylistMode and getRepeatMode.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Listens to its own transport buttons and mode boxes; onCreate attaches it to them and onClick
 * branches on the view id.
 */
public class Audio51550 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Scroll offset of the track-info dialog's scroll view, kept across recreation under
	 * TrackInfoScrollY.
	 */
	int scrollY;
	/**
	 * Holds -1 until onCreate asks ActionBarHelper for the theme. Later calls reuse the value for
	 * the action bar and for the app name in share text.
	 */
	int themeIndex = -1;
	/**
	 * Created on first use by showToast and then reused for every mode message.
	 */
	private Toast statusToast = null;
	/**
	 * True from onRetainNonConfigurationInstance, which runs when the activity is recreated for a
	 * configuration change, until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The action-bar refresh item. It is null before the menu is built or when needRefreshAction
	 * is false; in that case showProgress only sets progressPending.
	 */
	private MenuItem refreshItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It follows playlistExpandable
	 * and survives recreation through saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track arrays describe a playlist the manager must load or expand instead of
	 * one built directly. It gates loading in onCreate and onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	private static boolean initialized = true;
	/**
	 * The list shown on screen. PlaylistManagerReceiver replaces it with the manager's result, and
	 * the service may hold this instance or a different one.
	 */
	Playlist playlist;
	/**
	 * Read again from PodcastPreferences on every start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * When true, the next updateList with a service present may start track 0, and then clears the
	 * flag.
	 */
	boolean pendingSync;
	/**
	 * Added to adapter positions to get playlist indices in list clicks and context menus.
	 */
	private int listOffset;

	/**
	 * When set, cache actions call it directly; when null, the same actions go as intents to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	/**
	 * The item whose details the info dialog is loading. It is saved as GettingTrackInfo so a
	 * recreated activity can resume the load.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info loader, which onDestroy cancels.
	 */
	InfoLoadTask trackInfoTask;
	/**
	 * Shared by all instances; onCreate uses it to decide whether the home button acts as up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private View trackInfoView;

	/**
	 * The playback service. Most commands test it for null first and do nothing without it.
	 */
	AudioService audioService;
	/**
	 * Together with bindRequested, this stops onStart from binding twice. onStop unbinds when
	 * either flag is true and then resets both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private Audio51550$PlaylistManagerReceiver playlistReceiver;
	private CacheSyncTask2 cacheSyncTask;

	/**
	 * The list view's own scroll state. It is saved in onSaveInstanceState, applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Text for the track-info dialog's sections. onPrepareDialog hides any section whose text is
	 * null or empty, and all six values are kept across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Each flag gates a context-menu entry and its handler. The share-menu flag gates the
	 * action-bar share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Posts dialog follow-ups from onPrepareDialog so they run on the UI thread after the current
	 * call returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Remembers a showProgress request made before the refresh item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;
	/**
	 * Found again in refreshSeekBar and nulled in onStop, so the receivers check it for null
	 * before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	boolean showingTrackInfo;

	/**
	 * Blinks the current time while playback is paused: blinkCurrentTime starts it and
	 * stopBlinking stops it.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(
			new BlinkTask(this));
	/**
	 * Posted one second after refreshSeekBar whenever the service is playing.
	 */
	Runnable seekTicker = new ProgressUpdater2(this);
	boolean cacheServiceBound;
	private int rotationIndex = -1;
	private ImageView backgroundImage;
	AudioCacheStore cacheStore;

	/**
	 * Copy of the title text set by setTrackTitle. It is kept even when the view is missing, saved
	 * as StatusText, and compared by the receivers with the no-track string.
	 */
	String statusText;
	/**
	 * Used for both bind calls and for unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	private Audio51550$AudioServiceReceiver audioReceiver;
	private Audio51550$SetRingtoneReceiver ringtoneReceiver;
	boolean blinkVisible = false;

	/**
	 * Builds the share text for an item. A titled item becomes its title plus a parenthesised,
	 * comma-joined list of whichever of artist, album and year are present, then the URI if
	 * includesUri is set. An untitled item falls back to its URI alone, or to an empty string.
	 * Example: title Song, artist Band, no album, year 2001 gives Song (Band, 2001). The text
	 * always passes through the listening_to format, including for a null item.
	 */
	private String describeTrack(AudioItem item) {
		String trackText = "";

		if (item != null) {
			trackText = item.getTitle();

			if (trackText == null || trackText.length() <= 0) {
				trackText = item.getUri();

				if (trackText == null || trackText.length() <= 0) {
					trackText = "";
				} else {
					trackText = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album
						.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				if (haveArtist || haveAlbum || haveYear) {

					String details = trackText + " (";

					if (haveArtist) {
						details += artist;

						if (haveAlbum) {
							details += ", " + album;
						}

						if (haveYear) {
							details += ", " + year;
						}
					} else {
						if (haveAlbum) {
							details += album;

							if (haveYear) {
								details += ", " + year;
							}
						} else {
							if (haveYear) {
								details += year;
							}
						}
					}

					details += ")";

					trackText = details;
				}

				// The URI is appended only to titled items, because the untitled branch already
				// uses it as the whole text.
				if (item.includesUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
	 * The checks run in this order: external storage mounted, a playlist present, a valid index,
	 * not a live stream, and, for the ringtone type only, a telephony device. Each failed check
	 * shows its own toast. The outcome comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {

		if ("mounted".equals(Environment.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {

					// getTypeLabel throws for any type other than the three RingtoneManager types,
					// so callers pass only those.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else {

						// Notification and alarm sounds pass on any device, but a ringtone needs a
						// phone radio.
						if (isCellular() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);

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
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to read the saved playlist file. maxAge is in milliseconds:
	 * onCreate passes 0 or one day, and onRestart passes one day. The result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.action.LOAD",
				null, this, Audio51550_PlaylistManager.class);
		intent.putExtra(
				"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME",
				"Audio51550_playlist.json");
		intent.putExtra(
				"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Shows the playlist in the list. The first call creates the adapter and later calls swap the
	 * playlist into it; then the list scrolls to the position saveListPosition stored. Nothing
	 * happens when list is null.
	 */
	private void updateList(ListView list) {
		if (list != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio51550));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				// listIndex and listTop come from saveListPosition. With nothing stored, the list
				// starts at the top.
				getListView().setSelectionFromTop(index, top);
			}

			// pendingSync is cleared below, so this auto-start runs at most once. Track 0 plays if
			// the service is idle, or if it is paused while holding a different playlist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isSynced = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle()
						|| (audioService.isPaused() && !isSynced)) {

					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE, including an unknown one, shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleButton != null) {

			switch (mode) {
			case SEQUENTIAL:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies mode to the screen's list and to the service's list, shuffling each on SHUFFLE. It
	 * then updates the icon, stores the mode name under PLAYLIST_MODE, and shows message as a
	 * toast if it is not empty. Menu callers pass null to get no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {

		if (playlist != null) {
			playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist transportList = null;

		if (audioService != null) {
			transportList = audioService.getPlaylist();
		}

		if (transportList != null) {
			transportList.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				// When both sides hold one instance, that list was already shuffled above, so it
				// is not shuffled again. With no screen list, the service list is always shuffled.
				boolean shouldShuffleTransport = true;

				if (playlist != null) {
					shouldShuffleTransport = !transportList.isSameInstance(playlist);
				}

				if (shouldShuffleTransport) {
					transportList.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
				"fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * An unknown mode shows the off icon, the same as OFF.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatButton != null) {

			switch (mode) {
			case OFF:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the screen's list, updates the icon, and stores the name
	 * under REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
				"fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * A null or empty message shows nothing. Otherwise the single statusToast gets the new text,
	 * so each message replaces the last one.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {

			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service holds this screen's
	 * list; in every other case play is shown. The button views are looked up on first use.
	 */
	private void updatePlayPause(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {

			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {

			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks position as current. When the service is present, it then hands the service the
	 * playlist and sends the play intent with the index; without a service nothing is sent. The
	 * item is read from the list adapter, which must already be set.
	 */
	private void playTrack(int position) {

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null) {

			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra(
						"fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
						position);
				startService(intent);

				// Dropping the cached title view makes refreshSeekBar fetch the title from the
				// service again.
				trackTitleView = null;

				// An unbound service is bound with the same intent. Only an already bound service
				// has its seek bar refreshed here.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Looks the view up on first use and does nothing if the layout has none.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Returns the display name for a RingtoneManager type; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = this.getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = this.getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = this.getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	private void setCurrentTime(String time) {

		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is stored even when the view cannot be found, so saved state and the receivers
	 * still see the latest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts a rebuild of the playlist from the four track resource arrays. An empty list with the
	 * fixed id, the current modes and this class as owner goes into the manager's static slot, the
	 * service is asked to fill and save it, and the refresh spinner starts. A PLAYLIST_EXPANDED or
	 * ERROR broadcast later stops the spinner. If the builder returns null, a toast appears and
	 * the current list is shown again.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent(
				"fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio51550_PlaylistManager.class);
		Playlist expanded = new PlaylistBuilder(this)
				.setId("Audio51550/playlist_412816_266178_51550").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (expanded != null) {
			Audio51550_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio51550_track_files);
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio51550_track_titles);
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio51550_track_descriptions);
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio51550_track_types);
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME",
					"Audio51550_playlist.json");
			intent.putExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF. valueOf returns a constant or
	 * throws on an unknown name, so the fallback to the list, then the service, then OFF runs only
	 * when prefs is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (mode == null) {

			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Works like getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {

			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateList, plus the list's player
	 * state and current index. Example: row 12 scrolled 30 pixels above the top saves listIndex 12
	 * and listTop -30. An empty list saves a top of 0.
	 */
	private void saveListPosition() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();

		View first = list.getChildAt(0);
		int top = first == null ? 0 : first.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service's list matches this screen's list by
	 * isSamePlaylist. Most controls use this to choose between commanding the service and acting
	 * locally.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;

		if (audioService != null && playlist != null) {
			playingPlaylist = playlist
					.isSamePlaylist(audioService.getPlaylist());
		}

		return playingPlaylist;
	}

	/**
	 * Treats a missing TelephonyManager as a phone, and also any phone type other than none.
	 */
	private boolean isCellular() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * AdHelper sees the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and mode boxes. Play sends the service the list and its
	 * current index, or 0 with no list. Prev and next command the service when it plays this list;
	 * otherwise they only move the list's cursor and redraw the rows. Shuffle toggles between two
	 * modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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
					intent.putExtra(
							"fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {

				// isPlayingPlaylist is false when audioService is null, so the service calls here
				// only run with a service.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {

					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {

				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();

				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();

				switch (mode) {

				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the raw list position and the group id carries the action;
	 * listOffset turns the position into a playlist index. Every handled group returns true, even
	 * when a guard skips its action. Unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();

		if (position != -1) {
			position += listOffset;
			int groupId = item.getGroupId();

			switch (groupId) {

			// Stores the item and opens the progress dialog 3; onPrepareDialog then starts the
			// matching loader.
			case 6:
				// Track info.
				AudioItem infoItem = null;

				if (playlist != null) {
					infoItem = playlist.getItem(position);
				}

				if (infoItem != null) {
					infoItem.getTrackType().isLiveStream();
					trackInfoItem = infoItem;
					showDialog(3);
				}

				result = true;
				break;

			case 1:
				// Ringtone.
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;

			case 2:
				// Notification sound.
				if (notificationEnabled) {
					setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;

			case 3:
				// Alarm sound.
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;

			// Builds a plain-text ACTION_SEND intent from describeTrack's text. A missing playlist
			// or item shows a toast and sends nothing.
			case 4:
				// Share.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(position);

						if (shareItem != null) {
							String message = describeTrack(shareItem);

							if (message.length() == 0) {
								message = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this, themeIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;

			// Plays the selected track; group 15 does the same.
			case 14:
				playTrack(position);
				result = true;
				break;

			case 15:
				playTrack(position);

				result = true;
				break;

			// Downloads the item and plays it once cached. Live streams and items that are not
			// cacheable are skipped.
			case 11:
				// Download and play once cached.
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(position);

					if (cacheItem != null && cacheItem.isCacheable()
							&& !cacheItem.getTrackType().isLiveStream()) {
						boolean playWhenCached = true;

						if (audioCacheService != null) {
							audioCacheService.startDownload(cacheItem.getUri(), false,
									playWhenCached);
						} else {
							Intent intent = new Intent(
									"fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI",
									cacheItem.getUri());
							intent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
									playWhenCached);
							startService(intent);
						}
					}
				}
				result = true;
				break;

			// Takes the same download path as group 11, with autoplay set to false.
			case 12:
				// Download only.
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(position);

					if (downloadItem != null && downloadItem.isCacheable()
							&& !downloadItem.getTrackType().isLiveStream()) {
						boolean playWhenCached = false;

						if (audioCacheService != null) {
							audioCacheService.startDownload(downloadItem.getUri(), false,
									playWhenCached);
						} else {
							Intent intent = new Intent(
									"fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI",
									downloadItem.getUri());
							intent.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
									playWhenCached);
							startService(intent);
						}
					}
				}
				result = true;
				break;

			// Cancelling needs the bound cache service; this group has no intent path.
			case 13:

				if (playlist != null && audioCacheService != null) {
					AudioItem cacheItem = playlist.getItem(position);

					if (cacheItem != null) {
						audioCacheService
								.cancelDownload(cacheItem.getUri());
					}
				}
				result = true;
				break;

			// Pauses only when the service plays this list and the selected row is its current
			// track.
			case 16:
				// Pause the selected track if it is the current one.
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean selectionPlaying = samePlaylist
							&& playlist.isCurrentIndex(position);

					if (selectionPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;

			// Stops under the same condition as group 16.
			case 17:
				// Stop the selected track if it is the current one.
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean selectionPlaying = samePlaylist
							&& playlist.isCurrentIndex(position);

					if (selectionPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}

				result = true;
				break;

			// When the selected track is the playing one, the service seeks to 0 and the cache
			// size for its URI is set to 0. Otherwise only the cache size is set, which needs the
			// cache service. The rows are redrawn only if one of these ran.
			case 18:
				boolean updated = false;

				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean selectionPlaying = samePlaylist
							&& playlist.isCurrentIndex(position);

					if (selectionPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getTrackUri(position),
									0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getTrackUri(position),
								0);
						updated = true;
					}
				}

				if (updated) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				result = true;
				break;

			// Deletes the cached copy through the bound cache service or, without one, by a DELETE
			// intent.
			case 19:
				// Delete the cached copy.
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(position);

					if (cacheItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(cacheItem.getUri());
						} else {
							Intent intent = new Intent(
									"fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI",
									cacheItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and background, restores
	 * saved state, and then gets a playlist. If the manager is idle, an expandable playlist is
	 * loaded from its file, and a fixed one is built from the resource arrays and shown at once.
	 * If the manager is busy, its later broadcast delivers the list, and only the spinner is
	 * started here.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.audio_list);

		ViewStub infoViewStub = (ViewStub) findViewById(R.id.music_controls);

		if (infoViewStub != null) {
			infoViewStub.setLayoutResource(R.layout.music_controls);
			infoViewStub.setInflatedId(View.NO_ID);

			View infoView = infoViewStub.inflate();

			if (infoView == null) {
				// ViewStub could not be inflated.
				infoViewStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) infoView
						.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// An IllegalArgumentException from parseColor leaves the color set by the
						// layout.
						titleText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color.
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

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);

		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);

		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));

			ActionBarHelper.applyTheme(actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio51550_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// The value is an ARGB color: alpha 0x7F, about half opacity, over gray 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;

		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");

			trackInfoItem = state.getParcelable("GettingTrackInfo");
			// True if an item was in the middle of a fetch or the info dialog was open.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");

			scrollY = state.getInt("TrackInfoScrollY", 0);
			statusText = state.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}

		// Auto-play through updateList stays off on create.
		pendingSync = false;

		if (!Audio51550_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio51550_track_types,
					R.array.Audio51550_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// One day is 24 * 60 * 60 * 1000 = 86,400,000 ms. While track info is shown or
				// being restored, 0 is passed instead.
				long cacheTime = showingTrackInfo || restoringTrackInfo ? 0
						: 24 * 60 * 60 * 1000;

				loadPlaylist(cacheTime);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio51550/playlist_412816_266178_51550").addTracks(this, R.array.Audio51550_track_files,
								R.array.Audio51550_track_titles,
								R.array.Audio51550_track_descriptions, R.array.Audio51550_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				updateList(listView);
			}
		} else {

			// On recreation the restored flags are kept; only a fresh start recomputes them.
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio51550_track_types,
						R.array.Audio51550_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio51550_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.onCreate(this);
		ActivityHelper.onCreate(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		if (disp != null) {
			rotationIndex = disp.getRotation();
		}
	}

	/**
	 * Adds track info (group 6) for an existing item, then ringtone (1, only on a phone),
	 * notification (2), alarm (3) and share (4), each gated by its flag. Item ids are the raw list
	 * position; listOffset is added only when an item is picked. An invalid position gets no
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				String itemLabel = item.getTitle();
				menu.setHeaderTitle(itemLabel);

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isCellular()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track-info view, and 3 the indeterminate progress shown
	 * while info loads; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case 2:
			// Track info dialog.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
			// children.
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener2(this)).create();
			break;

		case 3:
			// Shown while the track info is being read.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Builds the share provider with an intent made now, so its text reflects the track at the
	 * time the menu is created. The refresh item is kept only when needRefreshAction is set, and a
	 * pending showProgress is applied as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the list menu, so its items follow.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info loader, drops the service and item references, and clears both background
	 * drawables of the image view.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are ignored; any other tap plays the track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;

		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Repeat items count as handled only when a playlist exists. Shuffle items leave the flag
	 * false, so ActionBarHelper and the superclass still see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wasMenuItemHandled = false;
		int id = item.getItemId();

		switch (id) {

		case R.id.stop:

			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			wasMenuItemHandled = true;
			break;

		// The scroll position is saved first, so the rebuilt list can return to it in updateList.
		case R.id.refresh:
			saveListPosition();

			expandPlaylist();

			wasMenuItemHandled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());

			wasMenuItemHandled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE,
					null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:

			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				wasMenuItemHandled = true;
			}
			break;

		case R.id.repeat_mode_single:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				wasMenuItemHandled = true;
			}
			break;

		case R.id.repeat_mode_all:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				wasMenuItemHandled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			wasMenuItemHandled = true;
			break;

		default:
			break;
		}

		return wasMenuItemHandled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position on every pause, so updateList can restore it on the next build.
	 */
	@Override
	protected void onPause() {
		AdHelper.beforePause();
		AdHelper.onPause(this);

		super.onPause();

		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each of the artist, album, year, shoutcast and description sections shows its
	 * heading, separator and text when the field has text, and hides all three otherwise; a
	 * missing title shows the no-title string. For dialog 3, this starts the loader that fills
	 * those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {

			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {

					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistSeparator != null) {
						artistSeparator.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {

					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistSeparator != null) {
						artistSeparator.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumSeparator = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumSeparator != null) {
						albumSeparator.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {

					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumSeparator != null) {
						albumSeparator.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearSeparator = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {

					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearSeparator != null) {
						yearSeparator.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {

					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearSeparator != null) {
						yearSeparator.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null)
						&& trackInfoShoutcast.length() > 0) {

					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastSeparator != null) {
						shoutcastSeparator.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {

					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastSeparator != null) {
						shoutcastSeparator.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionSeparator != null) {
						descriptionSeparator.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so it runs on the UI thread after the description text has
							// been set.
							scrollView
									.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {

					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionSeparator != null) {
						descriptionSeparator.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem infoItem = trackInfoItem;

			// Live streams use DescriptorInfoTask on the URI, asset items read an asset file
			// descriptor with MetadataLoader, and other items use UriInfoTask. Each task is kept
			// in trackInfoTask so onDestroy can cancel it.
			if (infoItem != null) {

				if (infoItem.getTrackType().isLiveStream()) {
					trackInfoItem = infoItem;

					StreamLoadCallback callback = new StreamLoadCallback(this, infoItem);
					DescriptorInfoTask shoutcastTask = new DescriptorInfoTask(callback);
					trackInfoTask = shoutcastTask;
					shoutcastTask.execute(infoItem.getUri());
				} else {
					trackInfoItem = infoItem;

					PlayerTrackInfoListener listener = new PlayerTrackInfoListener(
							this, infoItem);

					if (infoItem.isAsset()) {
						MetadataLoader loader = new MetadataLoader(listener);
						trackInfoTask = loader;

						try {
							String path = infoItem.getUri();
							// Asset paths are prefixed with the playlist id as a folder: a URI of
							// a.mp3 becomes the id, a slash, then a.mp3.
							String folder = playlist != null ? playlist.getId() : "Audio51550/playlist_412816_266178_51550";

							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							loader.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// A missing asset clears the loading state and posts
							// ShowItemDialogTask for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowItemDialogTask(this,
										infoItem));
							}
						}
					} else {
						UriInfoTask task = new UriInfoTask(listener);
						trackInfoTask = task;
						task.execute(infoItem.getUri());
					}
				}
			} else {

				// With no item to load, the error toast runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast2(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes each time the menu is shown. An
	 * unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);

		if (shuffleMode != null) {
			SubMenu shuffleMenu = shuffleMode.getSubMenu();
			int shuffleModeId;

			if (shuffleMenu != null) {
				PlaylistMode pMode = getPlaylistMode();

				if (pMode == PlaylistMode.SEQUENTIAL) {
					shuffleModeId = R.id.shuffle_mode_off;
				} else {
					shuffleModeId = R.id.shuffle_mode_on;
				}

				MenuItem selectedShuffleMode = shuffleMenu
						.findItem(shuffleModeId);

				if (selectedShuffleMode != null) {
					selectedShuffleMode.setChecked(true);
				}
			}
		}

		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

		if (repeatMode != null) {
			SubMenu repeatMenu = repeatMode.getSubMenu();
			int repeatModeId;

			if (repeatMenu != null) {
				RepeatMode rMode = getRepeatMode();

				switch (rMode) {

				case OFF:
					repeatModeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;

				default:
					repeatModeId = R.id.repeat_mode_off;
					break;
				}

				MenuItem selectedRepeatMode = repeatMenu.findItem(repeatModeId);

				if (selectedRepeatMode != null) {
					selectedRepeatMode.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists reload here, and the stored manager status picks the action.
	 * EXPANDED expands again, SAVED loads the file with a one-day maximum age, and any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.onRestart();

			PlaylistStatus cachedPlaylistStatus = Audio51550_PlaylistManager.readStatus(this);

			if (cachedPlaylistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (cachedPlaylistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Only the list view state is read here; the other saved values are read in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		listState = state.getParcelable("listState");
	}

	/**
	 * Applies the list view's scroll state once, after onRestoreInstanceState has read it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);

			listState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match those read in onCreate. TrackInfoScrollY is written only while the info
	 * dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", scrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);

		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless a bind is already done or pending. It
	 * then registers the three receivers, once each, and refreshes the seek bar. Broadcasts reach
	 * this screen only between here and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.refreshTheme(actionBar, themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
			audioFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
			audioFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
			audioFilter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio51550$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio51550$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio51550$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is saving or expanding. It then cancels the
	 * cache sync task, unbinds, unregisters every receiver, and nulls the cached views so the next
	 * start finds them again. hideProgress also clears any pending spinner request.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio51550_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdHelper.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Picks the share text in order of preference. A prepared service gives its now-playing text,
	 * skipping the no-track string, plus the current item's URI when includesUri is set. Otherwise
	 * the list's current item goes through describeTrack, and with neither, the app name is used.
	 * Example: title Song with an included URI gives the listening_to text for Song, a space, then
	 * the URI.
	 */
	private Intent buildShareIntent() {
		String shareMessage = "";

		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.includesUri()) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMessage = describeTrack(playlist.getCurrentItem());
		}

		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh item or, before that item exists, records the request in
	 * progressPending.
	 */
	private void showProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears the spinner and any pending request.
	 */
	final void hideProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Finds the seek bar again and enables it only when the service plays this list. With a
	 * prepared track, the maximum becomes the duration, the progress and labels follow the
	 * position and duration (-1 shows 0:00), and seekTicker is posted one second later if playing.
	 * The title is taken from the service if trackTitleView was dropped. A new change listener is
	 * attached on each call, and the play and pause buttons follow the service state.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {

			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();

					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekTicker, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));

				updatePlayPause(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Puts the playlist in the manager's static slot before starting the SAVE action, under the
	 * same file name loadPlaylist uses.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"fr.wellanor.RamadanAnasheed.Audio51550.PlaylistManager.action.SAVE",
				null, this, Audio51550_PlaylistManager.class);
		intent.putExtra(
				"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME",
				"Audio51550_playlist.json");

		Audio51550_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Static wrappers such as this one give the receiver classes access to the activity's private
	 * methods.
	 */
	static void showPlaylist(Audio51550 activity, ListView list) {
		activity.updateList(list);
	}

	/**
	 * True when the cache service is bound, uri is not empty, and a file exists at the cache path
	 * for uri.
	 */
	static boolean isCached(Audio51550 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the freshly loaded playlist to the service, keeping its current track.
	static void syncServicePlaylist(Audio51550 activity, Playlist newList) {
		// Nothing happens without a service or a new list. A service with no list simply receives
		// the new one.
		if (activity.audioService != null && newList != null) {
			Playlist transport = activity.audioService.getPlaylist();

			if (transport != null) {
				Playlist.beginCompare();
				// When the service holds the screen's own list object, only the player state is
				// copied; otherwise the current track is carried over as well.
				if (!transport.isSameInstance(activity.playlist)) {

					// A service playing some other playlist is left untouched.
					if (!transport.isSamePlaylist(newList)) {
						return;
					}
					int currentTrackIndex = transport.getCurrentIndex();

					// The service's index is kept if it still points at its current item.
					// Otherwise that item is looked up in the new list, first as an item and then
					// by URI, giving -1 if it is absent.
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(transport.getItem(currentTrackIndex),
									activity.audioService.getCurrentItem())) {
						AudioItem targetTrack = activity.audioService.getCurrentItem();

						if (targetTrack != null) {
							currentTrackIndex = newList.indexOf(targetTrack);

							if (currentTrackIndex == -1) {
								currentTrackIndex = newList.indexOfUri(targetTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					// An index of -1 or one out of range leaves the new list's current index as it
					// was.
					if (newList.isValidIndex(currentTrackIndex)) {
						newList.setCurrentIndex(currentTrackIndex);
					}
				}
				// The service's state is copied onto the new list before the list is handed over.
				newList.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newList);
			activity.audioService.refreshPlaylist();
		}
	}

	static void setPlaying(Audio51550 activity, boolean playing) {
		activity.updatePlayPause(playing);
	}

	/**
	 * This helper and the clear helpers below return the value they store: null, 0 or false.
	 */
	static AudioItem clearTrackInfoItem(Audio51550 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Audio51550 activity) {
		activity.scrollY = 0;
		return 0;
	}

	static InfoLoadTask clearTrackInfoTask(Audio51550 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void showCurrentTime(Audio51550 activity, String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * Acts only when both the ticker and the time view exist, and forces the time label visible
	 * after stopping.
	 */
	static void stopBlinking(Audio51550 activity) {
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up if needed and zeroes it. The time label is set to 0:00 even when no
	 * seek bar exists.
	 */
	static void resetSeekBar(Audio51550 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}

		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void blinkCurrentTime(Audio51550 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	/**
	 * Refreshes both icons from the stored modes.
	 */
	static void updateModeIndicators(Audio51550 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Goes through playTrack, so the list adapter must already be set.
	 */
	static void playFirstTrack(Audio51550 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingSync(Audio51550 activity) {
		activity.pendingSync = false;
		return false;
	}

	static AudioCacheStore clearCacheStore(Audio51550 activity) {
		activity.cacheStore = null;
		return null;
	}

	// The tag this activity gives the service as its client.
	static String getClientName() {
		return "Audio51550";
	}

	// A trace of the playback display; it changes nothing.
	static void traceState() {
	}
}

/*
 * Runs the player screen for one fixed audio playlist: a list of tracks with play, pause,
 * previous, next, shuffle and repeat controls, a seek bar, a time display and long-press actions
 * for each track. In onStart it binds to AudioService and registers receivers for service,
 * ringtone and playlist manager broadcasts, and onStop undoes all of it. The playlist is either
 * built straight from resource arrays or loaded or expanded by Audio51540_PlaylistManager, which
 * reports back through broadcasts. Shuffle and repeat modes live in shared preferences and are
 * pushed into both the activity's list and the service's. Track info is gathered by background
 * tasks behind two managed dialogs whose state survives rotation.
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
 * As its own OnClickListener, the activity routes every control click through onClick by view id;
 * onCreate attaches it to the play, pause, previous, next, shuffle and repeat views.
 */
public class Audio51540 extends SherlockListActivity implements View.OnClickListener {
    // Display rotation recorded in onCreate().
    private int displayRotation = -1;

    private static boolean enabledFlag = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar home button should act as
     * up.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Ids of the managed dialogs, matched in onCreateDialog and onPrepareDialog. The context menu
     * shows METADATA_LOADING_DIALOG first, and preparing that dialog starts the info task.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int METADATA_LOADING_DIALOG = 3;

    /**
     * Context menu group ids. onCreateContextMenu puts the action in the group id and the list
     * position in the item id, and onContextItemSelected switches on the group, so each value must
     * differ from every other one, including the download ids below.
     */
    private static final int RINGTONE_IDX = 1;
    private static final int NOTIFICATION_IDX = 2;
    private static final int ALARM_IDX = 3;
    private static final int SHARE_MEDIA_IDX = 4;
    private static final int TRACK_INFO_IDX = 6;
    
    /**
     * Group ids for download, cache and resume actions, handled by onContextItemSelected in the
     * same switch as the sharing and sound ids.
     */
    private static final int DOWNLOAD_ASYNC_PREPARE_IDX = 11;
    private static final int DOWNLOAD_SYNC_PREPARE_IDX = 12;
    private static final int DELETE_PENDING_IDX = 13;
	private static final int RESUME_CURRENT_TRACK_IDX = 14;
	private static final int REPLAY_CURRENT_TRACK_IDX = 15;
	private static final int RESUME_DOWNLOAD_IDX = 16;
	private static final int PAUSE_DOWNLOAD_IDX = 17;
	private static final int DELETE_DOWNLOAD_IDX = 18;
	private static final int DELETE_CACHED_TRACK_IDX = 19;

    // Instance variables.
    Playlist playlist;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. The service
     * receiver compares it with the no_track string, and it is saved under StatusText so a
     * recreated activity shows it again.
     */
    String statusText;
    /**
     * Looked up lazily by setTrackTitle and reset to null by playTrack and onStop; updateSeekBar
     * fills the title from the service only while this is null.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Found lazily by setCurrentTime; until then showCurrentTime does nothing.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in onStop and found again by updateSeekBar or resetProgress; the receiver skips
     * position updates while it is null.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so quick repeated toggles replace the shown text instead
     * of creating a new toast each time.
     */
    private Toast toast = null;

    // Information used by track info dialog.
    int trackInfoScrollY;
    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Track info texts, carried across recreation in the saved bundle. In onPrepareDialog a null
     * or empty value hides that row together with its heading and line views.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track waiting for info. The context menu sets it before showing the loading dialog,
     * onPrepareDialog starts a task for it, and it is saved under GettingTrackInfo so a rotation
     * can restart the lookup.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task, kept so onDestroy can cancel it; cleared when opening an asset fails.
     */
    InfoLoadTask trackInfoLoader;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * Null until the service connection supplies it, and null again after onDestroy; callers check
     * it before use, directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    AudioCacheStore cacheStore;
    /**
     * Set whenever bindService is called, so onStart and playTrack do not bind twice; onStop
     * unbinds when this flag or serviceBound is set and then clears both.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    boolean blinkVisible = false;
    boolean cacheServiceBound;
    /**
     * Whether the track info dialog is showing. It gates the filling of that dialog in
     * onPrepareDialog and is saved across rotation, and while it is set onCreate loads the
     * playlist with an age of 0.
     */
    boolean showingTrackInfo;

    // Option menu state.
    private boolean refreshInProgress;
    /**
     * The refresh action item, held only when needRefreshAction is set; showRefreshProgress swaps
     * its view for a spinner and hideRefreshProgress restores it.
     */
    private MenuItem refreshMenuItem;

    // Context menu state.
    private boolean ringtoneEnabled = true;
    /**
     * Switches for the context menu features; each is checked both when the menu is built and when
     * the chosen item is handled.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    // Sharing features.
    private boolean shareEnabled = true;
    /**
     * shareActionEnabled decides in onCreateOptionsMenu whether the action bar share item stays;
     * shareEnabled guards sharing one track from the context menu.
     */
    private boolean shareActionEnabled = true;

    // Whether the refresh action is shown in the options menu.
    private boolean needRefreshAction;

    // Playlist management.
    private Audio51540$PlaylistManagerReceiver playlistReceiver;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. When true the list goes
     * through the playlist manager, onRestart reloads it and onStop saves it; when false onCreate
     * builds the list from resources.
     */
    private boolean playlistExpandable;

    // List scrolling
    private int listOffset;

    // Sync management.
    boolean pendingSync;

    // Theme management.
    int themeId = -1;

    // Connections to the audio and cache services.
    private ServiceConnection audioConnection = new AudioServiceConnection(
            this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(
            this);

    // Receiver of audio service broadcasts.
    private Audio51540$AudioServiceReceiver audioServiceReceiver;

    // Receiver of set-ringtone event.
    private Audio51540$SetRingtoneReceiver ringtoneReceiver;

    // Save position of list across activity redraw.
    private Parcelable listState;

    // Helper to set progress indicator according to service state.
    ProgressIndicator progressIndicator = new ProgressIndicator(
            new VisibilityBlinkRunnable(this));

    // Handler for posting track info results to the UI thread.
    private final Handler handler = new Handler();

    // Code run in timed loop to update SeekBar from media player.
    Runnable seekUpdater = new ProgressUpdater(this);

    /**
     * Builds share text for a track: its title, then album, artist and year in brackets, joined by
     * commas with absent parts left out, then its URI when includesUri is set. Example: title T,
     * album A, no artist and year Y give "T (A, Y)". The text is always wrapped in the
     * listening_to string, even for a null item.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            // With no title the URI stands alone and album, artist and year are skipped; if the
            // URI is empty too, the inner text is empty.
            if (description == null || description.length() == 0) {
                description = item.getUri();
                if (description == null || description.length() == 0) {
                    description = "";
                }
                else {
                    description = item.getUri();
                }
            }
            else {
                String albumName = item.getAlbum();
                String artistName = item.getArtist();
                String year = item.getYear();
                boolean haveAlbumName = albumName != null
                        && albumName.length() > 0;
                boolean haveArtistName = artistName != null
                        && artistName.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The brackets are added only when at least one detail exists, and commas go only
                // between details that are present.
                if (haveAlbumName || haveArtistName || haveYear) {
                    description += " (";
                    if (haveAlbumName) {
                        description = description + albumName;
                        if (haveArtistName) {
                            description += ", " + artistName;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    }
                    else {
                        if (haveArtistName) {
                            description += artistName;
                            if (haveYear) {
                                description += ", " + year;
                            }
                        }
                        else {
                            if (haveYear) {
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }
                // A space separates the URI from the text before it, unless that text is empty.
                if (item.includesUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in this order: external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream, and a phone exists when a ringtone is asked for. Each
     * failure shows a long toast. On success the work goes to SetRingtoneService, whose outcome is
     * broadcast to ringtoneReceiver.
     */
    private void setTrackAsSound(int trackIdx, int type) {

        // Try setting ringtone through android Ringtone Manager.
        String state = Environment.getExternalStorageState();
        // Storage is checked first. The error toast names the sound type through getSoundTypeName,
        // which throws for any type other than ringtone, notification or alarm.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
        else {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range index leaves the item null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(trackIdx)) {
                    audioItem = playlist.getItem(trackIdx);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only ringtones need a phone; notification and alarm sounds can be set on
                        // a device without one.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Start service to copy file and set ringtone.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            // The service receives the item itself, the playlist id as the track's
                            // folder and the RingtoneManager type.
                            intent.putExtra(
                                    "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            intent.putExtra(
                                    "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the playlist manager service to read Audio51540_playlist.json, passing maxAgeMillis as
     * its allowed age. The answer comes later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to playlistReceiver. onCreate passes one day, or 0 while restoring track info;
     * onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.LOAD", null, this,
                Audio51540_PlaylistManager.class);
        intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51540_playlist.json");
        intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist. The first call installs a PlaylistAdapter and later calls give
     * the existing adapter the new list, so the ListView keeps one adapter. It then scrolls back
     * to the row saved by saveListPosition and, if a sync is pending, may start playback.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, //
                        playlist, R.layout.audio_list_row_audio51540));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the saved scroll position.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Starts track 0 when the service is idle, or when it is paused on a different list.
            // Example: if the service is paused on this same list, playback is left alone; if it
            // is paused on another list, track 0 of this list starts.
            if (pendingSync && playlist != null && audioService != null) {
                boolean playingFromSavedList = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isPaused() && !playingFromSavedList)) {
                    playTrack(0);
                }
                // Cleared only when this branch runs; if the playlist or the service is missing,
                // the sync stays pending for the next call.
                pendingSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off image.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) this
                .findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
            case SHUFFLE:
                shuffleIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
                shuffleIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            default:
                shuffleIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's list and to the list the service holds, shuffling
     * each list object at most once. It then updates the indicator, stores the mode and shows
     * toastText if that text is not empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // When isSameInstance reports that the service list is the
                // activity list, the list was already shuffled above, so it is not shuffled a
                // second time.
                boolean shufflePlayList = true;
                if (playlist != null)
                {
                    shufflePlayList =
                            !p.isSameInstance(playlist);
                }
                if (shufflePlayList) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // Stored in the same preferences that getPlaylistMode reads, so the mode survives
        // restarts; commit writes synchronously.
        SharedPreferences settings = getSharedPreferences(
                "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only the indicator clicks show a toast.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Maps each repeat mode to its indicator image; an unknown mode shows the off image.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) this
                .findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The service gets the mode through its own setter, while the activity's list is set directly;
     * unlike setPlaylistMode, this method does not touch the service's list object. The mode is
     * stored for getRepeatMode and an optional toast follows.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
                "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast: the first call creates it with empty text, and later calls only replace
     * the text and show it again. Empty or null text shows nothing.
     */
    private void showToast(String text) {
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
     * Shows exactly one of play and pause. Pause shows only when the player is playing and the
     * service holds this list; for example, if the service is playing another list, play stays
     * visible. Each button is looked up once and then kept.
     */
    void updatePlayPauseButtons(boolean isPlayerPlaying) {
        boolean playingPlaylist = isPlayerPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the given track has been downloaded into the cache.
     */
    boolean isCached(String uri) {
        // False when there is no cache service or the URI is empty; otherwise true only if a file
        // exists at the path the cache service maps the URI to.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

	/**
	 * Starts the track at index through the service. It marks the track current in the activity's
	 * list, gives the service that list, turns off auto-resume and sends the play action with
	 * TRACK_INDEX. Nothing is sent while the service is not connected.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the adapter at the same index, which equals the playlist index
		// because listOffset stays 0 in this class.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
						index);
				startService(intent);
				// Forces setTrackTitle to look the title view up again, and lets updateSeekBar
				// refill the title from the service.
				trackTitleView = null;
				// Without a connection the same intent is used to bind; with one, the seek bar is
				// refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection,
							BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

    /**
     * Aligns a freshly loaded playlist with the playlist the audio service is
     * playing and hands it to the service.
     */
    void syncServicePlaylist(Playlist loaded) {
        // Hands a newly loaded list to the service while keeping the service's place in it. If the
        // service holds the activity's current list object, only the player state is copied. If it
        // holds a different list that is not the same playlist as loaded, the method returns and
        // hands nothing over. Otherwise the track the service is playing is found in loaded and
        // made current. With no service list, loaded is handed over as it is.
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginCompare();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // If the player uses a different playlist, leave it alone.
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service's index is used only if the item there is the one being played.
                    // Example: the service list says index 2, but the playing item sits at 5 in
                    // loaded after a reorder, so the item is searched for and index 5 becomes
                    // current in loaded.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // Look up the item being played in the loaded playlist.
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            // Searches by item first and then by URI; if neither finds it, the
                            // index stays -1 and loaded keeps its own current index.
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                loaded.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refreshPlaylist();
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Names a RingtoneManager type for messages; any other type throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw (new IllegalArgumentException("Invalid type: " + type));
        }
        return typeName;
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is set before the view lookup, so the saved state and the receiver's checks see
     * the title even when the view does not exist.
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
     * Rebuilds the playlist from resource arrays through the playlist manager. A new list with the
     * fixed id, the current modes and the owner becomes the manager's current playlist. The EXPAND
     * intent then passes the resource ids of the files, titles, descriptions and track types and
     * asks for the result to be saved to the same JSON file that loadPlaylist reads. The spinner
     * shows until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio51540_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist pl = builder
                .setId(
                        "Audio51540/playlist_412816_266178_51540")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (pl != null) {
            // Hand the playlist over to the playlist manager.
            Audio51540_PlaylistManager.setCurrentPlaylist(pl);

            // The manager reads the list back through its static current playlist; the intent
            // carries only resource ids and options.
            intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio51540_track_files);
            intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio51540_track_titles);
            intent.putExtra(
                    "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio51540_track_descriptions);
            intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio51540_track_types);
            intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51540_playlist.json");
            intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If no list could be built, a toast appears and the list is redrawn from the playlist
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The stored preference wins: getString returns OFF when the key is absent, and Enum valueOf
     * throws for an unknown name instead of returning null. So the fallback through the playlist,
     * the service and OFF runs only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        // Determine playlist modes.
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                }
                else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Follows the same rules as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlaylistMode.valueOf(settings.getString(
                    "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                }
                else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Save ListView scroll in preferences for when activity restarts.
     */
    private void saveListPosition() {
        // Records the first visible row and its top offset in pixels. Example: row 7 scrolled 20
        // px past the top gives index 7 and top -20, which updateList passes to
        // setSelectionFromTop. The player state and current index are stored alongside.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no first child, so top is 0.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * True whenever the service holds the same playlist as the activity, whatever the player
     * state, not only while audio plays.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the blinking of the current time and leaves it visible.
     */
    void showCurrentTime() {
        // Does nothing until setCurrentTime has looked up currentTimeView.
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * A missing TelephonyManager counts as telephony, which keeps the ringtone option;
	 * PHONE_TYPE_NONE means the device has no phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm == null) {
			return true;
		}
		return(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
    /**
     * Builds plain-text ACTION_SEND content. With a prepared player it uses the service's
     * now-playing text, unless that is empty or no_track, plus the item URI when includesUri is
     * set. Otherwise it describes the current item of the activity's list. If nothing results, it
     * names the app. Example: a prepared player whose text is no_track and whose item includes its
     * URI shares only the URI.
     */
    private Intent buildShareIntent() {
        Intent sendIntent = null;
        String nowPlaying = "";
        if (audioService != null && audioService.isPrepared()) {
            String streamTitle = audioService.getNowPlayingText();
            if (streamTitle != null && streamTitle.length() > 0
                    && !streamTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, streamTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.includesUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + item.getUri();
                }
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlaying = describeItem(item);
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }
        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. If the menu is not built yet,
     * refreshInProgress records the request and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        // Defer showing progress indicator until options menu loaded and we
        // have a handle to menu item.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Resets the seek bar and the current time display.
     */
    void resetProgress() {
        // Unlike updateSeekBar, this keeps a seek bar already found and looks it up only when it
        // is missing.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clearing the flag as well stops a progress request that was waiting for the menu from
     * showing later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes the seek bar from the service each time. The bar is enabled only while the service
     * holds this list; its max is set to the duration and its progress to the position. A position
     * of -1 shows 0:00, and a duration of -1 shows a 0:00 total. While playing, seekUpdater is
     * posted to run one second later. Each call sets a new SeekBarListener in place of the earlier
     * one.
     */
    final void updateSeekBar() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int maxValue = audioService.getDuration();
                    seekBar.setMax(maxValue);
                    // Set title of track.
                    if (trackTitleView == null) {
                        // The title is refilled from the service only after the view reference was
                        // cleared, as playTrack and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int value = audioService.getPosition();
                    if (value != -1) {
                        seekBar.setProgress(value);
                        setCurrentTime(TimeFormatter
                                .format(value));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // The duration is read again for the total time label.
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter
                                .format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    // Install progress update task.
                    if (audioService.isPlaying()) {
                        // Update after one second.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else {
                    // A player that is not prepared shows zero progress, but the bar stays
                    // enabled.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                // Disabled when no service is connected or the service holds another list, so the
                // user cannot seek a track this screen is not playing.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent names only the file, so the list to save is handed over as the manager's
     * current playlist before the service starts.
     */
    final void savePlaylist() {
        // Hand the playlist to the playlist manager to save it.
        Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.SAVE", null, this,
                Audio51540_PlaylistManager.class);
        intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME",
                "Audio51540_playlist.json");
        Audio51540_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts blinking the current time display.
     */
    void blinkCurrentTime() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * Shows the stored shuffle and repeat modes.
     */
    void updateModeIndicators() {
        // Reads the stored modes rather than the list's, so the indicators match what the menus
        // and toggles read.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Brings the play and pause buttons in line with the service.
     */
    void syncDisplay() {
        // Pause shows only while the service is playing and holds this activity's list.
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * The client name the connections hand to the audio service.
     */
    String getClientName() {
        // getLocalClassName gives the class name relative to the application package.
        return getLocalClassName();
    }

    void clearPendingSync() {
        pendingSync = false;
    }

    void playFirstTrack() {
        playTrack(0);
    }

    void clearCacheStore() {
        cacheStore = null;
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    // The three track info steps: drop the pending item, scroll a new dialog to the top, and drop
    // the finished or cancelled info task.
    void clearTrackInfoItem() {
        trackInfoItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearTrackInfoTask() {
        trackInfoLoader = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which by default finishes the activity.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles control clicks by view id. Play hands the activity's list to the service and plays
     * its current index, while pause and stop send the service's own actions. Previous and next go
     * to the service when it holds this list; otherwise they only move this list's current track
     * and redraw the rows. The shuffle box toggles shuffle and the repeat box cycles the repeat
     * modes. Play, pause and stop do nothing while the service is not connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            }
            else {
                if (id == R.id.pause) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                else {
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    else {
                        if (id == R.id.prev) {
                            // When the service is playing another list, playback is not touched;
                            // only this list's current index changes.
                            if (isPlayingPlaylist()) {
                                Intent intent = new Intent(
                                        audioService.getPreviousAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                            else {
                                if (playlist != null) {
                                    playlist.moveToPrevious();
                                    // Update all displayed items to reflect
                                    // possible change of selection order.
                                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    Toast.makeText(this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else {
                            if (id == R.id.next) {
                                if (isPlayingPlaylist()) {
                                    Intent intent = new Intent(
                                            audioService.getNextAction(), null, this,
                                            audioService.getClass());
                                    startService(intent);
                                }
                                else {
                                    if (playlist != null) {
                                        playlist.moveToNext(AdvanceMode.MANUAL);
                                        // Update all displayed items to reflect
                                        // possible change of selection order.
                                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this,
                                                R.string.error_no_playlist,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            else {
                                if (id == R.id.indicator_shuffle_box) {
                                    PlaylistMode mode = getPlaylistMode();
                                    // Any mode other than SEQUENTIAL counts as on, so this press
                                    // turns shuffle off.
                                    if (mode == PlaylistMode.SEQUENTIAL) {
                                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                                "Shuffle is on.");
                                    }
                                    else {
                                        setPlaylistMode(
                                                PlaylistMode.SEQUENTIAL,
                                                "Shuffle is off.");
                                    }
                                }
                                else {
                                    if (id == R.id.indicator_repeat_box) {
                                        RepeatMode mode = getRepeatMode();
                                        // Cycles from OFF to ONE_TRACK, then to ALL_TRACKS, then
                                        // back to OFF.
                                        switch (mode) {
                                        case ALL_TRACKS:
                                            setRepeatMode(RepeatMode.OFF,
                                                    getString(R.string.repeat_is_off));
                                            break;
                                        case ONE_TRACK:
                                            setRepeatMode(
                                                    RepeatMode.ALL_TRACKS,
                                                    getString(R.string.repeating_all_songs));
                                            break;
                                        case OFF:
                                            setRepeatMode(
                                                    RepeatMode.ONE_TRACK,
                                                    getString(R.string.repeating_current_song));
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen context action. The item id holds the list position and the group id holds
     * the action, as set in onCreateContextMenu. Known groups report handled even when a feature
     * switch or a missing playlist makes them do nothing; unknown groups and id -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        boolean handled;
        if (index != -1) {
            // listOffset turns the list position into a playlist index; it is 0 here, so the two
            // are equal.
            index += listOffset;
            switch (item.getGroupId()) {
            // Set index track as ringtone.
            case RINGTONE_IDX:
                if (ringtoneEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            // Set index track as notification sound.
            case NOTIFICATION_IDX:
                if (notificationEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            // Set index track as alarm sound.
            case ALARM_IDX:
                if (alarmEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Share track with another application.
            case SHARE_MEDIA_IDX:
                // Shares the long-pressed track, not the playing one; its text comes from
                // describeItem.
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = describeItem(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Show track info.
            case TRACK_INFO_IDX:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // Save state in case of screen rotation.
                        trackInfoItem = audioItem;
                        // The item is stored before showDialog because preparing the loading
                        // dialog reads it to start the info task, and onSaveInstanceState keeps it
                        // across rotation.
                        showDialog(METADATA_LOADING_DIALOG);
                    }
                }
                break;

            // Start download ahead of prepare.
            case DOWNLOAD_ASYNC_PREPARE_IDX:
                // Only cacheable tracks that are not live streams are downloaded. A connected
                // cache service is called directly; otherwise the same request goes out as a
                // DOWNLOAD intent with AUTOPLAY true.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(),
                                        false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "fr.wellanor.RamadanAnasheed.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            // Start download without prepare.
            case DOWNLOAD_SYNC_PREPARE_IDX:
                // Same as the case above, with false in place of true in both the bound call and
                // the AUTOPLAY extra.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService
                                        .startDownload(audioItem.getUri(), false,
                                                false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "fr.wellanor.RamadanAnasheed.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "fr.wellanor.RamadanAnasheed.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            // Cancel a pending download of the track.
            case DELETE_PENDING_IDX:
                // Cancelling needs the connected cache service; this case sends no intent.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Resume playback of the current track
            case RESUME_CURRENT_TRACK_IDX:
                // Resume and replay both call playTrack with the same index; any difference
                // between them is left to the service.
                playTrack(index);
                break;

            // Restart playback of the current track
            case REPLAY_CURRENT_TRACK_IDX:
                playTrack(index);
                break;

            case RESUME_DOWNLOAD_IDX:
                // Acts only when the track is current in the list the service holds. It then
                // refreshes the service's list, turns off auto-resume and sends the pause action.
                if (audioService != null && playlist != null) {
                    boolean restartPlayback = playlist
                            .isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (restartPlayback) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case PAUSE_DOWNLOAD_IDX:
                // Uses the same condition as the case above, but sends the stop action.
                if (audioService != null && playlist != null) {
                    boolean interruptPlayback = playlist
                            .isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (interruptPlayback) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        // Stop playback.
                        Intent intent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Delete track download.
            case DELETE_DOWNLOAD_IDX:
                if (audioService != null && playlist != null) {
                    // For the current track of the service's list, it seeks to the start and sets
                    // the cached size to 0 when the cache service is connected. For any other
                    // track only the size is reset, and only with the cache service. The rows are
                    // redrawn when anything changed.
                    boolean interruptPlayback = playlist
                            .isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    boolean listChange = false;
                    if (interruptPlayback) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setSize(playlist.getTrackUri(index),
                                    0);
                        }
                        listChange = true;
                    }
                    else {
                        if (cacheService != null) {
                            cacheService.setSize(playlist.getTrackUri(index),
                                    0);
                            listChange = true;
                        }
                    }
                    if (listChange) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Delete cached track.
            case DELETE_CACHED_TRACK_IDX:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // A connected cache service deletes at once; otherwise a DELETE intent
                        // starts the cache service to do it.
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            // Run delete as background task.
                            Intent intent = new Intent(
                                    "fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "fr.wellanor.RamadanAnasheed.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                return handled;
            }
            // Every group handled in the switch counts as handled.
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen. It inflates the control bar, wires the clicks, applies the theme,
     * restores dialog and status state from the bundle and picks where the playlist comes from.
     * Binding to the service is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub;
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the controls layout gives its root instead of overriding it.
            stub.setInflatedId(ViewStub.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView != null) {
                TextView titleView = (TextView) controlsView
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad string, and the
                        // catch keeps the layout's own color.
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the layout's text colour.
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Audio51540.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Audio51540.this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(Audio51540.this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(Audio51540.this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(Audio51540.this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(Audio51540.this);
        }
        // -1 means the theme id has not been read yet, so it is read only once.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        boolean shouldExpand;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper
                    .configureHomeButton(
                            actionBar,
                            false,
                            homeAsUpHelper.shouldUseHomeAsUp(this,
                                    "classic"));
            ActionBarHelper.applyTheme(actionBar, themeId);
        }

        ListView view = getListView();

        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(view);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(),
                    R.drawable.audio51540_background_image);
        }

        boolean restoringTrackInfo;
        // These keys mirror those written in onSaveInstanceState; an absent key yields false, null
        // or 0.
        if (savedInstanceState != null) {
            // Restore the track info dialog state.
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // True if an info lookup was pending or the dialog was showing before recreation.
            restoringTrackInfo = trackInfoItem != null
                    || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        // Do not sync player with list now, do it after have states from
        // previous playlist if available.
        pendingSync = false;

        // If the manager is not already loading or expanding, an expandable list is loaded from
        // its saved file, and a fixed list is built and shown at once. If the manager is busy, its
        // broadcast will deliver the list, so on a fresh start only the expandable flag is
        // recomputed, and the spinner is shown while expanding.
        if (!Audio51540_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio51540_track_types,
                    R.array.Audio51540_track_files);
            if (this.playlistExpandable) {
                needRefreshAction = true;
                // Load playlist with 24-hour staleness threshold, unless
                // showing track info, then just load playlist.
                long ttl = showingTrackInfo
                        || restoringTrackInfo ? 0
                        : 24 * 60 * 60 * 1000L;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; restoring track info
                // passes 0 instead.
                loadPlaylist(ttl);
            }
            else {
                // Build the playlist straight from the resource arrays.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder
                        .setId(
                                "Audio51540/playlist_412816_266178_51540")
                        .addTracks(this, R.array.Audio51540_track_files,
                                R.array.Audio51540_track_titles,
                                R.array.Audio51540_track_descriptions,
                                R.array.Audio51540_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updateList(view);
            }
        }
        else {
            // On recreation these flags were already restored from the bundle above.
            shouldExpand = savedInstanceState == null;
            if (shouldExpand) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio51540_track_types,
                        R.array.Audio51540_track_files);
                needRefreshAction = this.playlistExpandable;
            }

            if (Audio51540_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(
        AudioManager.STREAM_MUSIC);
        
        AdHelper.onCreate(this);
        
        ActivityHelper.onCreate(this);
            Display display = ((WindowManager) 
                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         if (display != null) {
             this.displayRotation = display.getRotation();
         }
    }

    /**
     * Builds the long-press menu for one row. Each item uses the action as its group id and the
     * row position as its item id, which onContextItemSelected decodes. Track info is offered only
     * when the item exists and ringtone only with a phone, and an invalid index leaves the menu
     * empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    String trackName = audioItem.getTitle();
                    menu.setHeaderTitle(trackName);
                    menu.add(TRACK_INFO_IDX, info.position, ContextMenu.NONE,
                            R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(RINGTONE_IDX, info.position, ContextMenu.NONE,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(NOTIFICATION_IDX, info.position, ContextMenu.NONE,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(ALARM_IDX, info.position, ContextMenu.NONE,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_MEDIA_IDX, info.position, ContextMenu.NONE,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog runs before each showing
     * and fills them or starts their work.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
            // reach its rows and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this));
            dialog = builder.create();
            break;
        case METADATA_LOADING_DIALOG:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new MetadataCancelListener(this));
            dialog = progress;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the share and default menus. The share provider gets an intent built now, so it
     * reflects the track known when the menu is created. The refresh item is removed unless
     * needRefreshAction is set, and an earlier progress request is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = ((ShareActionProvider) item
                        .getActionProvider());
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Kept so showRefreshProgress can swap its view.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            // With no refresh item, later progress requests only set the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdHelper.onDestroy(this);
        super.onDestroy();
        
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        // Dropping the service reference makes later null checks treat the service as gone.
        audioService = null;

        if (backgroundImage != null) {
            // Both drawables are cleared so the view no longer refers to the background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset is 0 in this class, so the position is the playlist index; a negative result
        // is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options menu actions. Stop, refresh, share and current-track always count as
     * handled, and the repeat items only when a playlist exists. The shuffle items do not set the
     * flag, so they still reach ActionBarHelper and super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding so that updateList can restore it when
            // the rebuilt list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // This item always reports that there is no current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            handled = true;
            break;
        }
        // The item counts as handled if this method, ActionBarHelper or super took it; the latter
        // two are asked only when needed.
        if (!(handled
                || ActionBarHelper.handleOptionsItem(this, item)
        || super.onOptionsItemSelected(item))) {
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AdHelper.beforePause();
        AdHelper.onPause(this);
        super.onPause();
        // Remember scroll position.
        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Fills the track info dialog from the stored fields each time it shows, or starts the info
     * lookup when the loading dialog shows. For the loading dialog, a live stream is read by
     * DescriptorInfoTask from its URI, an asset by MetadataLoader from an AssetFileDescriptor, and
     * any other track by UriInfoTask; the callbacks receive the results.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows track_has_no_title. The optional rows below show
                        // their heading, line and text only when their value is not empty.
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the view's queue, so it runs after this
                                // method returns.
                                scrollView.post(new ScrollRunnable(this,
                                        scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else {
            if (id == METADATA_LOADING_DIALOG) {
                if (trackInfoItem != null) {
                    AudioItem audioItem = trackInfoItem;
                    if (audioItem != null) {
                        if (audioItem.getTrackType().isLiveStream()) {
                            trackInfoItem = audioItem;
                            // Load the stream's metadata in the background.
                            MetadataDialogCallback callback = new MetadataDialogCallback(
                                    this, audioItem);
                            // The task is stored as trackInfoLoader before execute so that
                            // onDestroy can cancel it.
                            DescriptorInfoTask trackInfoTask = new DescriptorInfoTask(
                                    callback);
                            trackInfoLoader = trackInfoTask;
                            trackInfoTask
                                    .execute(audioItem.getUri());
                        }
                        else {
                            trackInfoItem = audioItem;
                            TrackInfoCallback callback = new TrackInfoCallback(
                                    this, audioItem);
                            MetadataLoader trackInfoTask;
                            UriInfoTask uriInfoTask;
                            if (audioItem.isAsset()) {
                                trackInfoTask = new MetadataLoader(callback);
                                trackInfoLoader = trackInfoTask;
                                try {
                                    String audioFile = audioItem.getUri();
                                    // Asset paths are prefixed with the playlist id as a folder,
                                    // falling back to the fixed id. Example: the URI track.mp3
                                    // becomes <id>/track.mp3 for openFd.
                                    String audioFolder = playlist != null ? playlist.getId() : "Audio51540/playlist_412816_266178_51540";
                                    if (audioFolder != null
                                            && !"".equals(audioFolder)) {
                                        audioFile = audioFolder + "/"
                                                + audioFile;
                                    }
                                    // openFd throws IOException when no asset exists at that path.
                                    AssetFileDescriptor afd = getAssets()
                                            .openFd(audioFile);
                                    // Read the metadata from the asset in
                                    // the background.
                                    trackInfoTask.execute(afd);
                                }
                                catch (IOException e) {
                                    // On failure the task and item are dropped, and an empty info
                                    // result is posted to the handler of the thread that built the
                                    // activity.
                                    e.printStackTrace();
                                    trackInfoLoader = null;
                                    trackInfoItem = null;
                                    // Post handler to show error message in main
                                    // thread.
                                    if (handler != null) {
                                        Runnable runnable = new ShowEmptyInfoRunnable(
                                                this, audioItem);
                                        handler.post(runnable);
                                    }
                                    return;
                                }
                            }
                            else {
                                uriInfoTask = new UriInfoTask(callback);
                                trackInfoLoader = uriInfoTask;
                                uriInfoTask.execute(audioItem.getUri());
                            }
                        }
                    }
                }
                else {
                    // With no pending item, an error toast is posted instead.
                    if (handler != null) {
                        Runnable runnable = new TrackInfoErrorToast(this);
                        handler.post(runnable);
                    }
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu opens; an unknown
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu subMenu;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int menuId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int menuId;
                switch (mode) {
                case OFF:
                    menuId = R.id.repeat_mode_off;
                    break;
                case ALL_TRACKS:
                    menuId = R.id.repeat_mode_all;
                    break;
                case ONE_TRACK:
                    menuId = R.id.repeat_mode_single;
                    break;
                default:
                    menuId = R.id.repeat_mode_off;
                    break;
                }
                item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable list is reloaded, and the manager's status picks how. EXPANDED
        // expands again and SAVED reloads the file with a one-day age; other statuses leave the
        // list as it is.
        if (playlistExpandable) {
            AdHelper.onRestart();
            PlaylistStatus status = Audio51540_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(24 * 60 * 60 * 1000L);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read here, applied once in onResume and then dropped.
        listState = savedInstanceState.getParcelable("listState");
    }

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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the track info dialog state and the UI flags under the keys
     * that onCreate and onRestoreInstanceState read. The info dialog's scroll offset is stored
     * only while the dialog is showing; otherwise the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save state of track information dialog, so it can be redisplayed
        // in configuration change (screen rotation).
        if (trackInfoItem != null) {
            // Only a pending item is stored; when it is null the key is absent and onCreate reads
            // null.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save state of UI.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Connects to the service side each time the screen becomes visible. It binds to AudioService
     * with the START action unless a bind is pending or done, and registers each receiver once,
     * since onStop unregisters and nulls them. Last, the seek bar is brought in line with what the
     * service knows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio51540$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio51540$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio51540$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // On the first start the bind has not completed yet, so with audioService still null the
        // bar is disabled.
        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable list unless the manager is already saving or
     * expanding, cancels the cache refresh task, unbinds and unregisters the three receivers.
     * Receivers are nulled so the next onStart registers them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Save playlist in case it was modified.
            if (!Audio51540_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // A bind still in flight is released too, and the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Since user interface is being disconnected from service,
        // should not remember it until re-established.
        trackTitleView = null;
        // The seek bar is found again by updateSeekBar or resetProgress.
        seekBar = null;

        hideRefreshProgress();
        AdHelper.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}

/*
 * Shows one fixed audio playlist as a list with play, pause, seek, shuffle and repeat controls,
 * and drives playback through a bound AudioService. The playlist is built from resource arrays,
 * or, when Playlist.isExpandable says so, comes from Audio51545_PlaylistManager. That manager
 * loads, expands and saves it as Audio51545_playlist.json, and the PlaylistManagerReceiver applies
 * its broadcasts. Commands go to the services as intents named by the service's own action
 * getters. State, position and title updates come back as broadcasts to the AudioServiceReceiver,
 * which calls the package-visible update methods here. Shuffle and repeat live in shared
 * preferences, list scroll in the activity's private preferences, and track-info dialog state in
 * the saved bundle; receivers and the binding live from onStart to onStop.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio51545 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Parsed with Color.parseColor in onCreate to tint the track title; a parse failure leaves the
     * layout's colour.
     */
    static final String TRACK_TITLE_COLOR = "#bebebe";
    /**
     * ARGB colour of the frosting layer over the background image; alpha 0x7f makes it roughly
     * half transparent.
     */
    static final int BACKGROUND_FROSTING_COLOR = 0x7f333333;
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog: DIALOG_GET_TRACK_INFO shows a
     * spinner while track info loads, DIALOG_TRACK_INFO shows the loaded fields.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * -1 means no theme resolved yet; onCreate fills it once from ActionBarHelper.getThemeId and
     * later calls reuse it.
     */
    int themeIndex = -1;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    TextView timeCurrent;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Playlist shown in the list; built in onCreate or replaced by the playlist-manager receiver,
     * and compared with the service's playlist by isSamePlaylist to decide whether the controls
     * act on the service.
     */
    Playlist playlist;
    private Audio51545$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio51545$AudioServiceReceiver audioServiceReceiver;
    private Audio51545$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * One toast, created on first use, carries every status message, so repeated messages replace
     * its text.
     */
    private Toast statusToast = null;
    /**
     * True when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once the item is found. Saved across restarts.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh menu item in the options menu; set when the playlist is expandable and
     * restored from the saved bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Consumed by updateListAdapter, which may start track 0 and then clears it; onCreate resets
     * it to false.
     */
    boolean autoPlayPending;
    /**
     * True when the resource arrays describe an expandable playlist; it selects the manager path
     * in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    private AsyncTask backgroundTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from the restored bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Starting value of the ringtone, notification and alarm switches for each new activity.
     */
    private static boolean enabledByDefault = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved in onSaveInstanceState and read back in
     * onCreate; the strings that follow are the dialog's fields, kept in the bundle across
     * restarts.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running track-info load; onDestroy cancels it.
     */
    InfoLoadTask trackInfoTask;
    /**
     * True while the track-info dialog is shown; it decides whether onPrepareDialog fills the
     * dialog and whether the scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is loading; set before DIALOG_GET_TRACK_INFO is shown and saved in the
     * bundle so a restart knows a load was pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Together with serviceBindRequested, keeps onStart from binding twice and tells onStop
     * whether to unbind.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Last text given to setTrackTitle; the audio receiver compares it with the no_track string
     * and it is saved across restarts.
     */
    String statusText;
    /**
     * Switches for the context-menu actions; the first three start from enabledByDefault, the two
     * share switches from true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean cacheServiceBound;
    boolean blinkVisible = false;
    /**
     * Added to list positions to get playlist indices; it is not assigned in this class, so it
     * stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * Created with the activity object and used to post track-info runnables from onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Bound audio service or null; onDestroy clears it, and the receivers and controls read it
     * directly.
     */
    AudioService audioService;
    /**
     * Cache service for downloads, cancels, size resets and deletes when present; without it the
     * context menu sends intents to AudioCacheService instead.
     */
    AudioCacheService audioCacheService;

    /**
     * Both objects hold this activity: the audio receiver starts the indicator on pause and stops
     * it on play, and updateSeekBar posts the updater one second later while a track plays.
     */
    ProgressIndicator progressIndicator;
    Runnable positionUpdater;

    AudioCacheStore cacheStore;

    /**
     * Connections passed to bindService; the audio one is unbound in onStop.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;

    /**
     * Creates the helper objects that point back at this activity before onCreate runs.
     */
    public Audio51545() {
        this.ringtoneEnabled = enabledByDefault;
        this.notificationEnabled = enabledByDefault;
        this.alarmEnabled = enabledByDefault;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.progressIndicator = new ProgressIndicator(new Audio51545_ProgressCallback(this));
        this.positionUpdater = new Audio51545_PositionUpdater(this);
        this.audioServiceConnection = new Audio51545_AudioServiceConnection(this);
        this.cacheServiceConnection = new Audio51545_CacheServiceConnection(this);
    }
    /**
     * Builds the "listening to" text for a track. With a title, any non-empty artist, album and
     * year follow in brackets in that order, and the uri is appended when includesUri is
     * true. Example: title "A", no artist, album "B", year "C" gives "A (B, C)". With no title,
     * the uri is used alone, or an empty string if the uri is empty too
     */
    private String describeTrack(AudioItem audioItem) {
        String msg = "";
        if (audioItem != null) {
            msg = audioItem.getTitle();
            if (msg == null || msg.length() <= 0) {
                String backup = audioItem.getUri();
                if (backup != null && backup.length() > 0) {
                    msg = audioItem.getUri();
                } else {
                    msg = "";
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are joined with ", " in artist, album, year order, so any subset prints
                // without empty slots; e.g. title A, artist X and year Y give "A (X, Y)".
                if (hasArtist || hasAlbum || hasYear) {
                    msg += " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) msg += ", " + album;
                        if (hasYear) msg += ", " + year;
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) msg += ", " + year;
                    } else if (hasYear) {
                        msg += year;
                    }
                    msg += ")";
                }
                // The uri is appended only for titled items; an untitled item already shows the
                // uri alone.
                if (audioItem.includesUri()) {
                    if (msg.length() > 0) msg += " ";
                    msg += audioItem.getUri();
                }
            }
        }
        // Every path, including a null item, passes msg through the listening_to format string.
        return getString(R.string.listening_to, msg);
    }
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for a ringtone, the device has telephony. Each failure shows
     * its own toast. On success SetRingtoneService gets the item, the playlist id as audio folder
     * and the RingtoneManager type.
     */
    private void setTrackAsSound(int adapterPosition, int what) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(adapterPosition)) {
                    audioItem = playlist.getItem(adapterPosition);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than ringtone, notification
                        // or alarm; the context menu passes only those three.
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(what));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && what == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
                        intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE", what);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(what));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the playlist manager to load Audio51545_playlist.json, passing maxAgeMillis as
     * MAX_AGE_MILLISECS; the playlist-manager receiver handles PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.action.LOAD", null, this, Audio51545_PlaylistManager.class);
        intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51545_playlist.json");
        intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Creates the adapter on first use or points the existing one at the current playlist, then
     * restores the scroll saved by saveListPosition and handles a pending auto-play. Does nothing
     * when the list view is null.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio51545));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Applies the pair stored by saveListPosition; with nothing stored, both default
                // to 0 and the list shows from the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-play starts track 0 when the service is idle, or when it is paused on a
            // different playlist; paused on this playlist or playing leaves it alone. The flag is
            // cleared in every case once the playlist and service exist.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !playingPlaylist) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }
    /**
     * Sets the shuffle icon; any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    /**
     * Applies the mode to the activity's playlist and the service's playlist, shuffling for
     * SHUFFLE, then updates the icon, stores the mode name and shows msg when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The local playlist is reshuffled on every switch to SHUFFLE, even when it was
                // already shuffling.
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        // The service playlist is shuffled here only when there is no local playlist or
        // isSameInstance reports no shared order, so a shared order is not shuffled a second time
        if (servicePlaylist != null) {
            // The service playlist always takes the new mode; only SHUFFLE may also reorder it.
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                boolean differentPlaylist = false;
                if (this.playlist != null) {
                    differentPlaylist = !servicePlaylist.isSameInstance(this.playlist);
                } else {
                    differentPlaylist = true;
                }
                if (differentPlaylist) servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        // Same file and key that getPlaylistMode reads; commit writes synchronously, so the next
        // read sees the new mode.
        SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }
    /**
     * Sets the repeat icon for each mode; an unknown mode shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    /**
     * Applies the mode to the service and the activity's playlist, updates the icon, stores
     * REPEAT_MODE for getRepeatMode and shows msg when non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Unlike setPlaylistMode, the service takes this mode through its own setter rather than
        // through its playlist.
        if (playlist != null) playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }
    /**
     * Null or empty messages are dropped; otherwise the shared toast gets the text and is shown
     * again.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }
    /**
     * The pause button shows only when the caller reports an active player and the service is
     * playing this playlist; otherwise play shows. Example: true while the service plays another
     * playlist still shows play.
     */
    void updatePlayPauseButtons(boolean playerActive) {
        boolean showPause = false;
        if (playerActive && isPlayingPlaylist()) showPause = true;
        // Buttons are looked up once and cached; a missing view keeps its visibility unchanged.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True only when the cache service exists, the uri is non-empty and a file exists at the path
     * the cache service gives for it.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    /**
     * Marks trackIndex current, hands the playlist to the service with auto-resume off, and starts
     * the play action for that index. The playlist index is set before any check; nothing more
     * happens when the adapter has no item there or the service is null.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        // The item comes from the list adapter, so the adapter must already be set.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar set the title from
                // the service's now-playing text.
                trackTitleView = null;
                // Without a binding, the same play intent is used to bind; once bound, the seek
                // bar is refreshed at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }
    private void setTotalTime(String timeText) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(timeText);
        }
    }
    /**
     * Maps a RingtoneManager type to its label for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    /**
     * The label is looked up once and cached; onStop leaves this field in place.
     */
    void setCurrentTime(String timeText) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(timeText);
        }
    }
    /**
     * The three track-info steps the dialog helpers take: forget the item being loaded, reset the
     * dialog's saved scroll, forget the info task
     */
    void clearTrackInfoItem() {
        pendingTrackInfoItem = null;
    }
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }
    void clearTrackInfoTask() {
        trackInfoTask = null;
    }
    /**
     * Stores the text in statusText before touching the view, so the value is kept for the saved
     * bundle and receiver checks even when the view is missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    /**
     * Starts a fresh expansion: builds a playlist with no tracks added, the fixed id, current
     * modes and this class as owner, and makes it the manager's current playlist. It then sends
     * the file, title, description and track-type arrays with SAVE_AFTER_EXPANDING set. If the
     * builder returns null, a toast reports it and the list shows the existing playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio51545_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio51545/playlist_412816_266178_51545")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio51545_PlaylistManager.setCurrentPlaylist(newPlaylist);
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID", R.array.Audio51545_track_files);
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio51545_track_titles);
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio51545_track_descriptions);
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio51545_track_types);
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51545_playlist.json");
            i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner stays until the playlist-manager receiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    /**
     * Preferences decide: a missing key gives OFF, and a stored name not in RepeatMode makes
     * valueOf throw. The playlist, service and OFF fallbacks run only if getSharedPreferences
     * returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (prefs != null) result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }
    /**
     * Same rule as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.AudioActivity", MODE_PRIVATE);
        if (prefs != null) result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }
    /**
     * Records the first visible row and its top offset in pixels in private preferences, plus the
     * playlist's player state and current index. Example: row 5 first visible with its top 12
     * pixels above the list stores 5 and -12; with no visible child the offset is 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int listTop = (child == null ? 0 : child.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    /**
     * True only when the service exists, the activity has a playlist and isSamePlaylist finds it
     * equal to the service's playlist; receivers and controls use it to decide whether to act on
     * the service.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type except
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            return true;
        }
    }
    /**
     * Builds a plain-text ACTION_SEND intent. A prepared service gives its now-playing text,
     * skipped when empty or equal to no_track, then the current item's uri when includesUri is
     * set. Otherwise the playlist's current item goes through describeTrack, and an empty result
     * falls back to the app name inside listening_to.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentPlaying = audioService.getCurrentItem();
            if (currentPlaying != null && currentPlaying.includesUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += currentPlaying.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentPlaying = playlist.getCurrentItem();
            shareText = describeTrack(currentPlaying);
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    /**
     * Puts the indeterminate spinner in the refresh item, or records the request in
     * progressPending while the menu is not built yet.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    /**
     * Also clears progressPending, so a later menu rebuild does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }
    /**
     * Looks the seek bar up on every call and enables it only when the service plays this
     * playlist. A prepared track sets max to the duration, the position and both time labels, and
     * an unprepared one shows 0. Each call attaches a new SeekBarListener and sets the play and
     * pause buttons from isPlaying.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (this.audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    seekBar.setMax(this.audioService.getDuration());
                    // Only runs when the title view was cleared, by playTrack or onStop.
                    if (trackTitleView == null) setTrackTitle(this.audioService.getNowPlayingText());
                    int seekPosition = this.audioService.getPosition();
                    // A position of -1 shows as 0 and 0:00; a duration of -1 below shows 0:00 as
                    // the total.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = this.audioService.getDuration();
                    if (totalTime != -1) setTotalTime(TimeFormatter.format(totalTime));
                    else setTotalTime("0:00");
                    // Posted on the seek bar one second out; the updater is the one built in the
                    // constructor.
                    if (this.audioService.isPlaying()) seekBar.postDelayed(this.positionUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio51545_SeekBarListener(this));
                updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    /**
     * Makes the activity's playlist the manager's current playlist before starting SAVE, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent i = new Intent("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.action.SAVE", null, this, Audio51545_PlaylistManager.class);
        i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", "Audio51545_playlist.json");
        Audio51545_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // The ad helper sees the back press before the default handling runs.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * Play hands over the playlist and sends the current index, or 0 with no playlist, with player
     * type 0; pause and stop go straight to the service. Prev and next go to the service only
     * while it plays this playlist, and otherwise move the playlist's own position and redraw the
     * list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", (this.playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches shuffle off.
                if (mode == PlaylistMode.SEQUENTIAL) setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Item ids hold the list position and group ids the action; onCreateContextMenu adds groups 1,
     * 2, 3, 4 and 6. An item id of -1 or an unknown group goes to the superclass. Example: item id
     * 3 with listOffset 0 acts on playlist index 3.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id != -1) {
            int trackIndex = listOffset + id;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound action runs only while its switch is on.
                    if (ringtoneEnabled) setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled) setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled) setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent listItemShareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String shareText = describeTrack(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
                                }
                                listItemShareIntent = new Intent(Intent.ACTION_SEND);
                                listItemShareIntent.setType("text/plain");
                                listItemShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (listItemShareIntent != null) startActivity(listItemShareIntent);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // Stored first, because onPrepareDialog reads it for
                            // DIALOG_GET_TRACK_INFO to start the load.
                            this.pendingTrackInfoItem = selectedItem;
                            //noinspection deprecation
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 download cacheable, non-live items and differ only in the
                // autoplay flag, true for 11; without a cache service the same request goes to
                // AudioCacheService as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedItem.getUri(), false, true);
                            } else {
                                Intent i = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
                                i.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedItem.getUri(), false, false);
                            } else {
                                Intent i = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
                                i.putExtra("fr.wellanor.RamadanAnasheed.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                // Cancelling needs the cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                // Groups 16 and 17 pause or stop only when the chosen row is the current track of
                // the playlist the service is playing.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the cached size of the track's uri to 0; on the current track of the
                // playing playlist it also seeks to 0. The list is redrawn only when one of these
                // was done.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean refreshList = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) audioCacheService.setSize(playlist.getTrackUri(trackIndex), 0);
                            refreshList = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getTrackUri(trackIndex), 0);
                                refreshList = true;
                            }
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes the item's cache entry, directly or through a DELETE intent to
                // AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent i = new Intent("fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("fr.wellanor.RamadanAnasheed.extra.FROM_URI", selectedItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result =  super.onContextItemSelected(item);
        }
        return result;
    }
    /**
     * Inflates the controls, wires buttons, theme, background and context menu, restores saved
     * track-info and status fields, then gets the playlist. With the manager idle, an expandable
     * playlist is loaded through it and a plain one is built from resources and shown. With the
     * manager busy, only the flags are set and the spinner shows while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id declared by the inflated layout instead of replacing it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad string; the title
                        // then keeps its layout colour.
                        title.setTextColor(Color.parseColor(TRACK_TITLE_COLOR));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                // A stub that inflated nothing is hidden.
                stub.setVisibility(View.GONE);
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) box.setOnClickListener(this);
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) box.setOnClickListener(this);
        // Resolved only once per activity object.
        if (themeIndex == -1) this.themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configureHomeButton(bar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(bar, themeIndex);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio51545_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(BACKGROUND_FROSTING_COLOR);
        // True when a track info dialog was open or loading before the restart
        boolean restoringTrackInfo;
        // A restored bundle brings back the dialog contents, title text and menu flags;
        // restoringTrackInfo is true when the dialog was shown or an item was still loading.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also puts the restored text into the title view.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        autoPlayPending = false;
        // When the manager is neither loading nor expanding, this activity starts the work itself;
        // otherwise it waits for the running request.
        if (!Audio51545_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio51545_track_types, R.array.Audio51545_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 24*60*1000*60 = 86,400,000 ms, one day, on a normal start, and 0
                // while a track-info dialog is being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24*60*1000*60 : 0);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown at once, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio51545/playlist_412816_266178_51545")
                        .addTracks(this, R.array.Audio51545_track_files, R.array.Audio51545_track_titles, R.array.Audio51545_track_descriptions, R.array.Audio51545_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(lv);
            }
        } else {
            // Only a fresh start recomputes the flags here; after a restart they come from the
            // bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio51545_track_types, R.array.Audio51545_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio51545_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.onCreate(this);
        ActivityHelper.onCreate(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
    }
    /**
     * For a valid row, adds track info when the item exists, ringtone only with telephony, then
     * notification, alarm and share, each behind its switch. Item ids hold the list position,
     * which onContextItemSelected adds to listOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo listItemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = listOffset + listItemInfo.position;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem individualItem = playlist.getItem(trackIndex);
            if (individualItem != null) {
                menu.setHeaderTitle(individualItem.getTitle());
                menu.add(6, listItemInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, listItemInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) menu.add(2, listItemInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled) menu.add(3, listItemInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled) menu.add(4, listItemInfo.position, 0, R.string.audio_context_menu_share);
        }
    }
    /**
     * The managed dialog system builds each id once; their contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio51545_TrackInfoOkListener(this))
                        .setOnCancelListener(new Audio51545_TrackInfoCancelListener(this))
                        .create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Audio51545_TrackLoadCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /**
     * The share provider's intent is built now, so it reflects the track at menu creation. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
     * shown as soon as the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                // Requires the share item in the menu resource to declare a ShareActionProvider.
                actionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            // With share turned off, the item is removed from the menu.
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Kept so showRefreshProgress and hideRefreshProgress can reach it later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels any track-info load, drops the pending item and the service reference, and clears
     * the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        AdHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    /**
     * Plays the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
        int trackIndex = listOffset + pos;
        if (trackIndex >= 0) playTrack(trackIndex);
        super.onListItemClick(l, v, pos, id);
    }
    /**
     * Items that leave handled false fall through to ActionBarHelper.handleOptionsItem and then super.
     * The shuffle items are among them even after they are applied
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop, refresh and share are always handled here; refresh first saves the list
            // position so updateListAdapter can restore it when the expanded playlist arrives.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items count as handled only when a playlist exists; without one they also
            // fall through.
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
                    AudioService svc = audioService;
                }
                // This item always ends with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) handled = true;
            else handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Saves the list position on every pause, so returning to the screen restores the scroll.
     */
    @Override
    protected void onPause() {
        AdHelper.beforePause();
        AdHelper.onPause(this);
        super.onPause();
        saveListPosition();
        // Cleared on every pause; onRetainNonConfigurationInstance sets it again.
        retainingConfig = false;
    }
    /**
     * For DIALOG_TRACK_INFO, fills the dialog only while showingTrackInfo is set: the title falls
     * back to track_has_no_title, and artist, album, year, shoutcast and description each show
     * heading, line and text only when non-empty. For DIALOG_GET_TRACK_INFO, starts a load for
     * pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) tv.setText(trackInfoTitle);
                    else tv.setText(getString(R.string.track_has_no_title));
                }
                View lbl = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (lbl != null) lbl.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lbl != null) lbl.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                lbl = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (lbl != null) lbl.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lbl != null) lbl.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                lbl = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (lbl != null) lbl.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lbl != null) lbl.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                lbl = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (lbl != null) lbl.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lbl != null) lbl.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                lbl = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (lbl != null) lbl.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted to the scroll view, so it runs after this method returns.
                        if (sv != null) sv.post(new Audio51545_ScrollToPositionRunnable(this, sv));
                    }
                } else {
                    if (lbl != null) lbl.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams use DescriptorInfoTask on the uri; other tracks use MetadataLoader
                // on an asset descriptor when isAsset is true, and UriInfoTask on the uri
                // otherwise. Each task is stored so onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    TrackInfoResultListener listener = new TrackInfoResultListener(this, item);
                    DescriptorInfoTask task = new DescriptorInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback2 listener = new TrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        MetadataLoader task = new MetadataLoader(listener);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            // The asset path is the playlist id, a slash and the item uri; e.g.
                            // uri a.mp3 gives Audio51545/playlist_412816_266178_51545/a.mp3 with
                            // the fixed id.
                            String audioFolder = playlist != null ? playlist.getId() : "Audio51545/playlist_412816_266178_51545";
                            if (audioFolder != null && !"".equals(audioFolder)) uri = audioFolder + "/" + uri;
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Audio51545_ErrorPostRunnable(this, item));
                            }
                        }
                    } else {
                        UriInfoTask task = new UriInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to load, a no-item runnable is posted to the main handler.
                if (mainHandler != null) mainHandler.post(new Audio51545_NoItemRunnable(this));
            }
        }
    }
    /**
     * Checks the shuffle and repeat submenu entries matching the stored modes each time the menu
     * is shown; an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu sub = shuffle.getSubMenu();
            if (sub != null) {
                PlaylistMode mode = getPlaylistMode();
                MenuItem modeItem = sub.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) modeItem.setChecked(true);
            }
        }
        final MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu sub = repeat.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = sub.findItem(id);
                if (modeItem != null) modeItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * For an expandable playlist, the manager's stored status decides: EXPANDED starts a new
     * expansion and SAVED a load with the one-day max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.onRestart();
            PlaylistStatus status = Audio51545_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) expandPlaylist();
            else if (status == PlaylistStatus.SAVED) loadPlaylist(24*60*1000*60);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Dropped after one use, so later resumes keep the user's current scroll.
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
     * Saves list state, the pending item and the dialog fields. The scroll offset is read from the
     * dialog's scroll view only while it is shown; otherwise no offset is stored and onCreate
     * reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView lv = getListView();
        listState = lv.onSaveInstanceState();
        // The same state is kept in the field for onResume and put in the bundle for
        // onRestoreInstanceState.
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        View displayView = null;
        if (showingTrackInfo && trackInfoView != null) {
            displayView = trackInfoView.findViewById(R.id.scrollview);
            if (displayView != null) {
                trackInfoScrollY = displayView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Reads the player type, binds the audio service once, registers the three receivers for their
     * actions and refreshes the seek bar. Each receiver is created only when its field is null,
     * and onStop clears the fields, so each start-stop cycle registers each one once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // The requested flag blocks a second bind while a connection is pending; playTrack sets it
        // too.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("fr.wellanor.RamadanAnasheed.audio.action.START", null, this, AudioService.class);
            intent.putExtra("fr.wellanor.RamadanAnasheed.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED");
            filter.addAction("fr.wellanor.RamadanAnasheed.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio51545$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter setRingtoneFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio51545$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio51545$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        updateSeekBar();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * background task, unbinds, unregisters the receivers, and clears cached views so the next
     * start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio51545_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // Unbinds even when only a bind was requested, and resets both flags so onStart binds
        // again.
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
        // With trackTitleView null, the next updateSeekBar also resets the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdHelper.onStop();
    }
    @Override
    protected void onUserLeaveHint() {
    }
}

/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome by broadcast. A LOAD reads a PlaylistFile, rejects it when it is older than
 * a maximum age, and stores the result in the static currentPlaylist. An EXPAND appends tracks
 * from string-array resources to that playlist and can then save it, and a SAVE writes it back to
 * a file. Each step records a PlaylistStatus both in a field and in private SharedPreferences, so
 * the static helpers can query progress from any context. A CANCEL intent is acted on in
 * onStartCommand, on the main thread, while a job may still be running on the worker.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//=============================================================================
public class Audio51543_PlaylistManager extends IntentService
{
    /**
     * Name passed to IntentService, which uses it to name its worker thread.
     */
    private static final String TRACE_TAG =
        Audio51543_PlaylistManager.class.getSimpleName();

    /**
     * Action strings carry this class's number, so each service class answers only its own
     * intents; senders must use exactly these values.
     */
    private final static String ACTION_LOAD =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.LOAD";
    private final static String ACTION_EXPAND =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.EXPAND";
    private final static String ACTION_SAVE =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.SAVE";
    private final static String ACTION_CANCEL =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.action.CANCEL";
    /**
     * Extra keys share one prefix across the service classes, so a caller builds the same extras
     * whichever service it targets.
     */
    private final static String EXTRA_FILENAME =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_PLAYLIST_ID =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_STATUS =
        "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS";
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT; receivers tell outcomes apart by action, then
     * read EXTRA_FILENAME, EXTRA_PLAYLIST_ID or EXTRA_STATUS.
     */
    private final static String BROADCAST_PLAYLIST_LOADED =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager.broadcast.ERROR";
    /**
     * The preferences file holds only the last status, under PREFS_STATUS; a per-class name keeps
     * each service's status separate.
     */
    private static final String PREFS_NAME =
        "fr.wellanor.RamadanAnasheed.Audio51543.PlaylistManager";
    private static final String PREFS_STATUS =
        "STATUS";
    
    /**
     * Static, so it outlives the service instance and is what getCurrentPlaylist returns. LOAD and
     * EXPAND replace it, and EXPAND and SAVE read it, so a LOAD or a setCurrentPlaylist call must
     * come before them.
     */
    private static Playlist currentPlaylist =
        null;
    /**
     * Volatile because onStartCommand and onDestroy use these fields on the main thread while
     * onHandleIntent runs on the worker thread; keeping the job objects here lets a cancel reach
     * the job in progress.
     */
    private volatile PlaylistFile playlistStorage =
        null;
    private volatile PlaylistBuilder playlistExpander =
        null;
    /**
     * Only ever set to true, so after one CANCEL every later LOAD or EXPAND handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled =
        false;
    /**
     * In-memory copy of the last status set; broadcastError and the not-loaded broadcast read it,
     * so setStatus must be called first.
     */
    private volatile PlaylistStatus status =
        PlaylistStatus.UNKNOWN;


    //-----------------------------------------------------------------------------
    public Audio51543_PlaylistManager()
    {super(TRACE_TAG);}

    
    //-----------------------------------------------------------------------------
    static Playlist getCurrentPlaylist()
    {return currentPlaylist;}

    //-----------------------------------------------------------------------------
    private Playlist loadPlaylist(String filename, long max_age_millisecs)
    {
        // Returns a playlist only when the file loads without cancel or failure and is young
        // enough; every other path returns null and leaves the reason in status.
        Playlist playlist =
            null;
        
        playlistStorage =
            new PlaylistFile();
        if (null != playlistStorage)
        {
            // A missing file gives NOT_FOUND and other I/O errors give ERROR_LOADING, so receivers
            // of the not-loaded broadcast can tell the two apart.
            try
            {
                // The clock is read before loading, so slow I/O does not add to the file's
                // measured age.
                long current_time_millisecs =
                    System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // When the storage job was cancelled rather than failed, no status is set here,
                // and LOADING stays until onHandleIntent reports the cancel.
                if
                (
                    (! playlistStorage.isCancelled())
                &&  (! playlistStorage.isFailed())
                )
                {
                    // Age is measured from the timestamp stored in the file. With the default max
                    // age of 86,400,000 and a timestamp 90,000,000 ms in the past, the age exceeds
                    // the limit, so status becomes STALE and no playlist is returned.
                    long age_millisecs =
                        current_time_millisecs -
                        playlistStorage.timestamp;
                    // A max age of zero or less turns the check off. A negative age means the
                    // stored timestamp is ahead of the clock, and it is also treated as stale.
                    if ((max_age_millisecs > 0) && ((age_millisecs < 0) || (age_millisecs > max_age_millisecs)))
                        setStatus(PlaylistStatus.STALE);                    
                    else
                    {
                        // Only a file that passed the age check is turned into a Playlist.
                        playlist =
                            playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStorage.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException fnfe) {setStatus(PlaylistStatus.NOT_FOUND);}
            catch (IOException x) {x.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING);}
        }
        return playlist;
    }

    //-----------------------------------------------------------------------------
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        // UNKNOWN is returned when nothing has been stored yet, for example before the service has
        // ever run.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs)
        {
            // Stored values come only from setStatus, which writes enum names, so valueOf maps
            // them back to the same constant.
            if (prefs.contains(PREFS_STATUS))
                result =
                    PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    
    //-----------------------------------------------------------------------------
    static void setCurrentPlaylist(Playlist playlist)
    {currentPlaylist = playlist;}

    //-----------------------------------------------------------------------------
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips writing and reports ERROR_SAVING
        // with an error broadcast.
        if ((null != playlist) && (null != filename) && (! "".equals(filename)))
        {
            // SAVING is set here as well because the expand path calls this method directly. While
            // it holds, cancel and onDestroy leave playlistStorage alone, so a write is not
            // interrupted.
            setStatus(PlaylistStatus.SAVING);

            playlistStorage =
                new PlaylistFile(playlist);
            if (null == playlistStorage)
                return;

            else
            {
                try
                {
                    playlistStorage.save(this, filename);
                    // SAVED is recorded before the broadcast, so a receiver calling readStatus
                    // sees the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent =
                        new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                catch (IOException x)
                {
                    x.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }   
    
    //-----------------------------------------------------------------------------
    private void setStatus(PlaylistStatus status)
    {
        // The field is updated first so broadcasts read the new value, and then the same name is
        // persisted.
        this.status = status;
        SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs)
        {
            SharedPreferences.Editor editor =
                prefs.edit();
            if (null != editor)
            {
                editor.putString(PREFS_STATUS, status.name());
                // commit writes synchronously, so the status is on disk before this method returns
                // and before any broadcast sent afterwards.
                editor.commit();
            }
        }
    }

    //-----------------------------------------------------------------------------
    private void broadcastError(String filename, String playlist_id)
    {
        Intent intent =
            new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra reflects whatever setStatus last recorded, which is why callers set the
        // failure status just before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when given: LOAD and SAVE errors pass the
        // filename, and EXPAND errors pass the id.
        if (null != filename)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (null != playlist_id)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        sendBroadcast(intent);
    }

    //-----------------------------------------------------------------------------
    static boolean isExpanding(ContextWrapper wrapper)
    {return (readStatus(wrapper) == PlaylistStatus.EXPANDING);}
    
    //-----------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        // These helpers read the persisted status, so they work from any ContextWrapper without a
        // running service instance; they show the last recorded step, not whether a job is alive.
        PlaylistStatus status =
            readStatus(wrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    //-----------------------------------------------------------------------------
    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status =
            readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
    //-----------------------------------------------------------------------------
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    //-----------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        // Marks a pending or running storage job CANCELLED unless a save is under way, and cancels
        // an active expansion, so work still on the worker thread can stop once the service ends.
        if ((status != PlaylistStatus.SAVING) && (null != playlistStorage))
        {
            if (playlistStorage.isPending() || playlistStorage.isRunning())
                playlistStorage.state = JobState.CANCELLED;
        }
        if ((null != playlistExpander) && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }
    
    //-----------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (null != intent)
        {
            // Actions are matched with constant.equals(action), so a null action falls through
            // every branch and is ignored.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before the filename is checked, so even a bad request passes
                // through LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long max_age_millisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename goes to the else branch: ERROR_LOADING plus an error
                // broadcast, with no filename extra when the name was null.
                if ((null != filename) && (! "".equals(filename)))
                {
                    Playlist playlist =
                        loadPlaylist(filename, max_age_millisecs);
                    // Cancellation is checked before the result, so a playlist that did load is
                    // dropped if a CANCEL arrived meanwhile. The builder test can also match a
                    // builder left over from an earlier EXPAND that was cancelled.
                    if
                    (
                        cancelled
                    ||  ((null != playlistStorage) && playlistStorage.isCancelled())
                    ||  ((null != playlistExpander) && playlistExpander.isCancelled())
                    )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                            
                    else if (null != playlist)
                    {
                        if (null != playlist)
                        {
                            Intent loadIntent =
                                new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before broadcasting, so a receiver
                            // can fetch it with getCurrentPlaylist; status stays FRESH as
                            // loadPlaylist set it.
                            currentPlaylist = playlist;
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadIntent);
                        }
                    }
                            
                    else
                    {
                        // Reached when loadPlaylist returned null without any cancel.
                        Intent loadIntent =
                            new Intent();
                        loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        loadIntent.putExtra(EXTRA_STATUS, status.name());
                        loadIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is recorded even when no playlist is loaded; that case ends in
                // ERROR_EXPANDING.
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // The static is copied to a local, so a concurrent setCurrentPlaylist cannot swap
                // the playlist partway through the build.
                Playlist current_playlist =
                    currentPlaylist;
                if (null != current_playlist)
                {
                    // The id is captured up front, so every error broadcast for this request can
                    // carry it.
                    String playlist_id =
                        current_playlist.getId();
                    // Resource ids default to 0 when absent. Each must name a string-array
                    // resource, because getStringArray throws Resources.NotFoundException for an
                    // id it cannot find.
                    int files_res_id =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename still lets this flag be
                    // true; savePlaylist then rejects the null name with ERROR_SAVING after the
                    // expansion has succeeded.
                    boolean save_after_expanding =
                        (! "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    // A CANCEL that arrived before this point ends the request without building
                    // anything.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current_playlist.getId());
                        return;
                    }
                    else if (null != current_playlist)
                    {
                        Resources resources =
                            getResources();
                        if (null != resources)
                        {
                            // The builder is kept in a field so onStartCommand or onDestroy can
                            // cancel it while addTracks runs.
                            playlistExpander =
                                new PlaylistBuilder(current_playlist.getId(), current_playlist.getTitle());
                            if (null != playlistExpander)
                            {
                                String[] files_strings =
                                    resources.getStringArray(files_res_id);
                                String[] titles_strings =
                                    resources.getStringArray(titles_res_id);
                                String[] descriptions_strings =
                                    resources.getStringArray(descriptions_res_id);
                                String[] track_types_strings =
                                    resources.getStringArray(track_types_res_id);
                                // The new playlist keeps the id, title, description, timestamp and
                                // existing tracks of the current one, and appends tracks made from
                                // the four resource arrays.
                                playlist =
                                    playlistExpander.withTracks(current_playlist.getTracks())
                                    	.setDescription(current_playlist.getDescription())
                                    	.withTimestamp(current_playlist.getTimestamp())
                                        .addTracks
                                        (
                                            files_strings,
                                            titles_strings,
                                            descriptions_strings,
                                            track_types_strings
                                        )
                                        .build();
                            }
                        }
                    }
                    
                    // Builder cancellation wins over a built result, so a playlist finished after
                    // a CANCEL is discarded.
                    if ((null != playlistExpander) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (null != playlist)
                    {
                        // EXPANDED is recorded before the optional save, which then moves the
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist)
                        {
                            Intent expandIntent =
                                new Intent();
                            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, the static is replaced before broadcasting, so
                            // receivers see the expanded playlist.
                            currentPlaylist = playlist;
                            expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandIntent);
                        }
                        if (save_after_expanding)
                            savePlaylist(playlist, filename);
                    }
                    else
                    {
                        // Reached when no playlist was built, such as when getResources returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else
                {
                    // With no current playlist there is no id, so the error broadcast carries only
                    // the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Writes the current static playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
        // earlier job is still inside onHandleIntent. The intent is still passed to super and
        // later reaches the empty CANCEL branch.
        if ((null != intent) && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            // A save in progress is not marked cancelled, so a write is not interrupted by a
            // cancel.
            if ((status != PlaylistStatus.SAVING) && (null != playlistStorage))
                playlistStorage.state = JobState.CANCELLED;
            if (null != playlistExpander)
                playlistExpander.cancel();
            // Stopping the service leads to onDestroy, which repeats the cancellation for any job
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
//=============================================================================

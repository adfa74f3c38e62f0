/*
 * A background service that loads, builds and saves a playlist, and reports each outcome by
 * broadcast. Callers start it with an action intent. The playlist travels through the static
 * currentPlaylist, not the intent, so a caller sets it before EXPAND or SAVE and reads it after a
 * LOADED or EXPANDED broadcast. Every status change is written to a private preferences file, so
 * other components can follow progress with readStatus without binding. PlaylistFile does the file
 * job and PlaylistBuilder does the expansion; both are kept in fields so the main-thread cancel
 * and destroy paths can reach them.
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

/**
 * Runs LOAD, EXPAND and SAVE one intent at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand on the main thread, because queued handling would reach it only after
 * the running job.
 */
public class Audio51540_PlaylistManager extends IntentService {

	/**
	 * The preferences file that holds the persisted status. readStatus and setStatus must use this
	 * same name, or readers see UNKNOWN.
	 */
	private static final String PREF_FILE_PLAYLIST_MANAGER = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * These extra keys leave out the Audio51540 segment that the actions and broadcasts carry, so
	 * receivers read STATUS under this plain key.
	 */
	private static final String PROPERTYNAME_STATUS = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS";
	private static final String PROPERTYNAME_FILENAME = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME";
	private static final String PROPERTYNAME_MAX_AGE_MILLISECS = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PROPERTYNAME_FILES_RES_ID = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID";
	private static final String PROPERTYNAME_TITLES_RES_ID = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PROPERTYNAME_DESCRIPTIONS_RES_ID = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PROPERTYNAME_TRACK_TYPES_RES_ID = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PROPERTYNAME_PLAYLIST_ID = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PROPERTYNAME_SAVE_AFTER_EXPANDING = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The actions a caller sets on the service intent. onHandleIntent matches them with equals,
	 * and an unknown action does nothing.
	 */
	private static final String ACTION_LOAD = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.action.CANCEL";

	/**
	 * Every result broadcast adds CATEGORY_DEFAULT, so a receiver's filter must add that category
	 * too.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.broadcast.ERROR";	
	
	/**
	 * Shared by every instance and by callers of the static accessors. LOAD and EXPAND replace it
	 * before broadcasting, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The volatile fields are written on the main thread (cancel, destroy) and read on the worker
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Holds the latest file job, whether load or save; each job replaces it.
	 */
	private volatile PlaylistFile playlistFile;

	/**
	 * Holds the builder of the latest EXPAND; it stays null until the first expansion.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Reads the persisted status so other components can query it without binding to the service,
	 * or UNKNOWN if nothing was stored. A stored name that is not a PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_FILE_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Callers set this before starting SAVE or EXPAND, because those jobs read it instead of an
	 * intent extra.
	 */
	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
		currentPlaylist = newCurrentPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they report the last setStatus of any instance,
	 * even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	/**
	 * The name given to the IntentService worker thread.
	 */
	public Audio51540_PlaylistManager() {
		super("Audio51540_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A file job is left alone while SAVING so a write in progress is not marked cancelled. The
	 * builder is cancelled in any state.
	 */
	@Override
	public void onDestroy() {
		// Cancel loading + expanding
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			// Marking the job cancelled lets the LOAD path see isCancelled when load returns.
			playlistFile.state = JobState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips the cancel check and goes straight to super.
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing in this instance clears this flag, so every later LOAD or EXPAND it
				// handles ends as cancelled.
				cancelled = true;

				// Cancel loading + expanding; a save is left to finish
				if (status != PlaylistStatus.SAVING && playlistFile != null) {
					// Unlike onDestroy, this marks the file job whether it is pending, running or
					// already finished.
					playlistFile.state = JobState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// If command to stop received, then stop service
				this.stopSelf();
			}
		}
		// Super queues every intent, CANCEL included, for onHandleIntent, where CANCEL then does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted first, so isLoadingOrExpanding reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				// The default max age of 86400000 ms is 24 × 60 × 60 × 1000. A value of 0 or less
				// turns the age check off in loadPlaylist.
				final String fileName = intent.getStringExtra(PROPERTYNAME_FILENAME);
				// Default maximum age: one day
				final long maxAgeMilliSeconds = intent.getLongExtra(PROPERTYNAME_MAX_AGE_MILLISECS, 86400000L);

				// A missing or empty file name goes straight to ERROR_LOADING without touching any
				// file.
				if (fileName != null && !"".equals(fileName)) {
					// Blocks the worker thread until the file is read, found missing or fails.
					final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSeconds);

					// Cancellation is checked after loading and overrides any playlist that was
					// read.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						// This overwrites whatever loadPlaylist set, FRESH included, so the error
						// broadcast carries CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);					
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast so receivers calling
								// getCurrentPlaylist see it. Status stays FRESH, as loadPlaylist
								// set it.
								Audio51540_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(PROPERTYNAME_FILENAME, fileName);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Receivers treat NOT_LOADED as the cue to request an EXPAND; the
							// Audio51541 receiver calls expandPlaylist.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(PROPERTYNAME_STATUS, status.name());
							broadcastIntent.putExtra(PROPERTYNAME_FILENAME, fileName);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Persisted before any work, so isExpanding and isSavingOrExpanding report it
				// while the builder runs.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist templatePlaylist = Audio51540_PlaylistManager.getCurrentPlaylist(); // We use current playlist as a template 
				Playlist expandedPlaylist = null;

				// With no template, the else branch reports ERROR_EXPANDING with neither a file
				// name nor an id.
				if(templatePlaylist != null) {
					// Read up front so the cancel and error broadcasts can name the playlist even
					// when no result exists.
					final String playlistId = templatePlaylist.getId();

					// Each resource id is 0 when its extra is absent.
					final int filesResId = intent.getIntExtra(PROPERTYNAME_FILES_RES_ID , 0);
					final int titlesResId = intent.getIntExtra(PROPERTYNAME_TITLES_RES_ID , 0);
					final int descriptionsResId = intent.getIntExtra(PROPERTYNAME_DESCRIPTIONS_RES_ID , 0);
					final int trackTypesResId = intent.getIntExtra(PROPERTYNAME_TRACK_TYPES_RES_ID , 0);
					final String fileName = intent.getStringExtra(PROPERTYNAME_FILENAME);
					// Saving needs the extra set to true and a non-empty name. A null name passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(PROPERTYNAME_SAVE_AFTER_EXPANDING , false));

					// An earlier CANCEL on this instance stops the job before any resources are
					// read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylist.getId());
						return;
					} else {
						if (templatePlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// Each job gets a new builder, stored in the field so a CANCEL on
								// the main thread can stop it midway.
								expander = new PlaylistBuilder(templatePlaylist.getId(), templatePlaylist.getTitle());
								if (expander != null) {
									final String[] tracks = resources.getStringArray(filesResId);
									final String[] trackNames = resources.getStringArray(titlesResId);
									final String[] trackDescriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypesStr = resources.getStringArray(trackTypesResId);
									// Id and title come in through the builder's constructor and
									// the description is copied from the template; the tracks come
									// from the four arrays.
									expandedPlaylist = expander.setDescription(templatePlaylist.getDescription()).addTracks(tracks, trackNames, trackDescriptions, trackTypesStr).build();
								}
							}
						}
					}

					// Checked before the result so a cancelled build is never published, even if
					// it returned a playlist.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if(expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast so receivers calling
							// getCurrentPlaylist get the expanded list.
							Audio51540_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra(PROPERTYNAME_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Status then moves from EXPANDED to SAVING, then to SAVED or
						// ERROR_SAVING, each persisted in turn.
						if(saveAfterExpanding) {
							// This runs on the same worker thread before the next queued intent,
							// so a LOAD queued behind it finds the file already written.
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						// Reached when the builder returned null without being cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set before saving so onDestroy does not mark the file job cancelled.
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever the static holds, which the caller set before starting SAVE; a
				// null playlist ends in ERROR_SAVING.
				Playlist playlist = Audio51540_PlaylistManager.getCurrentPlaylist();
				final String fileName = intent.getStringExtra(PROPERTYNAME_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null unless the saved copy exists and is fresh, and leaves the outcome in status.
	 * The clock is read before load, so the time load takes does not count toward the age.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSeconds) {
		Playlist result = null;

		// Create new file
		this.playlistFile = new PlaylistFile();

		if (playlistFile != null) {
			try {
				// Load file statistics in memory
				final long currentTimeMillis = System.currentTimeMillis();
				// A FileNotFoundException from load maps to NOT_FOUND, and any other IOException
				// maps to ERROR_LOADING.
				playlistFile.load(this, fileName);

				// A job cancelled during load takes neither branch, so the status stays LOADING
				// here and onHandleIntent then reports CANCELLED_LOADING.
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Age of the saved playlist
					final long elapsedMilliSeconds = currentTimeMillis - playlistFile.timestamp; 	
					// A timestamp in the future counts as stale too. With the one-day default, a
					// copy saved 90,000,000 ms (25 h) ago is STALE, and one saved 3,600,000 ms ago
					// is read.
					if (maxAgeMilliSeconds > 0L && (elapsedMilliSeconds < 0L || elapsedMilliSeconds > maxAgeMilliSeconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Loading from file...
						result = playlistFile.getPlaylist(this);
						// FRESH is set even if getPlaylist returned null; onHandleIntent then
						// sends NOT_LOADED carrying FRESH.
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);			
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);		
			}
		}

		return result;
	}

	/**
	 * Any null or empty argument, or an IOException from save, ends in ERROR_SAVING and an error
	 * broadcast. The SAVED broadcast goes out only after save returns.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// Becomes true only when save returns without an exception; every other path ends in the
		// error branch below.
		boolean saved = false;
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// Set here again because EXPAND reaches this method without going through the SAVE
			// branch.
			setStatus(PlaylistStatus.SAVING);

			// Replaces the field so a cancel received afterwards marks this write job, not an
			// earlier load job.
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile != null) {
				try {
					// While the status is SAVING, a CANCEL on the main thread cannot mark this
					// job, so the write runs to completion.
					playlistFile.save(this, fileName);
					saved = true;

					setStatus(PlaylistStatus.SAVED);

					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(PROPERTYNAME_FILENAME, fileName);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if(!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * The field is set first because broadcasts read it. commit() writes synchronously, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;		
		SharedPreferences preferences = this.getSharedPreferences(PREF_FILE_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if(preferences != null) { 
			SharedPreferences.Editor editor = preferences.edit();		
			if(editor != null) {		
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra is the current field, so callers set the status before calling this. A null
	 * file name or id is left out of the extras.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PROPERTYNAME_STATUS , status.name());
		if(fileName != null) {
			broadcastIntent.putExtra(PROPERTYNAME_FILENAME, fileName);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(PROPERTYNAME_PLAYLIST_ID, playlistId);
		}			
		sendBroadcast(broadcastIntent);
	}
}

/*
 * Provides the same LOAD, EXPAND, SAVE and CANCEL jobs as Audio51541_PlaylistManager, but under
 * its own action strings, its own SharedPreferences file and its own static playlist, so the two
 * services' statuses and playlists stay apart. The extra names are shared with that class. Jobs
 * run one at a time on the IntentService worker thread; each status change is persisted through
 * updateStatus, and each outcome is broadcast. EXPAND and SAVE act on the static playlist, so they
 * rely on an earlier LOAD or EXPAND having filled it.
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

public class Audio51542_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it survives the service stopping and being recreated; it is null until a LOAD or
	 * EXPAND succeeds or setCurrentPlaylist assigns it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile since the worker thread writes it while the main thread reads it in onStartCommand
	 * and onDestroy to decide whether cancelling may touch a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder expander;
	/**
	 * Only CANCEL sets it and nothing clears it, so each later LOAD or EXPAND on this instance is
	 * reported as cancelled.
	 */
	private volatile boolean cancelled;

	
	public Audio51542_PlaylistManager() {
		super("Audio51542_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only if the load neither failed nor was cancelled and its timestamp is
	 * within maxAge of now; otherwise it returns null, with status saying why. For example, maxAge
	 * 3600000 and a file one day old give age 86400000, beyond the limit, so STALE. A maxAge of
	 * zero or less accepts any age, while a negative age, from a future timestamp, is STALE.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAge) {
		Playlist playlist = null;
		// Held in the field so onStartCommand and onDestroy can set its state to CANCELLED
		// mid-load.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFileName);
				// A cancelled load leaves the status to the caller; a failed one is ERROR_LOADING.
				if (!playlistFile.isCancelled() && ! playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// The FileNotFoundException catch has to come before the IOException one, its
				// superclass, for this NOT_FOUND status to be reached.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Gives the status last persisted by updateStatus, or UNKNOWN before any write; a stored name
	 * that no longer matches a constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if(sharedPreferences.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));			
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;		
	}

	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING and no write. Otherwise it
	 * sets SAVING before writing, and that status is what stops the cancel paths from marking this
	 * job CANCELLED.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, playlistFileName);
					updateStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", playlistFileName);
					this.sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}			
	}

	/**
	 * The field is updated before the preferences since broadcastError reads it; commit is
	 * synchronous, so the value is readable through readStatus once this returns.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences sharedPreferences = this.getSharedPreferences("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString("STATUS", newStatus.name());
				sharedPreferencesEditor.commit();
			}
		}
	}

	/**
	 * Sends the status field, so callers must store the failing status with updateStatus first.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS", status.name());
		if (playlistFileName != null) {
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", playlistFileName);
		}
		if (playlistId != null) {
			intent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {		
		super.onCreate();
	}

	/**
	 * A load or expand still running or pending is cancelled; a save is allowed to complete.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = JobState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The worker thread handles queued intents strictly one after another, so the jobs never run
	 * concurrently.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.LOAD".equals(action)) {	
				updateStatus(PlaylistStatus.LOADING);
				String playlistFileName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
				// Without the extra, maxAge is 86400000 ms, that is 24 × 60 × 60 × 1000, one day.
				long maxAge = intent.getLongExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (playlistFileName != null && ! "".equals(playlistFileName)) {
					Playlist playlist = loadPlaylist(playlistFileName, maxAge);
					// An expander cancelled during an earlier EXPAND on this instance also turns
					// this load into CANCELLED_LOADING.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent responseIntent = new Intent();
								responseIntent.setAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_LOADED");
								responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								responseIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", playlistFileName);
								this.sendBroadcast(responseIntent);
							}
						} else {
							Intent responseIntent = new Intent();
							responseIntent.setAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Says why nothing was loaded: NOT_FOUND, STALE or ERROR_LOADING.
							responseIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS", status.name());
							responseIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", playlistFileName);
							this.sendBroadcast(responseIntent);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if ("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.EXPAND".equals(action)) {
				// Adds the tracks named by four string-array resources to the shared playlist,
				// which the result then replaces.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Every id defaults to 0 and has to name a string array; getStringArray throws
					// Resources.NotFoundException otherwise.
					int filesArrayResId = intent.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayResId = intent.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayResId = intent.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesArrayResId = intent.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFileName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
					// A null name is not equal to the empty string, so with the save extra set
					// this is true and the later save fails with ERROR_SAVING.
					final boolean isSaveAfterExpand = ! "".equals(playlistFileName) && intent.getBooleanExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Assigned to the field before the build so a CANCEL on the main
								// thread can call cancel on it.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
								if (expander != null) {
									String [] filesArray = resources.getStringArray(filesArrayResId);
									String [] titlesArray = resources.getStringArray(titlesArrayResId);
									String [] descriptionsArray = resources.getStringArray(descriptionsArrayResId);
									String [] trackTypesArray = resources.getStringArray(trackTypesArrayResId);
									expandedPlaylist = expander
											.withTracks(playlist.getTracks())
											.withCurrentIndex(playlist.getCurrentIndex())
											.setDescription(playlist.getDescription())
											.withTimestamp(playlist.getTimestamp())
											.addTracks(filesArray,
													titlesArray,
													descriptionsArray,
													trackTypesArray)
											.build();
								}
							}
						}
					}
					// If the builder was cancelled, the cancel is reported and any built playlist
					// is ignored.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);					
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent responseIntent = new Intent();
							responseIntent.setAction("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							responseIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							this.sendBroadcast(responseIntent);
						}
						// The save follows the EXPANDED broadcast, so status goes on to SAVING and
						// then SAVED or ERROR_SAVING.
						if (isSaveAfterExpand) {
							savePlaylist(expandedPlaylist, playlistFileName);
						}						
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// If no LOAD or EXPAND has set a playlist, this is null and savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String playlistFileName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, playlistFileName);
			} else if ("fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelled is already set by onStartCommand
			}
		}
	}

	/**
	 * Handles CANCEL on the main thread before queuing, so it takes effect without waiting for the
	 * current job. A queued copy reaching onHandleIntent does nothing further.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			// A save in progress is not interrupted; only a load job is marked cancelled.
			if (status != PlaylistStatus.SAVING && playlistFile != null) {
				playlistFile.state = JobState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}

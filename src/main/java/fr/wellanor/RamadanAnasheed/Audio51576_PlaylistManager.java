/*
 * Handles playlist LOAD, EXPAND and SAVE intents on a single IntentService worker thread and
 * announces each result as a broadcast whose action uses this class's own prefix. A loaded file
 * becomes the static current playlist only if it is younger than a maximum age. EXPAND copies that
 * playlist, appends tracks described by four string-array resources and may save the result.
 * Progress is stored as a PlaylistStatus in a volatile field and in a private preferences file
 * that differs from the other manager's, so each service's status helpers see only its own work.
 * CANCEL is handled on arrival in onStartCommand by setting flags that the worker checks between
 * stages.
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

public class Audio51576_PlaylistManager extends IntentService {

	/**
	 * Static and shared within the process; only a successful LOAD or EXPAND, or a direct
	 * setCurrentPlaylist call, replaces it, and EXPAND and SAVE read it as input.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the main thread reads it in onStartCommand and onDestroy while the worker
	 * thread writes it; SAVING shields an active save from cancellation.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the most recent load or save job, so that cancellation can reach it by setting its
	 * state.
	 */
	private volatile PlaylistFile store;
	/**
	 * Holds the most recent expansion builder, so that it can be cancelled; LOAD also checks its
	 * cancelled flag.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Only CANCEL sets it and nothing resets it, so any later LOAD or EXPAND on this instance is
	 * reported as cancelled.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A non-null result requires a completed load, not cancelled and not failed, and an age within
	 * the limit. Otherwise it returns null with status NOT_FOUND, ERROR_LOADING or STALE. A
	 * cancelled load sets no status and lets the caller record CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;

		store = new PlaylistFile();
		if (store != null) {
			// The narrower FileNotFoundException handler has to come first, since it extends
			// IOException.
			try {
				// The time is read before loading so that the read time does not inflate the age.
				long now = System.currentTimeMillis();
				store.load(this,fileName);
				if (store.isCancelled()||store.isFailed()) {
					// loading was cancelled (the caller reports it) or failed
					if (store.isFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long age = now - store.timestamp;
					// Example: with maxAge 3600000, a timestamp 4000000 ms old gives STALE, and
					// one 1000 ms in the future gives a negative age, also STALE. A maxAge of 0
					// accepts the file whatever its age.
					if (maxAgeMillisecs > 0
							&& (age < 0 || age > maxAgeMillisecs)) {
						// playlist is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// playlist is within max age
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// playlist file was not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// failed reading playlist
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN until setStatus has stored something. Because the store holds only enum
	 * names written by setStatus, valueOf does not meet an unknown string in normal use.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager",
				Context.MODE_PRIVATE);
		return (prefs != null && prefs.contains("STATUS")) ? PlaylistStatus
				.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name())) : defaultStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves only with a playlist and a non-empty name. Any missing input or IOException falls
	 * through to ERROR_SAVING plus an error broadcast that carries the given name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist!=null && fileName!=null && !"".equals(fileName)) {
			// Setting SAVING before the write keeps onStartCommand and onDestroy from marking this
			// store cancelled mid-save.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			if (store != null) {
				try {
					store.save(this,fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME",
							fileName);
					sendBroadcast(broadcastIntent);
					// The early return is the only way to skip the ERROR_SAVING report below.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// playlist is not saved, signal error
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * The field serves this instance, and the preferences entry serves the static checks; commit
	 * is synchronous, so readers see the value at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The receiver gets the status at the time of the error and, when known, the file name or
	 * playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null)
			errorIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", filename);
		if (playlistId!=null)
			errorIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}

	/**
	 * Derived from the persisted status, not from the instance field, so callers need only a
	 * context.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus playlistStatus = readStatus(ctx);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus playlistStatus = readStatus(ctx);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	public Audio51576_PlaylistManager() {
		super("Audio51576_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancellation here follows the same rule as CANCEL: a save in progress is not interrupted,
	 * while a pending or running expansion is.
	 */
	@Override
	public void onDestroy() {
		// cancel operations if possible and appropriate
		if (! (status == PlaylistStatus.SAVING) ) {
			if (store!=null) {
				if (store.isPending()||store.isRunning())
					store.state = JobState.CANCELLED;

			}
		}

		if (expander!=null) {
			if (expander.isPending()||expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Intents are processed sequentially on one worker thread; a CANCEL that reaches here is
	 * ignored because onStartCommand already acted on it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Per the IntentService contract the intent may be null on a service restart, and it is
		// then skipped.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.LOAD".equals(action)) {
			// The status becomes LOADING before the file name is validated, so pollers see
			// activity at once.
			setStatus(PlaylistStatus.LOADING);
			String fileName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
			// The default maximum age is 86400000 ms, which is 24 hours.
			long maxAge = intent.getLongExtra(
					"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
			if (fileName==null||"".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			} else {
				Playlist playlist = loadPlaylist(fileName,maxAge);
				// Cancellation is judged after loading returns, so a playlist read just before the
				// cancel is discarded as CANCELLED_LOADING.
				if (cancelled||(store!=null && store.isCancelled())||(expander!=null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else {
					// send broadcast depending on whether the playlist could be
					// loaded or not
					if (playlist != null) {
						if (playlist!=null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before broadcasting so receivers can
							// fetch it right away.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(
									"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The status extra holds the reason set by loadPlaylist, such as STALE or
						// NOT_FOUND.
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra(
								"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
					}
				}
			}
		} else if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.EXPAND".equals(action)) {
			// Expansion starts from whatever playlist the last LOAD or EXPAND stored statically.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = getCurrentPlaylist();
			if (playlist != null) {
				String playlistId = playlist.getId();
				// Missing extras leave the id at 0; all four arrays are read and passed to
				// addTracks as a set.
				int filesResId = intent.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID",
						0);
				int titlesResId = intent
						.getIntExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra(
						"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra(
						"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String fileName = intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
				// Saving after expanding needs both the flag and a file name that is not empty; a
				// null name reaches savePlaylist and fails there.
				boolean shouldSaveAfterExpanding = (!"".equals(fileName))
						&& intent.getBooleanExtra(
								"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				Playlist expandedPlaylist = null;
				// An earlier CANCEL stops the request before any resources are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlist.getId());
					return;
				} else if (playlist!=null) {
					Resources res = getResources();
					if (res != null) {
						expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (expander != null) {
							String[] resourceFileNames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypeNames = res
									.getStringArray(trackTypesResId);

							// The result keeps the source playlist's id, title, modes and current
							// index, followed by its tracks and then the resource tracks.
							expandedPlaylist = expander
									.withTracks(playlist.getTracks())
									.setPlaylistMode(playlist.getPlaylistMode())
									.setRepeatMode(playlist.getRepeatMode())
									.withCurrentIndex(playlist.getCurrentIndex())
									.addTracks(resourceFileNames, titles, descriptions,
											trackTypeNames).build();
						}
					}
				}
				
				// This second check catches a cancel that arrived while build was running and
				// reports it in place of a result.
				if (expander!=null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist!=null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra(
								"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					
					// The save follows the EXPANDED broadcast, so receivers first get the expanded
					// playlist and then the save result.
					if (shouldSaveAfterExpanding) {
						savePlaylist(expandedPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,playlistId);
				}
			} else {
				// Without a current playlist, EXPAND fails at once and the error carries no id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,null);
			}
		} else if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.SAVE".equals(action)) {
			// SAVE uses the current playlist; if none has been set, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME"));
		} else if ("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.CANCEL".equals(action)) {
			// handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL can flag the running job at once
	 * instead of waiting in the queue. Saves are spared, and the service asks to stop itself.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& "fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// signal operations that should be cancelled now
			cancelled = true;

			if (status != PlaylistStatus.SAVING && store!=null) {
				store.state = JobState.CANCELLED;
			}
			if (expander!=null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

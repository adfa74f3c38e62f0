package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves the current playlist
 * on a separate handler thread, and broadcasts the result of each request.
 */
public class Audio51577_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance and is shared with every caller of
	 * getCurrentPlaylist in the process.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are written on the worker thread and read on the main thread in onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads the playlist stored in the given file, unless it is older than
	 * maxAge milliseconds.
	 * 
	 * @param inFile
	 * @param maxAge
	 * @return the loaded playlist, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(String inFile, long maxAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, inFile);
				if (playlistStore.isCancelled() == true) {
					// cancelled.
				} else if (playlistStore.isFailed()) {
					// the file could not be parsed.
					// we'll treat it the same as if there was no playlist.
					updateStatus(PlaylistStatus.NOT_FOUND);
				} else {
					// check whether the playlist is stale.
					long age = now - playlistStore.timestamp;
					// A maxAge of zero or less turns the check off. A negative age means the
					// timestamp lies in the future and is treated as stale. With the default of
					// 86,400,000 ms, an age of 90,000,000 ms is stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// playlist is too old.
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// no playlist stored in this file.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * @param context
	 * @return the last status stored in the preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_KEY_STATUS)) {
				// valueOf throws IllegalArgumentException for a stored name that is not a
				// constant, so renaming a PlaylistStatus constant breaks reading values saved
				// earlier.
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, 
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * @param p
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	public Audio51577_PlaylistManager() {
		// Names the worker thread. Intents are handled one at a time, in order.
		super("Audio51577_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel anything that we can while the service shuts down.
		// nothing is cancelled while we're saving the playlist, so that we're
		// sure to keep it.
		if (status != PlaylistStatus.SAVING &&
				playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			// cancel any active loading or saving
			playlistStore.state = JobState.CANCELLED;
		}
		if (playlistExpander != null &&
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			// cancel any active expanding
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @param p
	 * @param outFile
	 */
	private void savePlaylist(Playlist p, String outFile) {
		// Reports ERROR_SAVING with whatever filename was given, which may be null.
		if (p == null || outFile == null || "".equals(outFile)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(outFile, null);
			return;
		}

		updateStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistFile(p);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, outFile);
				updateStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", outFile);
				sendBroadcast(i);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(outFile, null);
				return;
			}
		}
	}

	private static final String PREFS_FILE = "fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Update the current status of activity.
	 * 
	 * @param status
	 */
	private void updateStatus(PlaylistStatus status) {
		// Persisted with a synchronous commit so that the static is* checks, which read the
		// preferences rather than this field, see the new state at once.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status as an error.
	 * 
	 * @param file
	 * @param playlistId
	 */
	private void broadcastError(String file, String playlistId) {
		Intent i = new Intent();
		i.setAction("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so updateStatus must run before each call.
		i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS", status.name());
		if (file != null)
			i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", file);
		if (playlistId != null)
			i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.LOADING
				|| st == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.SAVING
				|| st == PlaylistStatus.EXPANDING;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String inFile = intent
						.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra(
						"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000L); // 24 hours...
				if (inFile == null || "".equals(inFile)) {
					// bad filename, should never happen...
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(inFile, null);
				} else {
					Playlist playlist = loadPlaylist(inFile, maxAge);
					// Checked before the result, so a cancelled load never replaces the current
					// playlist even when the file was read.
					if (cancelled
							|| playlistStore != null && playlistStore.isCancelled()
							|| playlistExpander != null && playlistExpander.isCancelled()) {
						// broadcast cancellation
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(inFile, null);
					} else if (playlist != null) {
						Intent i = new Intent();
						i.setAction("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before broadcasting so receivers already see the new playlist
						// through getCurrentPlaylist.
						currentPlaylist = playlist;
						i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", inFile);
						sendBroadcast(i);
					} else {
						Intent i = new Intent();
						i.setAction("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// One of STALE, NOT_FOUND or ERROR_LOADING at this point.
						i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME", inFile);
						sendBroadcast(i);
					}
				}
			} else if ("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				String plistId = null;
				Playlist expanded = null;
				// Taken once, so a later setCurrentPlaylist does not change the playlist being
				// expanded.
				Playlist p = currentPlaylist;
				if (p != null) {
					plistId = p.getId();
					// expand the playlist using the list of audios/urls in the
					// app resources
					int audiosResId = intent.getIntExtra(
							"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = intent.getIntExtra(
							"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra(
							"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String outFile = intent
							.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(outFile)) {
						save = intent.getBooleanExtra(
								"fr.wellanor.RamadanAnasheed.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else if (p != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistBuilder(p.getId(),
									p.getTitle());
							if (playlistExpander != null) {
								String[] audios = res
										.getStringArray(audiosResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);
								// expand the playlist from the list of
								// resources.
								expanded = playlistExpander.setDescription(p.getDescription())
										.withTimestamp(p.getTimestamp())
										.withTracks(p.getTracks())
										.addTracks(audios, titles, descs, types).build();
							}
						}
					}
					if (playlistExpander != null
							&& playlistExpander.isCancelled()) {
						// playlist expanding was cancelled.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plistId);
					} else if (expanded == null) {
						// playlist expanding failed for some reason.
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plistId);
					} else {
						// success. expanded playlist.
						updateStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							Intent i = new Intent();
							i.setAction("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, as with loading.
							currentPlaylist = expanded;
							i.putExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.PLAYLIST_ID",
									expanded.getId());
							sendBroadcast(i);
						}
						// save the playlist if requested.
						if (save) {
							// Runs only after EXPANDED has been broadcast, so a save failure is
							// reported separately and does not undo the expansion.
							savePlaylist(expanded, outFile);
						}
					}
				} else {
					// no playlist to expand! That shouldn't happen...
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				final String file = intent
						.getStringExtra("fr.wellanor.RamadanAnasheed.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, file);
			} else if ("fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do here; onStartCommand() takes care of
				// cancellation.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
				"fr.wellanor.RamadanAnasheed.Audio51577.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// set the flag to let the currently running operations know
			// that they were cancelled.
			cancelled = true;
			if (status != PlaylistStatus.SAVING && playlistStore != null) {
				playlistStore.state = JobState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// and finally stop the service.
			stopSelf();
		}
		// The CANCEL intent is still queued and reaches onHandleIntent later, where it is ignored.
		return super.onStartCommand(intent, flags, startId);
	}

}

package fr.wellanor.RamadanAnasheed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The AudioCacheStore methods forward to cache and return a neutral default when cache is null,
 * which it is after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * A start with this action runs onCreate if needed and does nothing else.
	 */
	static final String ACTION_START = "fr.wellanor.RamadanAnasheed.AudioCache.action.START";

	/**
	 * Every event this service sends carries CATEGORY_DEFAULT.
	 */
	static final String BCAST_DOWNLOADED = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.DOWNLOADED";
	static final String BCAST_DOWNLOADING = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.DOWNLOADING";
	static final String BCAST_ALREADY_IN_CACHE = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.ALREADY_IN_CACHE";
	static final String BCAST_CANCELLED = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.CANCELLED";
	static final String BCAST_DELETED = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.DELETED";
	static final String BCAST_ERROR = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.ERROR";
	static final String BCAST_STATUS_CHANGE = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.STATUS_CHANGE";

	static final String BCAST_SAVED = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.SAVED";
	static final String BCAST_LOADED = "fr.wellanor.RamadanAnasheed.AudioCache.broadcast.LOADED";

	/**
	 * These extra keys are shared with the receivers and the helper services.
	 */
	static final String PARAM_FILENAME = "fr.wellanor.RamadanAnasheed.extra.FILENAME";
	static final String PARAM_FROM_URI = "fr.wellanor.RamadanAnasheed.extra.FROM_URI";
	static final String PARAM_TO_PATH = "fr.wellanor.RamadanAnasheed.extra.TO_PATH";
	static final String PARAM_FILE = "fr.wellanor.RamadanAnasheed.extra.FILE";

	static final String PARAM_AUDIO_CACHE = "fr.wellanor.RamadanAnasheed.extra.AUDIO_CACHE";

	static final String PARAM_OVERWRITE = "fr.wellanor.RamadanAnasheed.extra.OVERWRITE";
	static final String PARAM_ERROR_MESSAGE = "fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE";
	static final String PARAM_AUTOPLAY = "fr.wellanor.RamadanAnasheed.extra.AUTOPLAY";

	static final String PARAM_STATUS = "fr.wellanor.RamadanAnasheed.extra.STATUS";

	static final String ACTION_SAVE_CACHE = "fr.wellanor.RamadanAnasheed.AudioCache.action.SAVE_CACHE";
	static final String ACTION_LOAD_CACHE = "fr.wellanor.RamadanAnasheed.AudioCache.action.LOAD_CACHE";
	static final String ACTION_SET_ITEM = "fr.wellanor.RamadanAnasheed.AudioCache.action.SET_ITEM";
	static final String ACTION_DOWNLOAD = "fr.wellanor.RamadanAnasheed.AudioCache.action.DOWNLOAD";
	static final String ACTION_DELETE = "fr.wellanor.RamadanAnasheed.AudioCache.action.DELETE";

	/**
	 * cacheFileName is the file the current map was loaded from, and empty means none is loaded;
	 * only the loader receiver sets it. pendingFileName is the file to load once the current save
	 * finishes.
	 */
	String cacheFileName = "";
	String pendingFileName = "";

	/**
	 * It starts as an empty map, is replaced by each successful load and becomes null in
	 * onDestroy, hence the null checks throughout.
	 */
	AudioCacheStore cache = new AudioCacheMap();

	AudioCacheListener listener;
	private final Handler handler = new Handler();

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * The saving and loading names identify the operation in flight; receivers match results
	 * against them and reset them to empty.
	 */
	boolean saving;
	String savingFileName;

	boolean loading;
	String loadingFileName;

	/**
	 * From API 33, a receiver registered at runtime must state whether it is exported;
	 * RECEIVER_NOT_EXPORTED limits these receivers to this app's broadcasts.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * The map is parcelled into the intent, so cache must be an AudioCacheMap at this point.
	 */
	private void saveCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null) {
				// A second saveCache("a.dat") before its result arrives is ignored, because
				// savingFileName still holds "a.dat".
				if (!filename.equals(savingFileName)) {
					Intent intent = new Intent(this, AudioCacheSaver.class);
					intent.putExtra(PARAM_AUDIO_CACHE, (AudioCacheMap) cache);
					intent.putExtra(PARAM_FILENAME, filename);
					saving = true;
					savingFileName = filename;
					startService(intent);
				}
			}
		}
	}


	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (cache != null) {
				// A repeat request for the file already loading is ignored until the loader
				// receiver resets loadingFileName.
				if (!filename.equals(loadingFileName)) {
					Intent intent = new Intent(this, AudioCacheLoader.class);
					intent.putExtra(PARAM_FILENAME, filename);
					loading = true;
					loadingFileName = filename;
					startService(intent);
					if (filename.equals(pendingFileName)) {
						pendingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * If cacheFileName is "a.dat" and "b.dat" is requested, "b.dat" becomes pending and "a.dat" is
	 * saved; the saver receiver then calls loadCache("b.dat"). With no file loaded, the request
	 * loads at once, and a request for "a.dat" needs no work.
	 */
	public final void requestCacheLoad(String filename) {
		if (filename != null && filename.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				//empty - load now
				loadCache(filename);
			} else {
				if (!filename.equals(cacheFileName)) {
					//not empty, not the requested file - save cache
					pendingFileName = filename;
					saveCache(cacheFileName);
				} else {
					//name match - we're OK - cache loaded
					pendingFileName = "";
				}
			}
		}
	}

	//cancel download if currently downloading
	public final void cancelDownload(String fromUri) {
		if (cache != null && fromUri != null) {
			if (fromUri.length() > 0) {
				//check status
				CacheState status = cache.getStatus(fromUri);
				// A CANCEL is sent to the downloader only for a DOWNLOADING item; QUEUED and every
				// other status are left alone.
				if (status != CacheState.QUEUED) {
					if (status == CacheState.DOWNLOADING) {
						Intent intent = new Intent("fr.wellanor.RamadanAnasheed.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
						intent.putExtra(PARAM_FROM_URI, fromUri);
						startService(intent);
					}
				}
			}
		}
	}

	//delete the cached item
	public final boolean deleteItem(String fromUri) {
		// The result is true as soon as the item qualifies, which needs a non-empty URI, an
		// available network and a cached item; the file removal itself finishes later and reports
		// through DeleteFileCallback.
		boolean success = false;
		if (cache != null && fromUri != null) {
			if (fromUri.length() > 0 && NetworkState.isAvailable() && cache.isCached(fromUri)) {
				success = true;
				String filePath = cache.getFilePath(fromUri);
				if (filePath != null && filePath.length() > 0) {
					File whereTo = new File(filePath);
					// An existing file is removed by FileDeleteTask; if the file is already gone,
					// the entry is simply reset to not cached and READY.
					if (whereTo.exists()) {
						DeleteFileCallback callback = new DeleteFileCallback(this, fromUri, filePath);
						FileDeleteTask task = new FileDeleteTask(callback);
						task.execute(filePath);
					} else {
						//just update the cache
						cache.setItemCached(fromUri, false);
						cache.setItemStatus(fromUri, CacheState.READY);
					}
				}
			}
		}
		return success;
	}


	/**
	 * For example, isCached returns false, getStatus returns NONE and the string getters return ""
	 * while cache is null.
	 */
	@Override
	public final boolean isCached(String fromUri) {
		boolean cached = false;
		if (cache != null) {
			cached = cache.isCached(fromUri);
		}
		return cached;
	}

	@Override
	public final boolean hasItem(String fromUri) {
		boolean hasItem = false;
		if (cache != null) {
			hasItem = cache.hasItem(fromUri);
		}
		return hasItem;
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		CacheItem item = CacheItem.empty();
		if (cache != null) {
			item = cache.getItem(fromUri);
		}
		return item;
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		CacheState status = CacheState.NONE;
		if (cache != null) {
			status = cache.getStatus(fromUri);
		}
		return status;
	}

	@Override
	public final String getFilePath(String fromUri) {
		String filePath = "";
		if (cache != null) {
			filePath = cache.getFilePath(fromUri);
		}
		return filePath;
	}

	@Override
	public final String getItemTitle(String fromUri) {
		String title = "";
		if (cache != null) {
			title = cache.getItemTitle(fromUri);
		}
		return title;
	}

	@Override
	public final String getCacheDirectory() {
		String cacheDirectory = "";
		if (cache != null) {
			cacheDirectory = cache.getCacheDirectory();
		}
		return cacheDirectory;
	}

	public final boolean startDownload (String fromUri, boolean overwrite, boolean autoplay) {
		boolean success = false;

		if (cache != null && fromUri != null) {
			//do we already have this item?
			if (fromUri.length() > 0) {
				// An overwrite request skips the reuse check and always downloads when the network
				// is up.
				boolean download = overwrite;
				//does the item exist in the cache and is it marked as present
				if (!download && cache.isCached(fromUri)) {
					//check whether the file exists
					String filePath = cache.getFilePath(fromUri);
					File downloadFile = new File(filePath);
					// For a cached item whose file is on disk, the status becomes READY,
					// ALREADY_IN_CACHE is broadcast with the path and autoplay, and the method
					// returns true without downloading. If the file is missing, it falls through
					// and downloads again.
					if (downloadFile.exists()) {
						success = true;
						//update state
						cache.setItemStatus(fromUri, CacheState.READY);
						//broadcast result
						Intent intent = new Intent();
						intent.setAction(BCAST_ALREADY_IN_CACHE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(PARAM_FROM_URI, fromUri);
						intent.putExtra(PARAM_TO_PATH, filePath);
						intent.putExtra(PARAM_AUTOPLAY, autoplay);
						sendBroadcast(intent);
						return success;
					}
				}
				// Without a network the method returns false and the item's status is left as it
				// was.
				if (NetworkState.isAvailable()) {
					cache.setItemStatus(fromUri, CacheState.QUEUED);
					File cacheDirectory = new File(cache.getCacheDirectory());
					// The directory is created before a file path inside it is allocated.
					cacheDirectory.mkdirs();
					//start the download
					//pre-allocate the file name
					String toPath = cache.createFilePath(fromUri);
					// The path is stored first because the intent below reads it back from the
					// cache.
					cache.setItemPath(fromUri, toPath);

					//start the file downloader
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra(PARAM_FROM_URI, fromUri);
					intent.putExtra(PARAM_TO_PATH, cache.getFilePath(fromUri));
					intent.putExtra("fr.wellanor.RamadanAnasheed.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra(PARAM_AUTOPLAY, autoplay);
					// The downloader is always told not to overwrite, whatever the caller passed.
					intent.putExtra(PARAM_OVERWRITE, false);
					// The request accepts audio types, and text/html responses are marked as
					// unacceptable.
					ArrayList<String> notAcceptable = new ArrayList<String>();
					notAcceptable.add("text/html");
					intent.putStringArrayListExtra("fr.wellanor.RamadanAnasheed.extra.UNACCEPTABLE_MIME_TYPES", notAcceptable);
					startService(intent);
					success = true;
				}
			}
		}

		return success;
	}

	@Override
	public final void setListener (AudioCacheListener _listener) {
		listener = _listener;
	}

	/**
	 * These setters forward to cache and do nothing while it is null.
	 */
	@Override
	public final void setItemStatus(String uri, CacheState _status) {
		if (cache != null) {
			cache.setItemStatus(uri, _status);
		}
	}

	@Override
	public final void setItem (String uri, int fileSize, CacheState _status) {
		if (cache != null) {
			cache.setItem(uri, fileSize, _status);
		}
	}

	@Override
	public final void setSize (String uri, int fileSize) {
		if (cache != null) {
			cache.setSize(uri, fileSize);
		}
	}

	@Override
	public final void setItemPath (String uri, String _filePath) {
		if (cache != null) {
			cache.setItemPath(uri, _filePath);
		}
	}

	@Override
	public final void setItemCached (String uri, boolean _cached) {
		if (cache != null) {
			cache.setItemCached(uri, _cached);
		}
	}


	@Override
	public final String createFilePath (String fromUri) {
		String filePath = "";
		if (cache != null) {
			filePath = cache.createFilePath(fromUri);
		}
		return filePath;
	}


	final void broadcastDownloading(String fromURI, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FROM_URI, fromURI);
		intent.putExtra(PARAM_TO_PATH, toPath);
		sendBroadcast(intent);
	}


	final void broadcastDownloaded(String fromURI, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FROM_URI, fromURI);
		intent.putExtra(PARAM_TO_PATH, toPath);
		intent.putExtra(PARAM_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}


	final void broadcastDeleted(String fromURI, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FROM_URI, fromURI);
		intent.putExtra(PARAM_TO_PATH, toPath);
		sendBroadcast(intent);
	}


	/**
	 * BCAST_ERROR is shared with broadcastErrorMessage and broadcastFileError; this variant sends
	 * an empty file and no message.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILE, "");
		sendBroadcast(intent);
	}


	final void broadcastErrorMessage(String fromURI, String message) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_ERROR_MESSAGE, message);
		intent.putExtra(PARAM_FILE, fromURI);
		sendBroadcast(intent);
	}


	/**
	 * Used for both load and save cancellations, so receivers see only the file name, not which
	 * operation stopped.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction(BCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILENAME, file);
		sendBroadcast(intent);
	}


	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction(BCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILENAME, file);
		sendBroadcast(intent);
	}


	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction(BCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILENAME, file);
		sendBroadcast(intent);
	}


	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILE, file);
		sendBroadcast(intent);
	}


	/**
	 * The status is sent as its enum name, so receivers can turn it back into a CacheState with
	 * valueOf.
	 */
	final void broadcastStatusChange(final String fromUri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction(BCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_STATUS, status.name());
		intent.putExtra(PARAM_FILE, fromUri);
		sendBroadcast(intent);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this service.
		return new ServiceBinder(this);
	}


	@Override
	public boolean onUnbind(Intent intent){
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}


	@Override
	public void onCreate() {
		// An unset cache or the shared EMPTY map is replaced by a fresh map, so the listener is
		// never attached to the shared instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));

		// Each receiver is created and registered only once, guarded by its null field, and
		// onDestroy unregisters it again.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				//intent handler
				registerAppReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				//intent handler
				registerAppReceiver(saverReceiver, intentFilter);
				// Resetting the saving state here means that no earlier save name blocks the first
				// saveCache.
				saving = false;
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				//intent handler
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}


	@Override
	public void onDestroy() {
		// Unregistering happens before the final save, so the save started below sends its result
		// after the saver receiver is gone.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// savingFileName is cleared first so that the save below is not skipped as a repeat of
			// one already in flight.
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		//save the cache under its current filename
		saveCache(cacheFileName);

		if (cache != null) {
			// The listener is detached before the map is dropped, so the map no longer refers to
			// this service.
			cache.setListener(null);
		}

		cache = null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			//do nothing
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
			// If no file name is given, the fixed default cache file is used; the save branch
			// below does the same.
			if (filename == null || filename.length() == 0) {
				filename = "fr.wellanor.RamadanAnasheed_cache.dat";
			}
			loadCache(filename);
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
			if (filename == null || filename.length() == 0) {
				filename = "fr.wellanor.RamadanAnasheed_cache.dat";
			}
			saveCache(filename);
		} else if (action.equals(ACTION_SET_ITEM)) {
			//not handled
		} else if (action.equals(ACTION_DELETE)) {
			String fromUri = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
			deleteItem(fromUri);
		} else if (action.equals (ACTION_DOWNLOAD)) {
			//get audio cache parameters
			String fromUri = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
			boolean overwrite = intent.getBooleanExtra(AudioCacheService.PARAM_OVERWRITE, false);
			boolean autoplay = intent.getBooleanExtra(AudioCacheService.PARAM_AUTOPLAY, false);
			startDownload(fromUri, overwrite, autoplay);
		}

		// START_NOT_STICKY: if the process is killed, the service is not restarted until something
		// starts it again.
		return START_NOT_STICKY;
	}


}

/*
 * Answers storage questions for the cache from the external storage state alone. Writing needs a
 * mounted volume; reading also accepts a volume that is mounted read-only.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.Environment;

/**
 * Whether the cache can be used. The callers are static and have no Context, so no network
 * service can be asked; what is checked is the external storage the cached files live on. A
 * download that cannot reach its server ends in an ERROR broadcast.
 */
final class NetworkState {

	/** Storage can be written: downloads and deletes may go ahead. */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Storage can be read, so cached files may keep their cached flag. */
	static boolean isCachingEnabled() {
		String state = Environment.getExternalStorageState();
		// A read-only mount counts here, so cached files keep their flag even though isAvailable()
		// returns false and nothing can be downloaded or deleted.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** Queued downloads may be started again. */
	static boolean isDownloadingEnabled() {
		return isAvailable();
	}
}

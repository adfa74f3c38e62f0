/*
 * Reads a serialized HashMap of cache entries from the named private app file on the IntentService
 * worker thread and wraps it in an AudioCacheMap. It then broadcasts the map with the file name,
 * so the receiver can tell which file the reply is for.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the FILENAME file written by AudioCacheSaver and answers LOADED with the map, or ERROR.
 * A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
		AudioCacheMap cache = null;
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
			try {
				cache = new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
			} finally {
				// Closing in finally releases the file even when readObject throws.
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException | ClassNotFoundException e) {
			// A read or class failure leaves cache null, which turns the reply into ERROR with no
			// map extra.
			e.printStackTrace();
		}
		Intent responseIntent = new Intent();
		responseIntent.setAction("fr.wellanor.RamadanAnasheed.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name goes back in both outcomes, including ERROR.
		responseIntent.putExtra(AudioCacheService.PARAM_FILENAME, filename);
		if (cache != null) {
			responseIntent.putExtra(AudioCacheService.PARAM_AUDIO_CACHE, cache);
		}
		sendBroadcast(responseIntent);
	}
}

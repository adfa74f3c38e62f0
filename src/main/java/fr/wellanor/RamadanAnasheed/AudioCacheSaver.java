/*
 * Writes the items HashMap of a parcelled AudioCacheMap to a private app file on the IntentService
 * worker thread and broadcasts SAVED or ERROR with the file name. It writes the same format that
 * AudioCacheLoader reads back.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's private storage and answers SAVED
 * or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.PARAM_AUDIO_CACHE);
		String result = "ERROR";
		// A missing map, or a null or empty file name, skips writing and answers ERROR.
		if (cache != null && filename != null && filename.length() > 0) {
			try {
				ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, Context.MODE_PRIVATE));
				try {
					// Held on the map's own monitor, the one its synchronized methods also take,
					// so they cannot change the HashMap in mid-write.
					synchronized (cache) {
						out.writeObject(cache.items);
					}
				} finally {
					out.close();
				}
				// Reached only when both writeObject and close succeed; otherwise the IOException
				// leaves the result at ERROR.
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent responseIntent = new Intent();
		responseIntent.setAction("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast." + result);
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		responseIntent.putExtra(AudioCacheService.PARAM_FILENAME, filename);
		sendBroadcast(responseIntent);
	}
}

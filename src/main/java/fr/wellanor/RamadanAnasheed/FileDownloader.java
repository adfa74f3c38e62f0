/*
 * Each start intent is queued on the IntentService worker thread. A download intent either reuses
 * an existing file or streams the HTTP body to disk, broadcasting DOWNLOADING and then DOWNLOADED,
 * CANCELLED or ERROR, each with the uri, path and autoplay flag. Cancellation is state shared
 * between two threads: onStartCommand adds the uri to cancelledUris on the main thread, the copy
 * loop checks the set after every buffer, and the queued CANCEL intent removes the uri when the
 * worker reaches it.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches FROM_URI over HTTP into TO_PATH, one download at a time, and answers with the
 * FileDownloader broadcasts AudioCacheService's FileDownloaderReceiver listens to. A partial file
 * is deleted on error or cancel.
 */
public class FileDownloader extends IntentService {

	static final String ACTION_CANCEL = "fr.wellanor.RamadanAnasheed.FileDownloader.action.CANCEL";

	/**
	 * Uris cancelled by onStartCommand. A CANCEL applies to the downloads queued before it, so
	 * it is dropped when onHandleIntent reaches it.
	 */
	private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * The result becomes the action suffix, for example ...FileDownloader.broadcast.ERROR;
	 * errorMessage is added only when it is not null.
	 */
	private void broadcast(String result, String fromUri, String toPath, boolean autoplay, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast." + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.PARAM_FROM_URI, fromUri);
		intent.putExtra(AudioCacheService.PARAM_TO_PATH, toPath);
		intent.putExtra(AudioCacheService.PARAM_AUTOPLAY, autoplay);
		if (errorMessage != null) {
			intent.putExtra(AudioCacheService.PARAM_ERROR_MESSAGE, errorMessage);
		}
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String fromUri = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// By this point every download queued before the CANCEL has run, so clearing the uri
			// lets a later download of it proceed.
			cancelledUris.remove(fromUri);
			return;
		}
		String toPath = intent.getStringExtra(AudioCacheService.PARAM_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.PARAM_AUTOPLAY, false);
		// TO_PATH is required; new File throws NullPointerException on null, outside the try.
		File file = new File(toPath);
		// Without OVERWRITE a file already there is kept as the download.
		if (!intent.getBooleanExtra(AudioCacheService.PARAM_OVERWRITE, false) && file.exists()) {
			broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
			return;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			// Optional Accept header, sent as given.
			String accept = intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int responseCode = connection.getResponseCode();
			// Any final status other than 200 becomes an ERROR whose message holds the code and
			// the reason phrase.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode + " " + connection.getResponseMessage());
			}
			// An HTML page (an error or login page) is not the audio file asked for.
			String contentType = connection.getContentType();
			ArrayList<String> notAcceptable = intent.getStringArrayListExtra("fr.wellanor.RamadanAnasheed.extra.UNACCEPTABLE_MIME_TYPES");
			// Only the media type before any parameters is compared, so "text/html; charset=UTF-8"
			// is checked as "text/html"; the comparison is exact and case-sensitive.
			if (contentType != null && notAcceptable != null && notAcceptable.contains(contentType.split(";")[0].trim())) {
				throw new IOException("Unacceptable content type " + contentType);
			}
			// Sent only after the status and type checks pass, so an early ERROR has no
			// DOWNLOADING before it.
			broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// The cancel check runs after each read, so a cancel stops the copy within one
				// 8192-byte buffer and drops the bytes just read.
				while ((count = in.read(buffer)) != -1 && !cancelledUris.contains(fromUri)) {
					out.write(buffer, 0, count);
				}
			} finally {
				// Both streams close even when a read or write throws; the exception then reaches
				// the catch below.
				out.close();
				in.close();
			}
			// A cancel that arrives after the last read still discards the finished file.
			if (cancelledUris.contains(fromUri)) {
				file.delete();
				broadcast("CANCELLED", fromUri, toPath, autoplay, null);
			} else {
				broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
			}
		} catch (IOException e) {
			// With OVERWRITE set, this also removes a file an earlier download left at the same
			// path.
			file.delete();
			broadcast("ERROR", fromUri, toPath, autoplay, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * CANCEL is taken here, on the main thread, because onHandleIntent gets it only after the
	 * running download ends.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Only the cancel is recorded here; super still queues the intent, whose turn in
			// onHandleIntent clears the uri again.
			cancelledUris.add(intent.getStringExtra(AudioCacheService.PARAM_FROM_URI));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

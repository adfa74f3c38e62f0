/*
 * Runs readStatusPage on an AsyncTask worker thread, with the stream uri as the first argument,
 * and delivers the parsed StreamMetadata to the MetadataCallback on the main thread.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast v1 status page (/7.html on the stream's server) on a background
 * thread. Its body holds seven comma-separated fields: current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate and song title. It hands the result to the
 * listener unless the task was cancelled.
 */
public final class DescriptorInfoTask extends AsyncTask implements InfoLoadTask {

	/**
	 * Not final, because onCancelled clears it.
	 */
	private MetadataCallback listener;


	/**
	 * Any failure (network, missing or malformed page) yields StreamMetadata.empty ().
	 */
	private static StreamMetadata readStatusPage (String uri) {
		HttpURLConnection connection = null;
		StringBuilder page = new StringBuilder ();
		String line;

		try {
			// Resolving "/7.html" against the uri keeps its scheme, host and port and replaces the
			// whole path, so a uri ending in /stream reads /7.html on the same server.
			connection = (HttpURLConnection) new URL (new URL (uri), "/7.html").openConnection ();
			// The server sends the status page only to browsers; other clients get the stream.
			connection.setRequestProperty ("User-Agent", "Mozilla/5.0");
			BufferedReader reader = new BufferedReader (new InputStreamReader (connection.getInputStream (), "UTF-8"));
			try {
				while ((line = reader.readLine ()) != null) {
					page.append (line);
				}
			} finally {
				reader.close ();
			}
			// The fields sit in the body; the song title is last, may itself hold commas and comes
			// HTML-escaped.
			String body = page.toString ().replaceAll ("(?is).*<body>(.*?)</body>.*", "$1");
			// A limit of 7 keeps every comma after the sixth inside the title; a body with fewer
			// than seven fields throws ArrayIndexOutOfBoundsException, which the catch below
			// handles.
			String [] fields = body.split (",", 7);
			// Example: body "12,1,40,100,30,128,Song" gives title "Song", status 1, current 12,
			// unique 30, peak 40, max 100 and bitrate 128, passed in that order.
			return (new StreamMetadata (Html.fromHtml (fields [6]).toString (),
										Integer.parseInt (fields [1].trim ()),
										Integer.parseInt (fields [0].trim ()),
										Integer.parseInt (fields [4].trim ()),
										Integer.parseInt (fields [2].trim ()),
										Integer.parseInt (fields [3].trim ()),
										Integer.parseInt (fields [5].trim ())));
		} catch (Exception exception) {
			// Any exception, a non-numeric field included, falls through to the empty metadata.
			exception.printStackTrace ();
		} finally {
			if (connection != null) {
				connection.disconnect ();
			}
		}
		return (StreamMetadata.empty ());
	}


	public DescriptorInfoTask (MetadataCallback listener) {
		super ();
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground (Object... arguments) {
		// arguments[0] must be the stream uri as a String.
		return (readStatusPage ((String) arguments [0]));
	}

	/**
	 * Drops the listener so a cancelled task never calls back.
	 */
	@Override
	protected final void onCancelled () {
		listener = null;
	}

	@Override
	protected final void onPostExecute (Object result) {
		if (!isCancelled ()) {
			if (listener != null) {
				listener.onMetadata ((StreamMetadata) result);
			}
		}
	}
}

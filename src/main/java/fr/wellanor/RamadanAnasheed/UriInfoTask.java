/*
 * Runs MediaMetadataRetriever on a background thread to read a track's tags from its uri and
 * returns a TrackInfo. doInBackground takes the uri and extractMetadata builds the result;
 * onPostExecute hands it to the listener on the main thread. Cancelling drops the listener, so a
 * cancelled task never calls back.
 */
package fr.wellanor.RamadanAnasheed;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tag metadata from a track's uri on a background thread, like MetadataLoader does for an
 * asset. It hands the result to the listener unless the task was cancelled.
 */
public final class UriInfoTask extends AsyncTask implements InfoLoadTask {

	/**
	 * Not final, because onCancelled sets it to null.
	 */
	private TrackInfoCallback4 listener;


	/**
	 * A read that throws yields TrackInfo.empty ().
	 */
	private static TrackInfo extractMetadata (String uri) {
		MediaMetadataRetriever retriever;

		retriever = new MediaMetadataRetriever ();
		try {
			// The headers overload is the one that accepts http uris.
			retriever.setDataSource (uri, new HashMap<String, String> ());
			// Each tag may be null when it is missing; artist falls back to the album artist when
			// the track has no artist tag.
			return (new TrackInfoBuilder ()
								.setTitle (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_TITLE))
								.setArtist ((retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
												retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST)
												: retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
								.setAlbum (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUM))
								.setYear (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_YEAR))
								.build ());
		} catch (RuntimeException exception) {
			// A RuntimeException from setDataSource or a read falls through to the empty result
			// after the finally block.
			exception.printStackTrace ();
		} finally {
			try {
				// Runs on both paths, so the retriever is released whether the read returned or
				// threw.
				retriever.release ();
			} catch (IOException exception) {
				exception.printStackTrace ();
			}
		}
		return (TrackInfo.empty ());
	}


	public UriInfoTask (TrackInfoCallback4 listener) {
		super ();
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground (Object... arguments) {
		// The first argument must be the uri String; the task is started as execute (uri).
		return (extractMetadata ((String) arguments [0]));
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
		// Checked as well as the null listener, in case the task was cancelled without onCancelled
		// having run yet.
		if (!isCancelled ()) {
			if (listener != null) {
				listener.onTrackInfo ((TrackInfo) result);
			}
		}
	}
}

/*
 * Reads title, artist, album and year tags from an asset file descriptor on a background thread
 * and gives the result to a listener on the UI thread. doInBackground passes its first argument to
 * extractMetadata; onPostExecute delivers the result only if the task was not cancelled, and
 * onCancelled drops the listener.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoader extends AsyncTask implements InfoLoadTask {

	private TrackInfoCallback4 listener;
	
	
	/**
	 * Reads only the first descriptor, limited to its start offset and length. If the artist tag
	 * is absent, the album artist tag is used instead. A null descriptor or any runtime failure
	 * returns TrackInfo.empty() rather than null.
	 */
	private static TrackInfo extractMetadata (AssetFileDescriptor... arguments) {
		MediaMetadataRetriever retriever;
		
		if (arguments [0] != null) {
			retriever = new MediaMetadataRetriever ();
			try {
				retriever.setDataSource (arguments [0].getFileDescriptor (), arguments [0].getStartOffset (), arguments [0].getLength ());
				return (new TrackInfoBuilder ()
									.setTitle (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_TITLE))
									.setArtist ((retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
													retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ARTIST)
													: retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
									.setAlbum (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_ALBUM))
									.setYear (retriever.extractMetadata (MediaMetadataRetriever.METADATA_KEY_YEAR))
									.build ());
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace ();
			} catch (RuntimeException exception) {
				exception.printStackTrace ();
			} finally {
				try {
					// Runs in finally, so the retriever is released whether building the result
					// returned or threw.
					retriever.release ();
				} catch (IOException exception) {
					exception.printStackTrace ();
				}
			}
		}
		return (TrackInfo.empty ());
	}
	
	
	public MetadataLoader (TrackInfoCallback4 listener) {
		super ();
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground (Object... arguments) {
		// The first execute argument must be an AssetFileDescriptor; any other type throws
		// ClassCastException on the worker thread.
		return (extractMetadata ((AssetFileDescriptor) arguments [0]));
	}
	
	@Override
	protected final void onCancelled () {
		listener = null;
	}
	
	@Override
	protected final void onPostExecute (Object result) {
		TrackInfo trackInfo;
 
		trackInfo = (TrackInfo) result;
		if (!isCancelled ()) {
			if (listener != null) {
				listener.onTrackInfo (trackInfo);
			}
		}
	}
}

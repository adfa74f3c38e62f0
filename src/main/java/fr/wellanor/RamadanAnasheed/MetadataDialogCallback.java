/*
 * Receives stream metadata for an item, removes the loading dialog, fills the activity's track
 * info fields and opens the track info dialog.
 */
package fr.wellanor.RamadanAnasheed;

final class MetadataDialogCallback implements MetadataCallback {

	final Audio51540 audio;
	final AudioItem item;


	MetadataDialogCallback (Audio51540 audio, AudioItem item) {
		super ();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata (StreamMetadata metadata) {
		String lineSeparator;

		audio.removeDialog (Audio51540.METADATA_LOADING_DIALOG);
		audio.clearTrackInfoTask ();
		// Only the shared StreamMetadata.empty() instance counts as empty, because it is compared
		// by identity. A song title goes under the item title after a blank line: item "Radio"
		// with song "Song" becomes Radio, two line separators, then Song.
		if ((metadata != null) && (metadata != StreamMetadata.empty ())) {
			lineSeparator = System.getProperty ("line.separator"); //$NON-NLS-1$
			if (metadata.getSongTitle ().length () > 0) {
				audio.trackInfoTitle = item.getTitle () + lineSeparator + lineSeparator + metadata.getSongTitle ();
			} else {
				audio.trackInfoTitle = item.getTitle ();
			}
			// Status 0 shows as offline and any other value as online, followed by lines for
			// current and unique listeners, peak, maximum and bitrate.
			audio.trackInfoShoutcast = (metadata.getStatus () != 0 ? audio.getString (R.string.metadata_status_online) : audio.getString (R.string.metadata_status_offline)) + lineSeparator + 
										audio.getString (R.string.metadata_current_listeners, Integer.valueOf (metadata.getCurrentListeners ()), Integer.valueOf (metadata.getUniqueListeners ())) + lineSeparator + 
										audio.getString (R.string.metadata_peak_listeners, Integer.valueOf (metadata.getPeakListeners ())) + lineSeparator +
										audio.getString (R.string.metadata_max_listeners, Integer.valueOf (metadata.getMaxListeners ())) + lineSeparator +
										audio.getString (R.string.metadata_bitrate, Integer.valueOf (metadata.getBitrate ()));
		} else {
			audio.trackInfoTitle = item.getTitle ();
			audio.trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		audio.trackInfoArtist = ""; //$NON-NLS-1$
		audio.trackInfoAlbum = ""; //$NON-NLS-1$
		audio.trackInfoYear = ""; //$NON-NLS-1$
		// Artist, album and year are blanked for streams, while the description always comes from
		// the item.
		audio.trackInfoDescription = item.getDescription ();
		audio.resetTrackInfoScroll ();
		audio.showingTrackInfo = true;
		// The item is cleared only after its fields are copied, and showingTrackInfo is already
		// true when the dialog is shown.
		audio.clearTrackInfoItem ();
		audio.showDialog (Audio51540.TRACK_INFO_DIALOG);
	}
}

/*
 * Opens the track info dialog without fetched data: it removes the loading dialog, clears the
 * pending task and item, then shows only the item's title and description, with the artist, album,
 * year and stream fields blank.
 */
package fr.wellanor.RamadanAnasheed;

final class ShowEmptyInfoRunnable implements Runnable {

	final Audio51540 audio;
	final AudioItem item;


	ShowEmptyInfoRunnable (Audio51540 audio, AudioItem item) {
		super ();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run () {
		audio.removeDialog (Audio51540.METADATA_LOADING_DIALOG);
		audio.clearTrackInfoTask ();
		audio.clearTrackInfoItem ();
		audio.trackInfoTitle = item.getTitle ();
		audio.trackInfoArtist = ""; //$NON-NLS-1$
		audio.trackInfoAlbum = ""; //$NON-NLS-1$
		audio.trackInfoYear = ""; //$NON-NLS-1$
		audio.trackInfoShoutcast = ""; //$NON-NLS-1$
		audio.trackInfoDescription = item.getDescription ();
		audio.resetTrackInfoScroll ();
		audio.showingTrackInfo = true;
		audio.showDialog (Audio51540.TRACK_INFO_DIALOG);
	}

}

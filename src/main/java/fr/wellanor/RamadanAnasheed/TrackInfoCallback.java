/*
 * Receives TrackInfo through onTrackInfo, removes the loading dialog and opens the track info
 * dialog. The title and description always come from the item. Artist, album and year come from
 * the result, or are blank when it is null, and the stream field is always blank.
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoCallback implements TrackInfoCallback4 {

	final Audio51540 audio;
	final AudioItem item;


	TrackInfoCallback (Audio51540 audio, AudioItem item) {
		super ();
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo (TrackInfo trackInfo) {
		audio.removeDialog (Audio51540.METADATA_LOADING_DIALOG);
		audio.clearTrackInfoTask ();
		audio.trackInfoTitle = item.getTitle ();
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist ();
			audio.trackInfoAlbum = trackInfo.getAlbum ();
			audio.trackInfoYear = trackInfo.getYear ();
		} else {
			audio.trackInfoArtist = ""; //$NON-NLS-1$
			audio.trackInfoAlbum = ""; //$NON-NLS-1$
			audio.trackInfoYear = ""; //$NON-NLS-1$
		}
		audio.trackInfoShoutcast = ""; //$NON-NLS-1$
		audio.trackInfoDescription = item.getDescription ();
		audio.resetTrackInfoScroll ();
		audio.showingTrackInfo = true;
		audio.clearTrackInfoItem ();
		audio.showDialog (Audio51540.TRACK_INFO_DIALOG);
	}

}

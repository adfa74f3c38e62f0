/*
 * Receives tag info for a playlist item and fills the track-info dialog fields from it, then
 * replaces the progress dialog with the info dialog.
 */
package fr.wellanor.RamadanAnasheed;

final class PlayerTrackInfoCallback implements TrackInfoCallback4 {
	final Audio51543 audioActivity;
	final AudioItem item;

	PlayerTrackInfoCallback(Audio51543 activity, AudioItem playlistItem) {
		this.audioActivity = activity;
		this.item = playlistItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioActivity.removeDialog(Audio51543.DIALOG_GETTING_INFO);

		Audio51543.clearTrackInfoTask(audioActivity);

		audioActivity.trackInfoTitle = item.getTitle();
		// If the lookup returned nothing, artist, album and year are blanked, so values from an
		// earlier track never show.
		if (trackInfo != null) {
			audioActivity.trackInfoArtist = trackInfo.getArtist();
			audioActivity.trackInfoAlbum = trackInfo.getAlbum();
			audioActivity.trackInfoYear = trackInfo.getYear();
		} else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}
		// Stream statistics do not apply to a tagged track.
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();

		// The scroll is reset before trackInfoShowing is set and the dialog is shown.
		Audio51543.resetTrackInfoScroll(audioActivity);

		audioActivity.trackInfoShowing = true;
		Audio51543.clearTrackInfoItem(audioActivity);
		audioActivity.showDialog(Audio51543.DIALOG_INFO);
	}
}

/*
 * Receives a track info lookup result for one item. It closes dialog 3, fills the activity's
 * trackInfo fields from the result and the item, resets the scroll and opens dialog 2.
 */
package fr.wellanor.RamadanAnasheed;

final class Audio51542_TrackInfoCallback implements TrackInfoCallback4 {
	final Audio51542 audioActivity;
	final AudioItem item;

	Audio51542_TrackInfoCallback(Audio51542 activity, AudioItem playlistItem) {
		this.audioActivity = activity;
		this.item = playlistItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioActivity.removeDialog(3);

		Audio51542.clearTrackInfoTask(audioActivity);

		audioActivity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// rather than null.
		if (trackInfo != null) {
			audioActivity.trackInfoArtist = trackInfo.getArtist();
			audioActivity.trackInfoAlbum = trackInfo.getAlbum();
			audioActivity.trackInfoYear = trackInfo.getYear();
		} else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();

		// The scroll is reset before showingTrackInfo is set and the dialog is shown.
		Audio51542.resetTrackInfoScroll(audioActivity);

		audioActivity.showingTrackInfo = true;
		// Clearing the activity's pending item does not touch this.item, whose title and
		// description were already copied above.
		Audio51542.clearTrackInfoItem(audioActivity);
		audioActivity.showDialog(2);
	}
}

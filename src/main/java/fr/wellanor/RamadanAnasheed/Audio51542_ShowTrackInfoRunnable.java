/*
 * Shows the track info dialog for an item using only the item's own title and description. Before
 * that, it closes dialog 3 and drops any lookup task and pending item.
 */
package fr.wellanor.RamadanAnasheed;

final class Audio51542_ShowTrackInfoRunnable implements Runnable {
	final Audio51542 audioActivity;
	final AudioItem item;

	Audio51542_ShowTrackInfoRunnable(Audio51542 activity, AudioItem playlistItem) {
		this.audioActivity = activity;
		this.item = playlistItem;
	}

	@Override
	public final void run() {
		audioActivity.removeDialog(3);

		Audio51542.clearTrackInfoTask(audioActivity);
		Audio51542.clearTrackInfoItem(audioActivity);

		audioActivity.trackInfoTitle = item.getTitle();
		// Fields without a source are set to empty strings, so nothing from an earlier track is
		// left behind.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();

		Audio51542.resetTrackInfoScroll(audioActivity);

		audioActivity.showingTrackInfo = true;
		audioActivity.showDialog(2);
	}
}

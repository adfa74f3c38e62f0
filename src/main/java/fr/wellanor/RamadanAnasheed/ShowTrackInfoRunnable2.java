/*
 * Shows the info dialog of Audio51543 for a track whose tags are not fetched: it removes the
 * loading dialog, clears the pending task and item, fills the title and description from the item
 * with the other fields blanked, resets the scroll and shows DIALOG_INFO.
 */
package fr.wellanor.RamadanAnasheed;

final class ShowTrackInfoRunnable2 implements Runnable {
	final Audio51543 audioActivity;
	final AudioItem item;

	ShowTrackInfoRunnable2(Audio51543 activity, AudioItem playlistItem) {
		this.audioActivity = activity;
		this.item = playlistItem;
	}

	@Override
	public final void run() {
		audioActivity.removeDialog(Audio51543.DIALOG_GETTING_INFO);

		Audio51543.clearTrackInfoTask(audioActivity);
		Audio51543.clearTrackInfoItem(audioActivity);

		// Every field is reassigned, so no value left over from an earlier track reaches the
		// dialog.
		audioActivity.trackInfoTitle = item.getTitle();
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = item.getDescription();

		Audio51543.resetTrackInfoScroll(audioActivity);

		audioActivity.trackInfoShowing = true;
		audioActivity.showDialog(Audio51543.DIALOG_INFO);
	}
}

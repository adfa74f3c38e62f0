/*
 * Receives stream metadata for a playlist item and turns it into the fields of the track-info
 * dialog, then shows that dialog in place of the progress dialog.
 */
package fr.wellanor.RamadanAnasheed;

final class PlayerMetadataCallback implements MetadataCallback {
	final Audio51543 audioActivity;
	final AudioItem item;

	PlayerMetadataCallback(Audio51543 activity, AudioItem playlistItem) {
		this.audioActivity = activity;
		this.item = playlistItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		// Remove progress dialog
		audioActivity.removeDialog(Audio51543.DIALOG_GETTING_INFO);

		Audio51543.clearTrackInfoTask(audioActivity);

		// A null result and the shared empty instance are handled the same way: only the item
		// title is shown, with no stream statistics.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			// No metadata received
			audioActivity.trackInfoTitle = item.getTitle();
			audioActivity.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title goes below the item title after a blank line, for example
				// "Morning Show", blank line, "Song B".
				audioActivity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				audioActivity.trackInfoTitle = item.getTitle();
			}
			StringBuilder builder = new StringBuilder();
			int statusID;
			// Any non-zero status counts as online.
			if (metadata.getStatus() != 0) {
				statusID = R.string.metadata_status_online;
			} else {
				statusID = R.string.metadata_status_offline;
			}

			// The statistics are five lines: status, current and unique listeners, peak, maximum
			// and bitrate. The last line has no trailing separator.
			builder.append(audioActivity.getString(statusID)).append(newline);
			builder.append(audioActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline);
			builder.append(audioActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline);
			builder.append(audioActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline);
			builder.append(audioActivity.getString(R.string.metadata_bitrate, metadata.getBitrate()));

			audioActivity.trackInfoShoutcast = builder.toString();
		}
		// Stream metadata has no artist, album or year, so values left from an earlier track are
		// blanked.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoDescription = item.getDescription();

		Audio51543.resetTrackInfoScroll(audioActivity);

		// The showing flag is set before the dialog is requested, and the pending item is cleared
		// once its info is consumed.
		audioActivity.trackInfoShowing = true;
		Audio51543.clearTrackInfoItem(audioActivity);
		audioActivity.showDialog(Audio51543.DIALOG_INFO);
	}
}

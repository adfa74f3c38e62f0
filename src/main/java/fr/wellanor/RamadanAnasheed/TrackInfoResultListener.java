/*
 * Runs on Audio51545 when a live stream's metadata arrives, in the same order as
 * TrackInfoCallback2 but with a stream block.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Fills the track info dialog from a live stream's metadata
 */
final class TrackInfoResultListener implements MetadataCallback {
    final Audio51545 activity;
    final AudioItem item;
    TrackInfoResultListener(Audio51545 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }
    @Override
    public void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(Audio51545.DIALOG_GET_TRACK_INFO);
        activity.clearTrackInfoItem();
        // StreamMetadata.empty() is one shared instance, so a reference check finds it
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator, "\n" on Android, so "Radio" and "Song" give
            // "Radio\n\nSong".
            String newline = System.getProperty("line.separator");
            // With a song title: the item title, a blank line, then the song
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any nonzero status is online), current and unique
            // listeners, peak, max, then bitrate, each filled from a format string.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)) + newline
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // With null or empty metadata, only the item title is kept and the stream block is
            // blank.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // A stream carries no artist, album or year
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetTrackInfoScroll();
        // The flag is set and the task cleared before the dialog is shown.
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(Audio51545.DIALOG_TRACK_INFO);
    }
}

/*
 * Runs when a stream's metadata arrives for Audio51550. It removes dialog 3, clears the pending
 * item, builds the title and the stream block from the metadata, takes the description from the
 * item, resets the scroll, marks the info as showing, clears the task and shows dialog 2. For
 * metadata that is not the empty instance, getSongTitle must not return null, since its length is
 * read.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Builds the info dialog text for a live stream from its metadata, one value per line, then shows
 * dialog 2.
 */
final class StreamLoadCallback implements MetadataCallback {

    private final Audio51550 player;
    private final AudioItem item;

    StreamLoadCallback(Audio51550 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // Removed first, so the dialog is gone before the info is shown.
        player.removeDialog(3);
        Audio51550.clearTrackInfoItem(player);

        // Null or empty metadata leaves just the item title and an empty stream block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        } else {
            // The platform separator; on Android it is "\n", so a title "Radio" with song "Song"
            // becomes "Radio\n\nSong".
            String lineSep = System.getProperty("line.separator");
            // A song title follows a blank line; an empty title adds nothing.
            if (metadata.getSongTitle().length() > 0) {
                player.trackInfoTitle = item.getTitle() + lineSep + lineSep
                        + metadata.getSongTitle();
            } else {
                player.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status counts as online. Then come current and unique listeners, peak,
            // max and bitrate, each on its own line.
            player.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? player.getString(R.string.metadata_status_online)
                    : player.getString(R.string.metadata_status_offline))
                    + lineSep
                    + player.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSep
                    + player.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())
                    + lineSep
                    + player.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())
                    + lineSep
                    + player.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Artist, album and year are always blank here; the description comes from the item.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();

        Audio51550.resetTrackInfoScroll(player);

        // Set before showing so the dialog listeners can clear it.
        player.showingTrackInfo = true;
        // The task reference is cleared only after the flag is set, just before the dialog is
        // shown.
        Audio51550.clearTrackInfoTask(player);
        player.showDialog(2);
    }

}

/*
 * Turns stream metadata for one audio item into the player's track-info fields, then shows dialog
 * 2. It first removes dialog 3 and clears the pending item. It then sets the title from the item
 * alone or with the song title appended, and builds a multi-line status block of listener counts
 * and bitrate. Finally it resets the scroll position, raises the showing flag and clears the task
 * before the dialog is shown.
 */
package fr.wellanor.RamadanAnasheed;

final class MetadataDialogListener implements MetadataCallback {

    private final Audio51551 player;
    private final AudioItem item;
    
    MetadataDialogListener(Audio51551 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        player.removeDialog(3);
        Audio51551.clearTrackInfoItem(player);

        // A null result and the shared empty instance, compared by identity, both count as no
        // metadata, which leaves the status block empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            // Example: item title "A" and song title "B" give "A", two line separators, then "B";
            // an empty song title keeps just "A".
            if (metadata.getSongTitle().length() > 0) {
                player.trackInfoTitle = item.getTitle() + lineSep + lineSep
                        + metadata.getSongTitle();
            } else {
                player.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Each following line
            // fills a formatted string resource with integer values, and current and unique
            // listeners share one line.
            player.trackInfoShoutcast = (metadata.getStatus() != 0 
                    ? player.getString(R.string.metadata_status_online) 
                            : player.getString(R.string.metadata_status_offline))
                    + lineSep
                    + player.getString(
                            R.string.metadata_current_listeners,
                            new Object[] {
                                new Integer(metadata.getCurrentListeners()),
                                new Integer(metadata.getUniqueListeners())
                            })
                    + lineSep
                    + player.getString(R.string.metadata_peak_listeners,
                            new Object[] {
                                new Integer(metadata.getPeakListeners())
                            })
                            + lineSep
                            + player.getString(R.string.metadata_max_listeners,
                                    new Object[] {
                                        new Integer(metadata.getMaxListeners())
                                    })
                                    + lineSep
                                    + player.getString(R.string.metadata_bitrate,
                                            new Object[] {
                                                new Integer(metadata.getBitrate())
                                            });
        }
        // Artist, album and year are always blank here; the description comes from the item.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();

        Audio51551.resetTrackInfoScroll(player);

        player.showingTrackInfo = true;
        Audio51551.clearTrackInfoTask(player);
        player.showDialog(2);
    }
    
}

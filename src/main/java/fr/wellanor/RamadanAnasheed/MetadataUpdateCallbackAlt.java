/*
 * Handles the stream metadata reply for one item. It removes dialog 3, clears the stored item,
 * fills the activity's track-info fields and shows dialog 2. Present metadata adds the song title
 * to the item title and builds a status summary. A null or empty result leaves just the item title
 * and no summary. Artist, album and year are always cleared, the description is taken from the
 * item, and the scroll position is reset before showingTrackInfo is raised.
 */
package fr.wellanor.RamadanAnasheed;

final class MetadataUpdateCallbackAlt
    implements MetadataCallback
{

    MetadataUpdateCallbackAlt(Audio51577 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        audio.removeDialog(3);
        Audio51577.clearTrackInfoItem(audio);
        // Only the shared empty() instance is treated as missing, because the comparison is by
        // reference.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item "A" with song "B" becomes "A", two line separators, then "B". An empty
            // song title leaves just "A".
            if (metadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            // The summary has five lines: online or offline status (from a nonzero or zero
            // status), current and unique listeners, peak listeners, maximum listeners, and
            // bitrate. Each line is a localized format string.
            audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio51577.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio51577.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }

    final Audio51577 audio;
    final AudioItem item;
}

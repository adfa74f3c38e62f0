/*
 * Receives stream metadata for one playlist item, fills the activity's track-info fields from it
 * and opens dialog 2 after removing dialog 3. With metadata present, the song title is appended to
 * the item title and a status summary is built from listener and bitrate figures. Without
 * metadata, only the item title is used and the summary is empty. Artist, album and year are
 * blanked in both cases, the description comes from the item, and the scroll is reset before
 * showingTrackInfo is set and the dialog shown.
 */
package fr.wellanor.RamadanAnasheed;

final class MetadataUpdateCallback
    implements MetadataCallback
{

    MetadataUpdateCallback(Audio51576 audio, AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        audio.removeDialog(3);
        Audio51576.clearTrackInfoItem(audio);
        // StreamMetadata.empty() is compared by reference, so that instance counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSep = System.getProperty("line.separator");
            // Example: item title "A" and song title "B" give "A", two line separators, then "B",
            // which leaves a blank line between them.
            if (metadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five localized parts, joined by line separators with none after the last: online or
            // offline status, current and unique listeners, peak, maximum, and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSep)
                .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(lineSep)
                .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSep)
                .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSep)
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
        Audio51576.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio51576.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }

    final Audio51576 audio;
    final AudioItem item;
}

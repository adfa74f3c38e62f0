/*
 * Receives the result of a track-info lookup for one AudioItem and moves Audio51577 from its
 * progress dialog to the filled info dialog. It removes dialog 3, writes title, artist, album,
 * year, stream text and description into the activity's fields, resets the saved scroll offset and
 * clears the lookup task. showDialog(2) comes last, after every field has been written.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Fills the track-info dialog from fetched tag data.
 */
final class InfoResultHandler
    implements TrackInfoCallback4
{

    InfoResultHandler(Audio51577 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        Audio51577.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog: the title and description come from the item, and
        // the tag fields become empty strings.
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Tag data has no stream block, so it is always cleared.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so that a new dialog opens at the top rather than at the
        // previous track's offset.
        Audio51577.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio51577.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }

    final Audio51577 audio;
    final AudioItem item;
}

/*
 * Receives tag data for one item, fills the activity's track-info fields and shows dialog 2 after
 * removing dialog 3. The title always comes from the item. Artist, album and year come from
 * trackInfo, or are blanked when it is null. The stream summary is always emptied, and the scroll
 * is reset before showingTrackInfo is set.
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoCallback3
    implements TrackInfoCallback4
{

    TrackInfoCallback3(Audio51576 audio, AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        Audio51576.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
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
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio51576.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio51576.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }

    final Audio51576 audio;
    final AudioItem item;
}

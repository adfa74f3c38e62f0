/*
 * Opens dialog 2 for one item with just its title and description. Dialog 3 is removed, and the
 * stored item and task are cleared before the fields are filled. Artist, album, year and stream
 * summary are emptied, and the scroll is reset before showingTrackInfo is raised.
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoUpdater implements Runnable
{
    final Audio51551 audio;
    final AudioItem item;

    TrackInfoUpdater(Audio51551 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio51551.clearTrackInfoItem(audio);
        Audio51551.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio51551.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

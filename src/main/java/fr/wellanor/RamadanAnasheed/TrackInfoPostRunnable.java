/*
 * Posted on Audio51577 to show track info from the item alone, without reading tags.
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoPostRunnable
    implements Runnable
{

    /**
     * Shows track info with only the item's title and description.
     */
    TrackInfoPostRunnable(Audio51577 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed and the task and item cleared before the fields are refilled.
        audio.removeDialog(3);
        Audio51577.clearTrackInfoItem(audio);
        Audio51577.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio51577.resetTrackInfoScroll(audio);
        // The flag is set before dialog 2 is shown, the last step.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio51577 audio;
    final AudioItem item;
}

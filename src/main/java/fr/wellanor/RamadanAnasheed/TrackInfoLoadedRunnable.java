/*
 * Shows the track-info dialog for one item using only the item's own title and description. run
 * removes dialog 3 and clears the stored item and task. It then blanks artist, album, year and
 * stream summary, resets the scroll, and sets showingTrackInfo before showDialog(2).
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoLoadedRunnable
    implements Runnable
{

    TrackInfoLoadedRunnable(Audio51576 audio, AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio51576.clearTrackInfoItem(audio);
        Audio51576.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio51576.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio51576 audio;
    final AudioItem item;
}

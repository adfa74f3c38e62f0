/*
 * Closes the "get track info" dialog, drops any pending item and task, then shows the track info
 * dialog filled from the item alone.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Used when the asset cannot be opened: shows the track info dialog with only the item's title and
 * description
 */
final class Audio51545_ErrorPostRunnable implements Runnable {
    final Audio51545 activity;
    final AudioItem item;
    Audio51545_ErrorPostRunnable(Audio51545 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }
    @Override
    public void run() {
        activity.removeDialog(Audio51545.DIALOG_GET_TRACK_INFO);
        activity.clearTrackInfoItem();
        activity.clearTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        // Empty strings replace anything an earlier lookup left in the artist, album, year and
        // shoutcast fields.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetTrackInfoScroll();
        // Set before showDialog; the dialog's OK and cancel listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio51545.DIALOG_TRACK_INFO);
    }
}

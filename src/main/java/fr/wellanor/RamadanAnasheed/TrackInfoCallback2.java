/*
 * Runs on Audio51545 when a track's tags have been read.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Fills the track info dialog from a track's tags
 */
final class TrackInfoCallback2 implements TrackInfoCallback4 {
    final Audio51545 activity;
    final AudioItem item;
    TrackInfoCallback2(Audio51545 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // The loading dialog is removed and the pending item cleared before the fields are filled.
        activity.removeDialog(Audio51545.DIALOG_GET_TRACK_INFO);
        activity.clearTrackInfoItem();
        activity.trackInfoTitle = item.getTitle();
        // Without tags, artist, album and year are blanked so an earlier track's values don't show
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A plain track has no stream block, so it is emptied to drop any earlier stream's text.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetTrackInfoScroll();
        // The flag is set and the task reference cleared before showDialog, the last step.
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(Audio51545.DIALOG_TRACK_INFO);
    }
}

/*
 * Handles a track info lookup result for one item. It closes dialog 3, copies the item's title and
 * description and the result's artist, album and year into player's fields, resets the scroll and
 * opens dialog 2. The pending item is cleared before the fields are filled, and the task only just
 * before the dialog is shown.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Fills the Audio51551 track info fields from a lookup result and shows dialog 2.
 */
final class Audio51551_PlayerTrackInfoListener implements TrackInfoCallback4 {

    private final Audio51551 player;
    private final AudioItem item;

    Audio51551_PlayerTrackInfoListener(Audio51551 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first so it never shows together with dialog 2.
        player.removeDialog(3);

        Audio51551.clearTrackInfoItem(player);
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings,
        // never null.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast field is always emptied, whatever the result contains.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // The reset comes before showDialog, so a scroll restore during showing sees the reset
        // value, not an offset kept from an earlier track.
        Audio51551.resetTrackInfoScroll(player);

        // Set before showing; the dialog's cancel and click listeners reset it.
        player.showingTrackInfo = true;
        Audio51551.clearTrackInfoTask(player);
        player.showDialog(2);
    }
    
}

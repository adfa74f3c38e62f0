/*
 * Fills the player's track-info fields from looked-up details for one item and shows dialog 2
 * after removing dialog 3. Title and description always come from the item. A null result leaves
 * artist, album and year blank, and the shoutcast field is always blank.
 */
package fr.wellanor.RamadanAnasheed;

final class PlayerTrackInfoListener implements TrackInfoCallback4 {

    private final Audio51550 player;
    private final AudioItem item;

    PlayerTrackInfoListener(Audio51550 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);

        Audio51550.clearTrackInfoItem(player);
        player.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        Audio51550.resetTrackInfoScroll(player);

        player.showingTrackInfo = true;
        Audio51550.clearTrackInfoTask(player);
        player.showDialog(2);
    }
    
}

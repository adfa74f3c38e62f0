package fr.wellanor.RamadanAnasheed;

/**
 * Shows dialog 2 with only the item's own title and genre, without any looked-up details.
 */
final class ShowItemDialogTask implements Runnable {

    private final Audio51550 player;
    private final AudioItem item;
    
    ShowItemDialogTask(Audio51550 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Audio51550.resetTrackInfo(player);
        // Unlike the listeners, views are updated right after the reset, before the fields are
        // refilled.
        Audio51550.updateTrackInfoViews(player);

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoGenre = item.getGenre();

        Audio51550.prepareTrackInfo(player);

        player.showingTrackInfo = true;
        
        player.showDialog(2);
    }
    
}

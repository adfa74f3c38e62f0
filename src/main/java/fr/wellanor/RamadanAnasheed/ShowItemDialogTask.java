package fr.wellanor.RamadanAnasheed;

/**
 * Shows dialog 2 with only the item's own title and description, without any looked-up details.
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

        Audio51550.clearTrackInfoItem(player);
        // Unlike the listeners, the task is cleared right after the item, before the fields are
        // refilled.
        Audio51550.clearTrackInfoTask(player);

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        Audio51550.resetTrackInfoScroll(player);

        player.showingTrackInfo = true;
        
        player.showDialog(2);
    }
    
}

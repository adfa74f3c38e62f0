/*
 * A click on any button of the dialog this listener is attached to clears the player's
 * showingTrackInfo flag, whatever the button index.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    private final Audio51550 player;
    
    DialogClickListener2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
    
}

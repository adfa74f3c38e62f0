/*
 * Cancelling the dialog this listener is attached to, for instance with the back key, clears the
 * player's showingTrackInfo flag.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    private final Audio51550 player;
    
    DialogCancelListener2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
    
}

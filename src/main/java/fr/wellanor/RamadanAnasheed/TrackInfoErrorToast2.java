/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {

    private final Audio51550 player;
    
    TrackInfoErrorToast2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
    
}

/*
 * Cancelling the dialog cancels the running track-info task, allowing interruption, then clears
 * the task and item references and removes dialog 3.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    private final Audio51550 player;
    
    TaskCancelListener2(Audio51550 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task is set.
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            Audio51550.clearTrackInfoTask(player);
            Audio51550.clearTrackInfoItem(player);
            player.removeDialog(3);
        }
    }
    
}

/*
 * Registered for the two SetRingtoneService results so those broadcasts reach Audio51576 while it
 * is started, and both are received without any change to the screen.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results for Audio51576 while it is started. Both the success and the
 * error broadcast are accepted and ignored.
 */
public class Audio51576$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Kept for the receiver's life but read by no branch.
     */
    final Audio51576 activity;
    
    public Audio51576$SetRingtoneReceiver(final Audio51576 aActivity) {
        super();
        activity = aActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The action is read only to tell the two results apart. Neither branch has any effect.
        if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone has been set.
        } else if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }
}

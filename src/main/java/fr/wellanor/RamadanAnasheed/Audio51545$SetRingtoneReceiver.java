/*
 * Broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, which Audio51545
 * creates and registers in onStart and unregisters in onStop; it holds the activity passed to its
 * constructor.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51545$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio51545 activity;
    public Audio51545$SetRingtoneReceiver(Audio51545 audio) {
        super();
        this.activity = audio;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action);
        }
    }
}

package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. onReceive ignores every intent it gets.
 */
public class Audio51551$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio51551 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts from the audio cache service need no handling here.
    }
}

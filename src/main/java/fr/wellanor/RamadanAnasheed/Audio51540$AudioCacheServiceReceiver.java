/*
 * Broadcast receiver tied to the audio player activity for cache events; onReceive ignores every
 * intent it is given.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51540$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio51540 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}

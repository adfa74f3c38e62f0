/*
 * Broadcast receiver type that carries a package-visible reference to the Audio51545 activity.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51545$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio51545 activity;
    @Override
    public void onReceive(Context context, final Intent intent) {
    }
}

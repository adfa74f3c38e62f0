/*
 * Broadcast receiver that keeps a package-visible reference to an Audio51542 activity; its
 * onReceive leaves that activity untouched.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51542$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio51542 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts are ignored
	}

}

/*
 * A broadcast receiver holding a player activity reference; its onReceive does nothing with any
 * intent.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51550$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio51550 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

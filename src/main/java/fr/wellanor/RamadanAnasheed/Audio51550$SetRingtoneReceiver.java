/*
 * Receives the ringtone service's success and error broadcasts, which the activity registers for
 * in onStart and drops in onStop. Neither action changes anything.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51550$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio51550 activity;

	public Audio51550$SetRingtoneReceiver(Audio51550 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Both results are currently ignored.
		if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

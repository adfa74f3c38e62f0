/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the activity, which
 * registers it in onStart; onReceive reads the action but updates nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51540$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio51540 activity;

	public Audio51540$SetRingtoneReceiver(Audio51540 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action);
		}
	}
}

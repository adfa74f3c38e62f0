/*
 * A receiver that Audio51541 registers in onStart and unregisters in onStop for SetRingtoneService
 * broadcasts. It keeps the activity it was built with and compares the action against the two
 * known names.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the set-ringtone result and error broadcasts that onStart registers it for; neither
 * action changes the activity.
 */
public class Audio51541$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio51541 activity;

	public Audio51541$SetRingtoneReceiver(Audio51541 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

/*
 * Receives the ringtone service's success and error broadcasts for an Audio51577 activity;
 * onReceive matches the action against both and takes no action for either.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51577$SetRingtoneReceiver
extends BroadcastReceiver
{
	final Audio51577 activity;
	
	public Audio51577$SetRingtoneReceiver(Audio51577 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action;
		
		action = intent.getAction();
		if ( "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET".equals(action) ) {
		} else if ( "fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR".equals(action) ) {
		}
	}
}

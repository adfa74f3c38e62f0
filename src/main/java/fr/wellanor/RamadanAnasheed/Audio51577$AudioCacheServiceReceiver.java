/*
 * Broadcast receiver holding an Audio51577 field; onReceive copies that field into a local and
 * performs no other action.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51577$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	Audio51577 activity;
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Audio51577 activity;
		
		activity = this.activity;
	}
}

package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * Cancelling the wait stops the running lookup, with interruption allowed, and drops its dialog.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	TaskCancelListener(Audio51541 activity)
	{
		
		this.activity = activity;
		
		return;
		
	}
	
	
	// PRIVATE INSTANCE METHODS
	
	
	// INNER CLASS HELPER METHODS
	
	
	// EVENT HANDLERS
	
	
	// OVERRIDDEN SUPERCLASS METHODS
	
	
	// INTERFACE METHODS
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{

		// With no task there is nothing to stop. The field is not cleared here.
		if(activity.trackInfoTask != null) {
			
			activity.trackInfoTask.cancel(true);

			activity.clearTrackInfoItem();

			activity.clearTrackInfoTask();

			activity.removeDialog(3);
			
		}
		
		return;
		
	}
	
}

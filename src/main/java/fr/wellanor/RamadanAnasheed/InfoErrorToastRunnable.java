package fr.wellanor.RamadanAnasheed;

import android.widget.Toast;

/**
 * Handles a failed lookup: dialog 3 closes and a long toast appears. No info dialog is shown, and
 * the request is not cleared.
 */
final class InfoErrorToastRunnable implements Runnable
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	InfoErrorToastRunnable(Audio51541 activity)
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
	public final void run()
	{
		
		activity.removeDialog(3);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
		
		return;
		
	}
	
}

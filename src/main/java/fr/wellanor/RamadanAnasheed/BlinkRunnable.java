package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * Toggles blinkingView once per run. It does not re-post itself, so the caller schedules each
 * blink.
 */
final class BlinkRunnable implements Runnable
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	BlinkRunnable(Audio51541 activity)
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
		
		if(activity.timeCurrentView != null) {

			// Blink the indicator on and off.
			
			if(activity.blinkVisible) {

				activity.timeCurrentView.setVisibility(View.VISIBLE);
				
			}
			else {
				
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
				
			}
			
			// The state is applied first, then flipped, so the next run shows the opposite.
			activity.blinkVisible = !activity.blinkVisible;

		}
		
		return;
		
	}
	
}

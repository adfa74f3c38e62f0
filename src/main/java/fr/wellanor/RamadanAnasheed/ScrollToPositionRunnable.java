package fr.wellanor.RamadanAnasheed;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the info view. x is always 0.
 */
final class ScrollToPositionRunnable implements Runnable
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	private final ScrollView scrollView;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	ScrollToPositionRunnable(Audio51541 activity, ScrollView scrollView)
	{
		
		this.activity = activity;
		this.scrollView = scrollView;
		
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
		
		// trackInfoScrollY is read when this runs, not when it is built.
		this.scrollView.scrollTo(0, activity.trackInfoScrollY);
		
		return;
		
	}
	
	
}

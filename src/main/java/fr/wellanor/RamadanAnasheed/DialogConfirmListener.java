package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a button of the info dialog is clicked.
 */
final class DialogConfirmListener implements DialogInterface.OnClickListener
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;


	// STATIC METHODS


	// STATIC MEMBER CLASSES


	// CONSTRUCTORS

	DialogConfirmListener(Audio51541 activity)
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
	public final void onClick(DialogInterface dialog, int which)
	{

		activity.showingTrackInfo = false;

		return;

	}

}

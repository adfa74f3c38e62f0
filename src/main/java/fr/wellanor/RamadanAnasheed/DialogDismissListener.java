package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled rather than closed by its button.
 */
final class DialogDismissListener implements DialogInterface.OnCancelListener
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;


	// STATIC METHODS


	// STATIC MEMBER CLASSES


	// CONSTRUCTORS

	DialogDismissListener(Audio51541 activity)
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

		activity.showingTrackInfo = false;

		return;

	}

}

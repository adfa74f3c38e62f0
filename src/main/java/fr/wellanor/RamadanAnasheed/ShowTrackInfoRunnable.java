package fr.wellanor.RamadanAnasheed;

/**
 * Opens the info dialog with only the title and source, without a lookup.
 */
final class ShowTrackInfoRunnable implements Runnable
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	private final AudioItem item;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	ShowTrackInfoRunnable(Audio51541 activity, AudioItem item)
	{
		
		this.activity = activity;
		this.item = item;
		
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
		
		activity.clearTrackInfoTask();

		// Here the pending item is cleared before the fields are filled, whereas the callbacks
		// clear it after resetTrackInfoScroll.
		activity.clearTrackInfoItem();

		activity.trackInfoTitle = item.getTitle();
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDescription = item.getDescription();

		activity.resetTrackInfoScroll();

		activity.showingTrackInfo = true;
		
		activity.showDialog(2);

		return;
		
	}
	
}

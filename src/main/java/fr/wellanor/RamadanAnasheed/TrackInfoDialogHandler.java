package fr.wellanor.RamadanAnasheed;

/**
 * Shows dialog 2 with the looked-up tags once a lookup ends. A null result still opens it with
 * title and source only.
 */
final class TrackInfoDialogHandler implements TrackInfoCallback4
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	private final AudioItem item;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	TrackInfoDialogHandler(Audio51541 activity, AudioItem item)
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
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		
		if(trackInfo != null) {

			// Both branches first drop dialog 3 and the lookup task, so a finished lookup is
			// never handled twice.
			activity.removeDialog(3);
			
			activity.clearTrackInfoTask();

			activity.trackInfoTitle = item.getTitle();
			
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
			
			// Only stream metadata fills this field, so a tag lookup always clears it.
			activity.trackInfoShoutcast = "";
			
			activity.trackInfoDescription = item.getDescription();

			activity.resetTrackInfoScroll();
			
			activity.showingTrackInfo = true;
			
			activity.clearTrackInfoItem();
			
			activity.showDialog(2);
			
		}
		else {
			
			activity.removeDialog(3);
			
			activity.clearTrackInfoTask();

			activity.trackInfoTitle = item.getTitle();
			
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			
			activity.trackInfoShoutcast = "";
			
			activity.trackInfoDescription = item.getDescription();

			activity.resetTrackInfoScroll();
			
			activity.showingTrackInfo = true;
			
			activity.clearTrackInfoItem();
			
			activity.showDialog(2);

		}
		
		return;
		
	}
	
	
}

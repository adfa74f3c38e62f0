/*
 * Handles a stream metadata result for the activity whose helpers are static methods taking it as
 * an argument. It removes dialog 3, clears the lookup task, and sets the track-info title, station
 * text and description from the constructor's item and the metadata. It then blanks the artist,
 * album and year, resets the scroll, and shows dialog 2.
 */
package fr.wellanor.RamadanAnasheed;

final class MetadataDialogHandler2 implements MetadataCallback
{
	
	// INSTANCE VARIABLES
	
	private final Audio51542 activity;
	private final AudioItem item;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	MetadataDialogHandler2(Audio51542 activity, AudioItem item)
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
	public final void onMetadata(StreamMetadata metadata)
	{

		activity.removeDialog(3);
		
		Audio51542.clearTrackInfoTask(activity);
		
		// Null, or the very object StreamMetadata.empty() returns, yields the plain item title and
		// empty station text.
		if(metadata != null &&
				metadata != StreamMetadata.empty()) {
			
			final String newLine = System.getProperty("line.separator");
			
			// With item title "A" and song title "B" the result is "A", a blank line, then "B"; an
			// empty song title gives "A" alone.
			if(metadata.getSongTitle().length() > 0) {
		
				activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
				
			}
			else {
				
				activity.trackInfoTitle = item.getTitle();
				
			}
			
			// Status shows online for any nonzero getStatus(), offline for zero, followed by
			// listener counts (current and unique, peak, max) and bitrate, one per line.
			activity.trackInfoShoutcast = new StringBuilder()
						.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
						.append(newLine)
						.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
						.append(newLine)
						.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
						.append(newLine)
						.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
						.append(newLine)
						.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
						.toString();
			
		}
		else {
			
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
			
		}
		
		// These three fields are never filled from metadata, so they are cleared to keep stale
		// values from a previous lookup out of dialog 2.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoDescription = item.getDescription();
		
		Audio51542.resetTrackInfoScroll(activity);
		
		activity.showingTrackInfo = true;
		
		Audio51542.clearTrackInfoItem(activity);
		
		activity.showDialog(2);
		
		return;
		
	}
	
	
}

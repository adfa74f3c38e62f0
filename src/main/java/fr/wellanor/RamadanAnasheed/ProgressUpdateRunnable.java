package fr.wellanor.RamadanAnasheed;

/**
 * Moves the seek bar and position text to the service's position.
 */
final class ProgressUpdateRunnable implements Runnable
{

	// PRIVATE INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// PRIVATE STATIC FIELDS
	
	
	// STATIC INITIALIZERS
	
	
	// CONSTRUCTORS
	
	ProgressUpdateRunnable(final Audio51541 activity)
	{
		
		this.activity = activity;
		
		return;
		
	}
	
	
	// PRIVATE INSTANCE METHODS
	
	
	// PRIVATE STATIC METHODS
	
	
	// PRIVATE INNER CLASS HELPER METHODS
	
	
	// HELPER CLASSES
	
	
	// EVENT HANDLERS
	
	
	// ACCESSORS
	
	
	// ACCESSORS - STATIC
	
	
	// MUTATORS
	
	
	// MUTATORS - STATIC
	
	
	// OVERRIDDEN METHODS
	
	@Override
	public final void run()
	{
		
		if(activity.audioService != null) {
			
			// Update the progress bar and the seek position tracker, then cycle again while playing.

			if(activity.seekBar != null) {

				int seekPos = activity.audioService.getPosition();
				
				// A position of -1 still goes to the bar, but the text shows 0:00.
				if(seekPos != -1) {
					
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTime(TimeFormatter.format(seekPos));
					
				}
				else {
					
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTime("0:00");
					
				}
				
				// The cycle repeats every 1000 ms only while playing; once playback stops, nothing
				// posts it again.
				if(activity.audioService.isPlaying()) {
					
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
					
				}
				
			}
			else {
				
				// Without a seek bar the cycle ends after a trace.
				Audio51541.traceState();
				
			}
			
		}
		
		return;
		
	}
	

}

package fr.wellanor.RamadanAnasheed;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the bar.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
	
	// INSTANCE VARIABLES
	
	private final Audio51541 activity;
	
	
	// STATIC METHODS
	
	
	// STATIC MEMBER CLASSES
	
	
	// CONSTRUCTORS
	
	ProgressSeekListener(Audio51541 activity)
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
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		
		// setProgress from the update cycle has fromUser false, so only a drag reaches seekTo and
		// no loop forms.
		if(fromUser) {
			
			if(activity.audioService != null) {

				if(activity.isServicePlayingPlaylist()) {

					activity.audioService.seekTo(progress);
					
				}
				
				// The text follows the drag even when isServicePlayingPlaylist() refuses the seek.
				activity.setCurrentTime(TimeFormatter.format(progress));
				
			}
			
		}

		return;

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{

		return;

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{

		return;

	}
	
}

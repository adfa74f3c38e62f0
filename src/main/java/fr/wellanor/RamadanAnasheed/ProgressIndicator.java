/*
 * Repeats a step on the main looper's handler every 500 ms while started. Because the handler is
 * bound to the main looper, the step runs on the main thread whichever thread calls start().
 */
package fr.wellanor.RamadanAnasheed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a step (a blink of the current time) on the main thread every half second, from start()
 * until stop(). The step does not re-post itself; this class does.
 */
final class ProgressIndicator implements Runnable {

	private static final int INTERVAL = 500;
	private final Handler handler = new Handler (Looper.getMainLooper ());
	private final Runnable step;
	/**
	 * Guards against posting a second chain of runs, which would double the rate.
	 */
	private boolean started;
	
	
	ProgressIndicator (Runnable step) {
		this.step = step;
	}
	
	/**
	 * Starting again while started changes nothing.
	 */
	void start () {
		if (!started) {
			started = true;
			// The first step runs as soon as the main thread gets to it, not after a delay.
			handler.post (this);
		}
	}
	
	void stop () {
		started = false;
		// Removes the pending run, which ends the chain.
		handler.removeCallbacks (this);
	}
	
	@Override
	public final void run () {
		step.run ();
		handler.postDelayed (this, INTERVAL);
	}
}

/*
 * The abstract base every ad network extends, overriding only the hooks it needs; AdManager
 * queries and calls these.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks that AdManager drives. The bodies are those of EmptyAdNetwork: a network
 * that does not override them never shows anything, and ignores pause, resume and destroy.
 */
abstract class AdNetwork {

	AdCallback callback;
	boolean autoShow;
	
	protected boolean isEnabled () {
		return (false);
	}
	
	protected int getPriority () {
		return (0);
	}
	
	protected int getTimeout () {
		return (0);
	}
	
	/**
	 * A null view means the network gives the container nothing to add.
	 */
	public View inflateView (LayoutInflater inflater) {
		return (null);
	}
	
	/**
	 * With the default of false, a network that overrides nothing counts as unavailable and is
	 * never asked to show.
	 */
	public boolean isAvailable (Activity activity) {
		return (false);
	}
	
	public boolean showIn (Activity activity, ViewGroup adContainer, AdPlacement placement) {
		return (false);
	}
	
	protected boolean isShown (View adView) {
		return (false);
	}
	
	void onPause (Activity activity) {
	}
	
	void onResume (Activity activity) {
	}
	
	void onDestroy (Activity activity) {
	}
}

/*
 * AdNetwork that never takes part: it reports itself disabled and unavailable, has priority and
 * timeout 0, inflates no view, and returns false from showIn and isShown without doing anything,
 * so it can sit wherever a network is expected.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends AdNetwork {
	
	@Override
	protected final boolean isEnabled () {
		return (false);
	}
	
	@Override
	protected final int getPriority () {
		return (0);
	}
	
	@Override
	protected final int getTimeout () {
		return (0);
	}
	
	@Override
	public final View inflateView (LayoutInflater inflater) {
		return (null);
	}
	
	@Override
	public final boolean isAvailable (Activity activity) {
		return (false);
	}
	
	@Override
	public final boolean showIn (Activity activity, ViewGroup adContainer, AdPlacement placement) {
		return (false);
	}
	
	@Override
	protected final boolean isShown (View adView) {
		return (false);
	}
}

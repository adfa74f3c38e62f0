/*
 * The interface an ad network reports to, so the caller can try another network or stop trying.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

/**
 * What an ad network reports back to: showAdOn falls back to the next network, and
 * resetFallbackIndex is called once one has shown.
 */
interface AdCallback {

	void showAdOn (View containerView);

	void resetFallbackIndex ();
}

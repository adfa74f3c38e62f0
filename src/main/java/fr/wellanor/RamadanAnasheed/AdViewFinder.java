/*
 * A single lookup for ad views that were tagged with their network's priority.
 */
package fr.wellanor.RamadanAnasheed;

import android.view.View;

final class AdViewFinder {

	/**
	 * The view under container tagged with the network priority, or null when there is none.
	 */
	static View findView (View container, int priority) {
		// Tags are compared with equals, so any Integer tag with the same value matches.
		return (container.findViewWithTag (Integer.valueOf (priority)));
	}
}

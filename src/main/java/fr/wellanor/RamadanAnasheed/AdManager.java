/*
 * Chooses an ad network for a container view and passes Activity pause, resume and destroy on to a
 * set of ad network instances kept in static fields, so every AdManager shares them. showAdOn
 * advances a shared fallback counter and scans indices up to maxFallbackIndex for a network. It
 * gives the chosen network this object as its callback, turns auto-show on, and passes it a view
 * that AdViewFinder finds for that network's priority. resetFallbackIndex sets the counter back to
 * zero. The dispatch methods are meant to be called from the matching Activity lifecycle
 * callbacks, and each skips networks that are still null.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;
import android.view.View;

public final class AdManager implements AdCallback {

	/**
	 * Each network field stays null until an instance is assigned; in this class only
	 * leadBoltNetwork is created, inside showAdOn, so every dispatch method checks each field for
	 * null first.
	 */
	private static FirstAdNetwork primaryNetwork;
	private static SecondAdNetwork secondaryNetwork;
	private static ThirdAdNetwork tertiaryNetwork;
	private static FourthAdNetwork quaternaryNetwork;
	private static FifthAdNetwork quinaryNetwork;
	private static LeadBoltAdNetwork leadBoltNetwork;
	private static SixthAdNetwork senaryNetwork;
	private static SeventhAdNetwork septenaryNetwork;
	private static EighthAdNetwork octonaryNetwork;
	private static EmptyAdNetwork nonaryNetwork;
	private static TenthAdNetwork denaryNetwork;
	private static EleventhAdNetwork undenaryNetwork;
	private static TwelfthAdNetwork duodenaryNetwork;
	/**
	 * Shared fallback position: showAdOn stores its value plus one before scanning, and
	 * resetFallbackIndex puts it back to 0.
	 */
	private static int currentFallbackIndex;
	private static final boolean isTestMode = false;
	private static final boolean isLoggingEnabled = false;
	/**
	 * Upper bound for the scan in showAdOn, fixed once in the static block below.
	 */
	private static final int maxFallbackIndex;
	private static int firstIndex = -1;
	private static int secondIndex = -1;
	private static int thirdIndex = -1;
	private static int fourthIndex = -1;
	private static int fifthIndex = -1;
	private static int sixthIndex = 0;
	private static int seventhIndex = -1;
	private static int eighthIndex = -1;
	private static int ninthIndex = -1;
	private static int tenthIndex = -1;
	private static int eleventhIndex = -1;
	private static int twelfthIndex = -1;
	private static int thirteenthIndex = -1;
	private static int fourteenthIndex = -1;
	private static int fifteenthIndex = -1;
	private static int sixteenthIndex = -1;
	private static int seventeenthIndex = -1;
	private static int eighteenthIndex = -1;
	private static int nineteenthIndex = -1;
	private static int twentiethIndex = -1;
	private static int twentyFirstIndex = -1;
	private static int twentySecondIndex = -1;
	private static int twentyThirdIndex = -1;
	private static int twentyFourthIndex = -1;
	private static int twentyFifthIndex = -1;
	private static int twentySixthIndex = -1;
	private static boolean isPaused = false;
	
	
	static {
		// With isTestMode false this is Math.max(0, 7), which is 7; with isTestMode true it would
		// still be 7.
		maxFallbackIndex = Math.max (isTestMode ? 1 : 0, 7);
	}
	
	
	static void inspectNetworks () {
		if (primaryNetwork != null) {
			FirstAdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			SecondAdNetwork network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			ThirdAdNetwork network = tertiaryNetwork;
		}
		if (quaternaryNetwork != null) {
			FourthAdNetwork network = quaternaryNetwork;
		}
		if (quinaryNetwork != null) {
			FifthAdNetwork network = quinaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltAdNetwork network = leadBoltNetwork;
		}
		if (senaryNetwork != null) {
			SixthAdNetwork network = senaryNetwork;
		}
		if (septenaryNetwork != null) {
			SeventhAdNetwork network = septenaryNetwork;
		}
		if (octonaryNetwork != null) {
			EighthAdNetwork network = octonaryNetwork;
		}
		if (nonaryNetwork != null) {
			EmptyAdNetwork network = nonaryNetwork;
		}
		if (denaryNetwork != null) {
			TenthAdNetwork network = denaryNetwork;
		}
		if (undenaryNetwork != null) {
			EleventhAdNetwork network = undenaryNetwork;
		}
		if (duodenaryNetwork != null) {
			TwelfthAdNetwork network = duodenaryNetwork;
		}
	}


	@Override
	public final void showAdOn (View containerView) {
		if (containerView != null) {
			int maxIndex;
			int nextIndex;
			AdNetwork nextNetwork;
			View adView;
			final int fallbackIndex;

			// The counter advances once on every call, even when no network is picked; for
			// example, with the counter at 0, both nextIndex and the stored counter become 1.
			fallbackIndex = AdManager.currentFallbackIndex;
			maxIndex = AdManager.maxFallbackIndex;
			nextIndex = (fallbackIndex + 1);
			AdManager.currentFallbackIndex = nextIndex;
			nextNetwork = null;
			// With isTestMode false the inner condition is true for each index, so the loop counts
			// nextIndex past maxFallbackIndex and leaves nextNetwork null; starting from 1 it runs
			// to 8 and stops. The LeadBolt branch is reached only with isTestMode true and
			// nextIndex at -1.
			while (true) {
				if (nextIndex > maxIndex) {
					break;
				} else {
					if ((!isTestMode) || (nextIndex != -1)) {
						++nextIndex;
						continue;
					} else {
						// Created on first use and reused by later calls, because the field is
						// static.
						if (AdManager.leadBoltNetwork == null) {
							AdManager.leadBoltNetwork = new LeadBoltAdNetwork ();
						}
						nextNetwork = AdManager.leadBoltNetwork;
					}
					break;
				}
			}
			if (nextNetwork != null) {
				// The network reports back through this manager and is told to show its ad on its
				// own once ready.
				nextNetwork.callback = this;
				nextNetwork.autoShow = true;
			}
			if ((nextNetwork != null) && (nextNetwork != null)) {
				// AdViewFinder looks in the container for the view that matches the network's
				// priority; if it finds none, the network is not given a view.
				adView = AdViewFinder.findView (containerView, nextNetwork.getPriority ());
				if (adView != null) {
					nextNetwork.isShown (adView);
				}
			}
		}
	}
	
	@Override
	public final void resetFallbackIndex () {
		// Sets the shared counter to 0, so the next showAdOn starts its scan at index 1.
		AdManager.currentFallbackIndex = 0;
	}
	
	static void idle () {
		
	}
	
	/**
	 * Passes the pause to each network created so far, in the same fixed order used by the resume
	 * and destroy methods below.
	 */
	static void dispatchPause (Activity activity) {
		if (primaryNetwork != null) {
			primaryNetwork.onPause (activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onPause (activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onPause (activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onPause (activity);
		}
		if (quinaryNetwork != null) {
			quinaryNetwork.onPause (activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onPause (activity);
		}
		if (senaryNetwork != null) {
			senaryNetwork.onPause (activity);
		}
		if (septenaryNetwork != null) {
			septenaryNetwork.onPause (activity);
		}
		if (octonaryNetwork != null) {
			octonaryNetwork.onPause (activity);
		}
		if (nonaryNetwork != null) {
			nonaryNetwork.onPause (activity);
		}
		if (denaryNetwork != null) {
			denaryNetwork.onPause (activity);
		}
		if (undenaryNetwork != null) {
			undenaryNetwork.onPause (activity);
		}
		if (duodenaryNetwork != null) {
			duodenaryNetwork.onPause (activity);
		}
	}

	/**
	 * Counterpart of dispatchPause for the Activity's resume.
	 */
	static void dispatchResume (Activity activity) {
		if (primaryNetwork != null) {
			primaryNetwork.onResume (activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onResume (activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onResume (activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onResume (activity);
		}
		if (quinaryNetwork != null) {
			quinaryNetwork.onResume (activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onResume (activity);
		}
		if (senaryNetwork != null) {
			senaryNetwork.onResume (activity);
		}
		if (septenaryNetwork != null) {
			septenaryNetwork.onResume (activity);
		}
		if (octonaryNetwork != null) {
			octonaryNetwork.onResume (activity);
		}
		if (nonaryNetwork != null) {
			nonaryNetwork.onResume (activity);
		}
		if (denaryNetwork != null) {
			denaryNetwork.onResume (activity);
		}
		if (undenaryNetwork != null) {
			undenaryNetwork.onResume (activity);
		}
		if (duodenaryNetwork != null) {
			duodenaryNetwork.onResume (activity);
		}
	}
	
	/**
	 * Passes destruction to each created network; this method does not clear the fields, so later
	 * calls still reach the same objects.
	 */
	static void dispatchDestroy (Activity activity) {
		if (primaryNetwork != null) {
			primaryNetwork.onDestroy (activity);
		}
		if (secondaryNetwork != null) {
			secondaryNetwork.onDestroy (activity);
		}
		if (tertiaryNetwork != null) {
			tertiaryNetwork.onDestroy (activity);
		}
		if (quaternaryNetwork != null) {
			quaternaryNetwork.onDestroy (activity);
		}
		if (quinaryNetwork != null) {
			quinaryNetwork.onDestroy (activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onDestroy (activity);
		}
		if (senaryNetwork != null) {
			senaryNetwork.onDestroy (activity);
		}
		if (septenaryNetwork != null) {
			septenaryNetwork.onDestroy (activity);
		}
		if (octonaryNetwork != null) {
			octonaryNetwork.onDestroy (activity);
		}
		if (nonaryNetwork != null) {
			nonaryNetwork.onDestroy (activity);
		}
		if (denaryNetwork != null) {
			denaryNetwork.onDestroy (activity);
		}
		if (undenaryNetwork != null) {
			undenaryNetwork.onDestroy (activity);
		}
		if (duodenaryNetwork != null) {
			duodenaryNetwork.onDestroy (activity);
		}
	}

}

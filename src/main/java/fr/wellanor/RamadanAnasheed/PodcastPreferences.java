/*
 * Fixed app preferences; the player type ignores the context and is always STREAM.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.Context;

final class PodcastPreferences {

	/**
	 * The player type to use. STREAM is the only one there is.
	 */
	static PlayerType getPlayerType (Context context) {
		return (PlayerType.STREAM);
	}
}

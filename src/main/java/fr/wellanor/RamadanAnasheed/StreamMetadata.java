/*
 * Holds the values of a stream status page, all set once in the constructor and read through
 * getters. Callers check for missing metadata by comparing against the empty () instance.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * The values of a SHOUTcast v1 status page. The shared empty () instance stands for "no metadata"
 * and is compared by reference.
 */
final class StreamMetadata {

	/**
	 * An empty title and zeros; a separately built instance with the same values is not treated as
	 * empty, because callers compare references.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata ("", 0, 0, 0, 0, 0, 0);

	private final String songTitle;
	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;


	/**
	 * Stores its arguments as given, with no checks; callers read getSongTitle ().length (), so
	 * the title should not be null.
	 */
	StreamMetadata (String songTitle, int status, int currentListeners, int uniqueListeners, int peakListeners, int maxListeners, int bitrate) {
		this.songTitle = songTitle;
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
	}

	static StreamMetadata empty () {
		// Always the same instance, which is what makes the reference comparison work.
		return (EMPTY);
	}

	String getSongTitle () {
		return (songTitle);
	}

	/**
	 * Non-zero when the stream is online.
	 */
	int getStatus () {
		return (status);
	}

	int getCurrentListeners () {
		return (currentListeners);
	}

	int getUniqueListeners () {
		return (uniqueListeners);
	}

	int getPeakListeners () {
		return (peakListeners);
	}

	int getMaxListeners () {
		return (maxListeners);
	}

	int getBitrate () {
		return (bitrate);
	}
}

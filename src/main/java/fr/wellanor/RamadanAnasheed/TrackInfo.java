/*
 * Holds a track's title, artist, album and year once they are read; the fields are final and set
 * only by the constructor.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * A track's tags, built by TrackInfoBuilder. The shared empty () instance stands for "no info".
 */
final class TrackInfo {

	/**
	 * All four fields are null, so the getters return null on the empty instance.
	 */
	private static final TrackInfo EMPTY = new TrackInfo (null, null, null, null);

	/**
	 * Package-visible with no getter, unlike the other three fields.
	 */
	final String title;
	private final String artist;
	private final String album;
	private final String year;


	TrackInfo (String title, String artist, String album, String year) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	static TrackInfo empty () {
		return (EMPTY);
	}

	String getArtist () {
		return (artist);
	}

	String getAlbum () {
		return (album);
	}

	String getYear () {
		return (year);
	}
}

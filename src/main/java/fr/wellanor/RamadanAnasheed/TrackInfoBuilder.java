/*
 * Collects tag values through chained setters and turns them into a TrackInfo; any field never set
 * stays null.
 */
package fr.wellanor.RamadanAnasheed;

final class TrackInfoBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;


	TrackInfoBuilder setTitle (String title) {
		this.title = title;
		return (this);
	}

	TrackInfoBuilder setArtist (String artist) {
		this.artist = artist;
		return (this);
	}

	TrackInfoBuilder setAlbum (String album) {
		this.album = album;
		return (this);
	}

	TrackInfoBuilder setYear (String year) {
		this.year = year;
		return (this);
	}

	/**
	 * Each call makes a new TrackInfo from the current values, so the builder can be changed and
	 * built again.
	 */
	TrackInfo build () {
		return (new TrackInfo (title, artist, album, year));
	}
}

/*
 * An immutable track description that passes between components as a Parcelable. Two items count
 * as the same track when their uris match. The TrackType decides whether the track is opened from
 * the assets, may be cached, and has its uri included when shared.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its id is its uri: a file name in the playlist's asset folder for an
 * asset, else a URL.
 */
public class AudioItem implements Parcelable {

	/**
	 * Shared blank item with every field null; because its uri is null, isSame is false for it
	 * against anything, itself included.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, null);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	/**
	 * No track data gives these; they stay null.
	 */
	private String album;
	private String artist;
	private String year;

	AudioItem(String uri, String title, String description, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/**
	 * A blank item, the same as no real item.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both exist and their uris are equal.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		// Safe with null on both sides: a null a gives false without looking at b.
		return a != null && a.isSame(b);
	}

	boolean isSame(AudioItem other) {
		// A null uri on this side gives false even when the other uri is null too.
		return other != null && uri != null && uri.equals(other.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getAlbum() {
		return album;
	}

	String getArtist() {
		return artist;
	}

	String getYear() {
		return year;
	}

	TrackType getTrackType() {
		return trackType;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * Remote files can be downloaded to the cache; assets and live streams can't.
	 */
	boolean isCacheable() {
		return trackType == TrackType.FILE;
	}

	/**
	 * Remote tracks get their uri appended to shared text.
	 */
	boolean includesUri() {
		return !isAsset();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// Stored as the enum name, with null kept as null, and read back in the same order; album,
		// artist and year are not written, so a parcelled copy always has them null.
		out.writeString(trackType == null ? null : trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String type = in.readString();
			// valueOf throws IllegalArgumentException for a name that TrackType does not have.
			return new AudioItem(uri, title, description,
					type == null ? null : TrackType.valueOf(type));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

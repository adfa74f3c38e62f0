/*
 * Saves a Playlist to a private app file as JSON and reads it back, tracking progress as a
 * cancellable PlaylistJob. load reads the whole file in chunks, stopping early if cancelled, then
 * parses it; on a parse error it sets FAILED and leaves the playlist as it was. save writes
 * timestamp, id, title, description, currentIndex, modes and tracks, replacing any earlier file.
 * An I/O exception from either method propagates and leaves the state at RUNNING.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One playlist stored as JSON in the app's private files. A file that can't be parsed fails the
 * job rather than throwing.
 */
class PlaylistFile extends PlaylistJob {

	/**
	 * The playlist's own creation time, so a file saved again and again still ages.
	 */
	long timestamp;
	/**
	 * Null for a file object made with the no-argument constructor until a load reaches DONE.
	 */
	private Playlist playlist;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
		this.timestamp = playlist.getTimestamp();
	}

	/**
	 * Reads the file. FileNotFoundException when there is none.
	 */
	void load(Context context, String fileName) throws FileNotFoundException, IOException {
		moveTo(JobState.RUNNING);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = context.openFileInput(fileName);
		try {
			byte[] buffer = new byte[4096];
			// Cancellation is checked between 4096-byte reads.
			for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// A cancelled read parses nothing and leaves playlist and timestamp untouched.
		if (isCancelled()) {
			return;
		}
		try {
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// timestamp, tracks, currentIndex, playlistMode, repeatMode and each track's uri and
			// type are required, and a missing one throws JSONException; title, description and id
			// may be absent.
			timestamp = json.getLong("timestamp");
			JSONArray array = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject track = array.getJSONObject(i);
				tracks.add(new AudioItem(track.getString("uri"), string(track, "title"),
						string(track, "description"), TrackType.valueOf(track.getString("type"))));
			}
			// Playlist checks the stored currentIndex, so an index outside the list becomes 0, or
			// -1 when there are no tracks.
			playlist = new Playlist(string(json, "id"), string(json, "title"),
					string(json, "description"), timestamp, tracks, json.getInt("currentIndex"),
					PlaylistMode.valueOf(json.getString("playlistMode")),
					RepeatMode.valueOf(json.getString("repeatMode")));
			moveTo(JobState.DONE);
		} catch (JSONException e) {
			moveTo(JobState.FAILED);
		} catch (IllegalArgumentException e) {
			// An unknown enum name.
			moveTo(JobState.FAILED);
		}
	}

	Playlist getPlaylist(Context context) {
		return playlist;
	}

	void save(Context context, String fileName) throws IOException {
		moveTo(JobState.RUNNING);
		String text;
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).putOpt("title", item.getTitle())
						.putOpt("description", item.getDescription())
						.put("type", item.getTrackType().name()));
			}
			// The timestamp field is written rather than playlist.getTimestamp(), so a value set
			// after construction is what gets saved. putOpt leaves null values out, and load reads
			// absent keys back as null.
			text = new JSONObject().put("timestamp", timestamp).putOpt("id", playlist.getId())
					.putOpt("title", playlist.getTitle())
					.putOpt("description", playlist.getDescription())
					.put("currentIndex", playlist.getCurrentIndex())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks)
					.toString();
		} catch (JSONException e) {
			moveTo(JobState.FAILED);
			// The JSON error is wrapped so callers handle one exception type.
			throw new IOException(e);
		}
		// MODE_PRIVATE replaces any earlier file of the same name.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		moveTo(JobState.DONE);
	}

	private static String string(JSONObject json, String key) throws JSONException {
		// Treats a missing key and a JSON null alike, returning null for both.
		return json.isNull(key) ? null : json.getString(key);
	}
}

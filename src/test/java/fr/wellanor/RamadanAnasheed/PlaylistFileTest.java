/*
 * Round-trips a Playlist through PlaylistFile's save and load in the app's private files. It also
 * checks that a corrupt file marks the job as failed instead of throwing. The first test sets
 * every field it later reads back, including a null title and an http uri, so a field dropped by
 * save or load shows up as a mismatch.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {

	@Test
	public void saveAndLoadKeepTracksIndexModesAndTimestamp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Playlist saved = new PlaylistBuilder("Audio51540/playlist_412816_266178_51540", null)
				.withTimestamp(1234L).withCurrentIndex(1).setPlaylistMode(PlaylistMode.SHUFFLE)
				.setRepeatMode(RepeatMode.ALL_TRACKS)
				.addTracks(new String[] {"01.ogg", "http://localhost/2.mp3"},
						new String[] {"One", null}, new String[] {"First", "Second"},
						new String[] {"ASSET", "FILE"})
				.build();
		new PlaylistFile(saved).save(app, "t.json");

		PlaylistFile file = new PlaylistFile();
		file.load(app, "t.json");
		Playlist loaded = file.getPlaylist(app);
		// The timestamp is read from the file object's field, not from the loaded playlist.
		assertEquals(1234L, file.timestamp);
		assertEquals(saved.getId(), loaded.getId());
		assertEquals(1, loaded.getCurrentIndex());
		assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(2, loaded.size());
		assertEquals("One", loaded.getItem(0).getTitle());
		assertEquals(null, loaded.getItem(1).getTitle());
		assertEquals("Second", loaded.getItem(1).getDescription());
		assertEquals("http://localhost/2.mp3", loaded.getItem(1).getUri());
		// The second item was declared FILE with an http uri, and it must come back cacheable.
		assertTrue(loaded.getItem(1).isCacheable());
	}

	@Test
	public void unreadableFileFailsTheJobWithoutThrowing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Writes a truncated JSON object straight through openFileOutput, so load finds it by the
		// same name in the same private directory.
		FileOutputStream out = app.openFileOutput("bad.json", Application.MODE_PRIVATE);
		out.write("{not json".getBytes("UTF-8"));
		out.close();
		PlaylistFile file = new PlaylistFile();
		file.load(app, "bad.json");
		// load returns normally, and the failure is read back through isFailed.
		assertTrue(file.isFailed());
	}
}

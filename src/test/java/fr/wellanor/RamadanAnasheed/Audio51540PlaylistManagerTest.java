/*
 * Tests the playlist manager services by calling onHandleIntent directly with built intents, then
 * reading the broadcasts Robolectric recorded and the status stored for the app. They cover
 * expanding and saving, loading a fresh or a stale file, a missing file, an expand after a cancel,
 * and a file that cannot be parsed.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class Audio51540PlaylistManagerTest {

	/**
	 * The action prefix for Audio51540's manager and the shared extra prefix; actions and
	 * broadcasts are built as PREFIX + "action.X" or PREFIX + "broadcast.X".
	 */
	private static final String PREFIX = "fr.wellanor.RamadanAnasheed.Audio51540.PlaylistManager.";
	private static final String EXTRA = "fr.wellanor.RamadanAnasheed.PlaylistManager.extra.";
	private static final String ID = "Audio51540/playlist_412816_266178_51540";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Audio51540_PlaylistManager manager =
			Robolectric.buildService(Audio51540_PlaylistManager.class).create().get();

	/**
	 * Counts back from the newest recorded broadcast: 0 is the last one and 1 the one before it.
	 */
	private Intent broadcast(int fromLast) {
		List<Intent> intents = Shadows.shadowOf(app).getBroadcastIntents();
		return intents.get(intents.size() - 1 - fromLast);
	}

	/**
	 * Loads the 51540 playlist file with the given maximum age and returns the broadcast that
	 * answered.
	 */
	private Intent load(long maxAge) {
		manager.onHandleIntent(new Intent(PREFIX + "action.LOAD")
				.putExtra(EXTRA + "FILENAME", "Audio51540_playlist.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
		return broadcast(0);
	}

	@Test
	public void expandsFromTheArraysSavesAndLoadsFresh() {
		// The expand works on the current playlist, so one with the expected id is set first.
		Audio51540_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID).build());
		manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio51540_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio51540_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio51540_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio51540_track_types)
				.putExtra(EXTRA + "FILENAME", "Audio51540_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		// Expanding with SAVE_AFTER_EXPANDING set sends PLAYLIST_EXPANDED, then PLAYLIST_SAVED
		// last.
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcast(1).getAction());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", broadcast(0).getAction());
		assertEquals(PlaylistStatus.SAVED, Audio51540_PlaylistManager.readStatus(app));
		// Cleared, so the load below has to read the saved file.
		Audio51540_PlaylistManager.setCurrentPlaylist(null);

		// 86400000 ms is 24 hours; the playlist was just saved, so it is fresh.
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", load(86400000L).getAction());
		assertEquals(PlaylistStatus.FRESH, Audio51540_PlaylistManager.readStatus(app));
		Playlist loaded = Audio51540_PlaylistManager.getCurrentPlaylist();
		assertEquals(ID, loaded.getId());
		// The three entries come from the arrays named in the expand intent.
		assertEquals(3, loaded.size());
		assertEquals("Placeholder 2 (554 Hz tone)", loaded.getItem(1).getTitle());
	}

	@Test
	public void aPlaylistOlderThanTheMaxAgeIsStale() {
		Audio51540_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID)
				.withTimestamp(System.currentTimeMillis() - 25 * 60 * 60 * 1000L).build());
		manager.onHandleIntent(new Intent(PREFIX + "action.SAVE")
				.putExtra(EXTRA + "FILENAME", "Audio51540_playlist.json"));
		assertEquals(PlaylistStatus.SAVED, Audio51540_PlaylistManager.readStatus(app));

		Intent answer = load(86400000L);
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
		assertEquals("STALE", answer.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void noFileIsNotFound() {
		// No file was written in this test, so the load finds nothing.
		Intent answer = load(86400000L);
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
		assertEquals("NOT_FOUND", answer.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void anExpandAfterACancelIsReportedOnceAsCancelled() {
		// The same sequence is run on the 51542 and 51545 managers with their own prefixes.
		String prefix42 = "fr.wellanor.RamadanAnasheed.Audio51542.PlaylistManager.";
		Audio51542_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID).build());
		Audio51542_PlaylistManager manager42 =
				Robolectric.buildService(Audio51542_PlaylistManager.class).create().get();
		// The cancel goes through onStartCommand, as a real start would, before the expand is
		// handled directly.
		manager42.onStartCommand(new Intent(prefix42 + "action.CANCEL"), 0, 1);
		int before = Shadows.shadowOf(app).getBroadcastIntents().size();
		manager42.onHandleIntent(new Intent(prefix42 + "action.EXPAND"));
		// Exactly one new broadcast, with the status left as CANCELLED_EXPANDING.
		assertEquals(before + 1, Shadows.shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio51542_PlaylistManager.readStatus(app));

		String prefix45 = "fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.";
		Audio51545_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId(ID).build());
		Audio51545_PlaylistManager manager45 =
				Robolectric.buildService(Audio51545_PlaylistManager.class).create().get();
		manager45.onStartCommand(new Intent(prefix45 + "action.CANCEL"), 0, 1);
		before = Shadows.shadowOf(app).getBroadcastIntents().size();
		manager45.onHandleIntent(new Intent(prefix45 + "action.EXPAND"));
		assertEquals(before + 1, Shadows.shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio51545_PlaylistManager.readStatus(app));
	}

	@Test
	public void aFileThatCannotBeReadEndsTheLoadAsAnError() throws IOException {
		// "{}" is valid JSON but not a readable playlist.
		FileOutputStream out = app.openFileOutput("broken.json", 0);
		out.write("{}".getBytes("UTF-8"));
		out.close();

		Robolectric.buildService(Audio51576_PlaylistManager.class).create().get().onHandleIntent(
				new Intent("fr.wellanor.RamadanAnasheed.Audio51576.PlaylistManager.action.LOAD")
						.putExtra(EXTRA + "FILENAME", "broken.json"));
		assertEquals("ERROR_LOADING", broadcast(0).getStringExtra(EXTRA + "STATUS"));
		// After the error neither manager still reports loading or expanding.
		assertFalse(Audio51576_PlaylistManager.isLoadingOrExpanding(app));

		Robolectric.buildService(Audio51545_PlaylistManager.class).create().get().onHandleIntent(
				new Intent("fr.wellanor.RamadanAnasheed.Audio51545.PlaylistManager.action.LOAD")
						.putExtra(EXTRA + "FILENAME", "broken.json"));
		assertEquals("ERROR_LOADING", broadcast(0).getStringExtra(EXTRA + "STATUS"));
		assertFalse(Audio51545_PlaylistManager.isLoadingOrExpanding(app));
	}
}

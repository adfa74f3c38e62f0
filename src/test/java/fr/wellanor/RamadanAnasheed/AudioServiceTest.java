/*
 * Drives AudioService through its start-command intents under Robolectric, then checks the
 * broadcasts it sent, its state and the playlist's current index. setUp gives every media source a
 * one-second length and builds a playlist from the Audio51540 resource arrays. It hands that
 * playlist to a newly created service. Each test sends actions, may call endTrack to let a track
 * finish, and compares broadcasts() with an expected sequence. The broadcast list grows over the
 * whole test, so the expected lists start with the first play's NOW_PLAYING_TEXT_CHANGED,
 * TRACK_CHANGED and Preparing steps.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private Application app;
	/**
	 * Kept so that send can deliver later intents to the same instance that service points at.
	 */
	private ServiceController<AudioService> controller;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Decoding is the device's part: here every source is a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The titles asserted below come from these arrays: index 1 is the second entry of the
		// title array.
		playlist = new PlaylistBuilder(app).setId("Audio51540/playlist_412816_266178_51540")
				.addTracks(app, R.array.Audio51540_track_files, R.array.Audio51540_track_titles,
						R.array.Audio51540_track_descriptions, R.array.Audio51540_track_types)
				.build();
		// create() runs only onCreate, and setPlaylist follows before any command, so every
		// command in a test sees this playlist.
		controller = Robolectric.buildService(AudioService.class).create();
		service = controller.get();
		service.setPlaylist(playlist);
	}

	/**
	 * Builds an explicit intent carrying the action and a track index, passes it to
	 * onStartCommand, and then runs the main looper until it is idle.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX", index);
		// Flags 0 and start id 1; every call reuses start id 1.
		controller.withIntent(intent).startCommand(0, 1);
		// Without this idle, the shadow player's prepared callback and the state broadcasts queued
		// on the main looper would not yet have run when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcasts so far, STATE_CHANGED ones as their state name. */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Strips the package's broadcast prefix, so the full TRACK_CHANGED action reads as
			// just "TRACK_CHANGED"; actions with any other prefix pass through whole.
			String action = intent.getAction().replace("fr.wellanor.RamadanAnasheed.broadcast.", "");
			sent.add(action.equals("STATE_CHANGED")
					? intent.getStringExtra("fr.wellanor.RamadanAnasheed.extra.STATE") : action);
		}
		return sent;
	}

	/**
	 * Advancing the main looper by 1000 ms matches the one-second length given in setUp, so each
	 * call lets the current track reach completion once.
	 */
	private void endTrack() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void playingAnAssetPreparesThenPlaysWithItsTitle() {
		send(service.getPlayAction(), 1);
		assertEquals(Arrays.asList("NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "Preparing", "Playing"),
				broadcasts());
		assertEquals("Placeholder 2 (554 Hz tone)", service.getNowPlayingText());
		// The 1000 comes from the media info provider in setUp, not from the asset file.
		assertEquals(1000, service.getDuration());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
	}

	@Test
	public void pauseThenPlayResumesTheSameTrack() {
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), 0);
		assertEquals(PlayerState.Paused, service.getState());
		send(service.getPlayAction(), 0);
		// The resume adds one "Playing" and no second "Preparing", so the already prepared player
		// is reused.
		assertEquals(Arrays.asList("NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "Preparing", "Playing",
				"Paused", "Playing"), broadcasts());
	}

	@Test
	public void nextAndPreviousMoveAlongThePlaylistAndPlay() {
		send(service.getPlayAction(), 0);
		// The index extra is 0 here too, yet the current index becomes 1: next and previous move
		// relative to the playlist.
		send(service.getNextAction(), 0);
		assertEquals("Placeholder 2 (554 Hz tone)", service.getCurrentItem().getTitle());
		assertEquals(1, playlist.getCurrentIndex());
		send(service.getPreviousAction(), 0);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void repeatOffPlaysOnAndStopsAfterTheLastTrack() {
		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 1);
		// The first end moves from 1 to 2 and keeps playing. The second end, on the last track,
		// stops and leaves the service unprepared.
		endTrack();
		assertEquals(2, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
		endTrack();
		assertEquals(PlayerState.Stopped, service.getState());
		assertFalse(service.isPrepared());
	}

	@Test
	public void repeatOneTrackReplaysIt() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		endTrack();
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
		// One Preparing comes from the first play and one from preparing the ended track again.
		assertEquals(2, Collections.frequency(broadcasts(), "Preparing"));
	}

	@Test
	public void repeatAllTracksWrapsToTheFirst() {
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Index 2 is the last track, as the repeat-off test shows, so the end wraps to 0.
		send(service.getPlayAction(), 2);
		endTrack();
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
	}

	@Test
	public void anUnplayableSourceSendsErrorThenStopped() {
		List<AudioItem> tracks = Arrays.asList(new AudioItem("missing.ogg", "Missing", null, TrackType.ASSET));
		service.setPlaylist(new PlaylistBuilder(app).setId("Audio51540/playlist_412816_266178_51540")
				.withTracks(tracks).build());
		send(service.getPlayAction(), 0);
		List<String> sent = broadcasts();
		// Only the last two entries are compared, so the test holds whatever broadcasts come
		// before the error.
		assertEquals(Arrays.asList("ERROR", "Stopped"), sent.subList(sent.size() - 2, sent.size()));
		// sent.size() - 2 indexes the raw intent list. This works because broadcasts() maps
		// intents one to one and keeps their order.
		assertEquals(app.getString(R.string.unable_to_play_track), shadowOf(app).getBroadcastIntents()
				.get(sent.size() - 2).getStringExtra("fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE"));
	}
}

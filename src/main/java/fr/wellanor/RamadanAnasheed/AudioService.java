/*
 * Owns one MediaPlayer for the service's lifetime and drives it from start commands. play(index)
 * either resumes a paused item that is the same track or calls load(), which resets the player and
 * prepares asynchronously; onPrepared then starts playback. Every state change goes through
 * setState, which stores it, copies it into the playlist and broadcasts it. Moving between tracks
 * is left to the Playlist: moveToNext and moveToPrevious shift its current index, and the service
 * then loads the playlist's current item. onCreate must have run before any command, since every
 * path uses mediaPlayer.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of one playlist with a MediaPlayer. The activities hand over the playlist
 * through the binder and send the PLAY, PAUSE, STOP, PREVIOUS and NEXT commands with
 * startService. Every change is broadcast with CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Command actions read by onStartCommand; only PLAY reads an extra, PARAM_TRACK_INDEX.
	 */
	static final String ACTION_PLAY = "fr.wellanor.RamadanAnasheed.audio.action.PLAY";
	static final String ACTION_PAUSE = "fr.wellanor.RamadanAnasheed.audio.action.PAUSE";
	static final String ACTION_STOP = "fr.wellanor.RamadanAnasheed.audio.action.STOP";
	static final String ACTION_PREVIOUS = "fr.wellanor.RamadanAnasheed.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "fr.wellanor.RamadanAnasheed.audio.action.NEXT";

	/**
	 * STATE_CHANGED carries PARAM_STATE as the enum name, POSITION_CHANGED carries
	 * PARAM_SEEK_POSITION in ms, NOW_PLAYING_TEXT_CHANGED carries PARAM_NOW_PLAYING_TEXT, ERROR
	 * carries PARAM_ERROR_MESSAGE, and TRACK_CHANGED carries nothing.
	 */
	static final String BCAST_STATE_CHANGED = "fr.wellanor.RamadanAnasheed.broadcast.STATE_CHANGED";
	static final String BCAST_POSITION_CHANGED = "fr.wellanor.RamadanAnasheed.broadcast.POSITION_CHANGED";
	static final String BCAST_NOW_PLAYING_TEXT_CHANGED = "fr.wellanor.RamadanAnasheed.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BCAST_TRACK_CHANGED = "fr.wellanor.RamadanAnasheed.broadcast.TRACK_CHANGED";
	static final String BCAST_ERROR = "fr.wellanor.RamadanAnasheed.broadcast.ERROR";

	static final String PARAM_TRACK_INDEX = "fr.wellanor.RamadanAnasheed.extra.TRACK_INDEX";
	static final String PARAM_STATE = "fr.wellanor.RamadanAnasheed.extra.STATE";
	static final String PARAM_SEEK_POSITION = "fr.wellanor.RamadanAnasheed.extra.SEEK_POSITION";
	static final String PARAM_NOW_PLAYING_TEXT = "fr.wellanor.RamadanAnasheed.extra.NOW_PLAYING_TEXT";
	static final String PARAM_ERROR_MESSAGE = "fr.wellanor.RamadanAnasheed.extra.ERROR_MESSAGE";

	private MediaPlayer mediaPlayer;
	private Playlist playlist;
	/**
	 * Set by load before preparing and never cleared by stop, so after a stop or failure it still
	 * names the last loaded track.
	 */
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	/**
	 * True only from onPrepared until the next reset in load or stop; it guards every call that
	 * needs a prepared player.
	 */
	private boolean prepared;
	/**
	 * Title of the last loaded item; it starts empty and stop leaves it as it is.
	 */
	private String nowPlayingText = "";

	/**
	 * Set by the activities; nothing reads them back yet.
	 */
	boolean autoResume;
	String client;


	/**
	 * Accessors for the command strings, for callers that hold the service and build their own
	 * intents.
	 */
	final String getPlayAction() {
		return ACTION_PLAY;
	}

	final String getPauseAction() {
		return ACTION_PAUSE;
	}

	final String getStopAction() {
		return ACTION_STOP;
	}

	final String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	final String getNextAction() {
		return ACTION_NEXT;
	}


	/**
	 * The same object is kept, so callers can compare it by identity. Null is allowed.
	 */
	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	final Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Records the player state in the playlist just handed over, so its rows match what the
	 * service is doing.
	 */
	final void refreshPlaylist() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	final void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	final void setClient(String client) {
		this.client = client;
	}

	final PlayerState getState() {
		return state;
	}

	final boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	final boolean isPaused() {
		return state == PlayerState.Paused;
	}

	final boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	/**
	 * The item loaded in the player, which may no longer be the playlist's current item.
	 */
	final AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * Anything but an asset is played from the network.
	 */
	final boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * Duration and position are valid only while prepared.
	 */
	final boolean isPrepared() {
		return prepared;
	}

	/**
	 * In ms; -1 when unknown, which is always the case for a live stream.
	 */
	final int getDuration() {
		// prepared is tested first, and it becomes true only after load has set currentItem, so
		// currentItem is never null when its type is read.
		if (!prepared || currentItem.getTrackType().isLiveStream()) {
			return -1;
		}
		return mediaPlayer.getDuration();
	}

	/**
	 * In ms; -1 when unknown.
	 */
	final int getPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	final String getNowPlayingText() {
		return nowPlayingText;
	}

	final RepeatMode getRepeatMode() {
		// Without a playlist the defaults are OFF repeat and SEQUENTIAL order.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	/**
	 * Kept in the playlist, whose play order decides the next track when one ends.
	 */
	final void setRepeatMode(RepeatMode repeatMode) {
		// Ignored while no playlist is set.
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	final PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	final void seekTo(int position) {
		// Ignored until prepared; the broadcast carries the requested position rather than the one
		// the player ends up at.
		if (prepared) {
			mediaPlayer.seekTo(position);
			broadcastPosition(position);
		}
	}


	/**
	 * Plays item index of the playlist. The paused current item resumes where it was.
	 */
	private void play(int index) {
		// With no playlist, or when getItem returns null, nothing changes, not even the current
		// index.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item != null) {
			// The index is set before the load, so next and previous then move from this track.
			playlist.setCurrentIndex(index);
			// Resuming needs both Paused and the same uri; a different paused track, or the same
			// track while it is Playing, is loaded from the start.
			if (state == PlayerState.Paused && AudioItem.isSame(item, currentItem)) {
				mediaPlayer.start();
				setState(PlayerState.Playing);
			} else {
				load(item);
			}
		}
	}

	/**
	 * An asset opens as the playlist's id, which is its folder, + "/" + uri; anything else plays
	 * from its uri. Playback starts when the asynchronous prepare ends.
	 */
	private void load(AudioItem item) {
		// currentItem changes before the broadcasts, so receivers that ask the service see the new
		// track.
		currentItem = item;
		prepared = false;
		// reset returns the player to idle, which setDataSource needs whatever state the player
		// was in.
		mediaPlayer.reset();
		nowPlayingText = item.getTitle();
		broadcastNowPlayingText();
		broadcastTrackChanged();
		try {
			if (item.isAsset()) {
				// For example, playlist id "p" and uri "a.mp3" open the asset "p/a.mp3".
				AssetFileDescriptor afd = getAssets().openFd(playlist.getId() + "/" + item.getUri());
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed as soon as setDataSource returns.
				afd.close();
			} else {
				mediaPlayer.setDataSource(item.getUri());
			}
			// Preparing is broadcast before prepareAsync, so it always comes before the Playing
			// that onPrepared sets.
			setState(PlayerState.Preparing);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed open broadcasts the error and stops, and currentItem keeps the failed item.
			fail();
		}
	}

	private void pause() {
		// Only a playing track pauses; a pause while Preparing is ignored, and playback still
		// starts when preparing ends.
		if (state == PlayerState.Playing) {
			mediaPlayer.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		// Cleared before reset, so getDuration and getPosition stop querying the player.
		prepared = false;
		mediaPlayer.reset();
		setState(PlayerState.Stopped);
	}

	private void fail() {
		// The error goes out before the Stopped state.
		broadcastError(getString(R.string.unable_to_play_track));
		stop();
	}

	private void next() {
		// MANUAL here and AUTOMATIC in onCompletion let the playlist treat a skip differently from
		// a track ending; nothing loads when it does not move.
		if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
			load(playlist.getCurrentItem());
		}
	}

	private void previous() {
		if (playlist != null && playlist.moveToPrevious()) {
			load(playlist.getCurrentItem());
		}
	}

	/**
	 * The playlist keeps the state too, so its rows match what the service is doing.
	 */
	private void setState(PlayerState state) {
		this.state = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		Intent intent = new Intent();
		intent.setAction(BCAST_STATE_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_STATE, state.name());
		sendBroadcast(intent);
	}

	private void broadcastPosition(int position) {
		Intent intent = new Intent();
		intent.setAction(BCAST_POSITION_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_SEEK_POSITION, position);
		sendBroadcast(intent);
	}

	private void broadcastNowPlayingText() {
		Intent intent = new Intent();
		intent.setAction(BCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_NOW_PLAYING_TEXT, nowPlayingText);
		sendBroadcast(intent);
	}

	private void broadcastTrackChanged() {
		Intent intent = new Intent();
		intent.setAction(BCAST_TRACK_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * The playlist's play order and repeat mode pick the next track: OFF stops after the last,
	 * ONE_TRACK plays the same track again and ALL_TRACKS wraps round.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
			load(playlist.getCurrentItem());
		} else {
			// stop rather than a plain state change, so prepared is cleared as well.
			stop();
		}
	}

	/**
	 * Handled here, so no completion follows.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}


	/**
	 * Any action binds, START included: bindService does not run it as a command.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new ServiceBinder that wraps this same service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			play(intent.getIntExtra(PARAM_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			previous();
		} else if (ACTION_NEXT.equals(action)) {
			next();
		}
		// Not sticky, so a killed service is not recreated to replay commands.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		// The service is all three listeners, so every player callback lands in the methods above.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@Override
	public void onDestroy() {
		// The player is released only here; any use after onDestroy would hit a released player.
		mediaPlayer.release();
	}
}

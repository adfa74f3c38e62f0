/*
 * Runs the same checks against each playlist screen activity named in the Parameters list. Each
 * screen is built with Robolectric and driven through list taps, button clicks, options-menu items
 * and context-menu entries. After each user action the test calls host.deliver. deliver returns
 * intents, including any services started, and host.audio.get() yields the service whose state and
 * playlist are checked. Titles come from each screen's own "<screen>_track_titles" array, so the
 * same assertions hold for every screen whose resources follow that naming. Some tests set up
 * states by reflection, through shared preferences or with a paused executor.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Each playlist screen's jobs, through the screen as Robolectric starts it from the manifest.
 * -Dscreens=Audio51540,... limits the run to some screens.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreenTest {
	/**
	 * Each name must be an Activity class in this package, because start loads the screen by name.
	 */
	private static final String ALL = "Audio51540,Audio51541,Audio51542,Audio51543,Audio51545,Audio51550,Audio51551,Audio51576,Audio51577";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		List<Object[]> screens = new ArrayList<Object[]>();
		// -Dscreens replaces this list. Each name becomes one parameter set and appears in the
		// test name through "{0}".
		for (String name : System.getProperty("screens", ALL).split(",")) {
			screens.add(new Object[] {name});
		}
		return screens;
	}

	private final String screen;
	private AppHost host;
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	public PlaylistScreenTest(String screen) {
		this.screen = screen;
	}

	@Before
	public void start() throws Exception {
		host = new AppHost();
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + screen)
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible. The
		// deliver that follows handles what the screen requested while starting.
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		host.deliver();
	}

	private String[] titles() {
		// getIdentifier returns 0 when the screen has no such array, and getStringArray then
		// throws Resources.NotFoundException.
		int id = activity.getResources().getIdentifier(screen + "_track_titles", "array", activity.getPackageName());
		return activity.getResources().getStringArray(id);
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		host.deliver();
	}

	private void tap(int position) {
		// Calls the list's item-click listener for that position, as a user tap would.
		shadowOf(list()).performItemClick(position);
		host.deliver();
	}

	private int indicator(int id) {
		// Reports which drawable resource the ImageView's current drawable came from, so indicator
		// checks can compare R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The entry with that title in the row's context menu, built as the list would build it. */
	private MenuItem contextEntry(int position, int titleId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		View row = list().getChildAt(position);
		// Calls onCreateContextMenu directly. The position serves as both the row position and the
		// row id. getChildAt counts only the rows attached to the list, so the row can be null for
		// a position off screen.
		activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(row, position, position));
		MenuItem chosen = null;
		// Entries are matched by title text, not by id; if several entries share a title, the last
		// one wins.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
				chosen = menu.getItem(i);
			}
		}
		// The message is the expected title, so a failure names the entry that was missing.
		assertNotNull(activity.getString(titleId), chosen);
		return chosen;
	}

	private List<Intent> contextAction(int position, int titleId) {
		activity.onContextItemSelected(contextEntry(position, titleId));
		// Returns what deliver hands back, so a test can see which services the context action
		// started.
		return host.deliver();
	}

	@Test
	public void listShowsTheSectionsTracks() {
		String[] titles = titles();
		// At least two tracks are needed, because other tests tap index 1 and press next.
		assertTrue(titles.length >= 2);
		assertEquals(titles.length, list().getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// A null convertView makes the adapter build a fresh row. The cast requires each row
			// to be a TextView.
			TextView row = (TextView) list().getAdapter().getView(i, null, list());
			assertEquals(titles[i], row.getText().toString());
		}
	}

	@Test
	public void tapPlaysThatTrackAndShowsItsTime() {
		tap(1);
		assertEquals(titles()[1], text(R.id.track_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		assertEquals("1:05", text(R.id.time_total));
		assertEquals(PlayerState.Playing, host.audio.get().getState());
	}

	@Test
	public void pauseStopNextAndPrevious() {
		tap(0);
		// click delivers through the host, so the pause has reached the service before its state
		// is read.
		click(R.id.pause);
		assertEquals(PlayerState.Paused, host.audio.get().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(PlayerState.Playing, host.audio.get().getState());
		click(R.id.next);
		assertEquals(titles()[1], text(R.id.track_title));
		click(R.id.prev);
		assertEquals(titles()[0], text(R.id.track_title));
		// Stop is an options-menu item, not a button, so it goes through clickMenuItem and needs
		// its own deliver.
		shadowOf(activity).clickMenuItem(R.id.stop);
		host.deliver();
		assertEquals(PlayerState.Stopped, host.audio.get().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatChangeTheirIndicatorsAndSurviveRecreation() {
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));
		// The clicks go to the *_box containers, while the indicators are the ImageViews checked.
		// The repeat indicator is only required to differ from off, because the mode that follows
		// off is not pinned down here.
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		int repeat = indicator(R.id.indicator_repeat);
		assertTrue(repeat != R.drawable.ic_indicator_repeat_off);
		// recreate destroys and rebuilds the activity, so controller.get() must be read again.
		// Both indicators must come back with the values set before.
		controller.recreate();
		activity = controller.get();
		host.deliver();
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(repeat, indicator(R.id.indicator_repeat));
	}

	@Test
	public void trackInfoShowsTheItemsDialog() throws InterruptedException {
		contextAction(0, R.string.audio_context_menu_track_info);
		// The info is read off the main thread; its result comes back through the main looper.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Polls up to 300 times at 10 ms, about three seconds. Each round idles the main looper,
		// until a dialog with a title view exists.
		for (int i = 0; i < 300 && (dialog == null || dialog.findViewById(R.id.title_text) == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(dialog.isShowing());
		assertEquals(titles()[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void trackInfoStaysOpenAcrossARecreationWhileThePlaylistLoads() {
		PausedExecutorService lookups = new PausedExecutorService();
		// AsyncTask work is held on this executor until runAll, so the info lookup started by the
		// context action cannot finish before the recreation.
		ShadowPausedAsyncTask.overrideExecutor(lookups);
		activity.onContextItemSelected(contextEntry(0, R.string.audio_context_menu_track_info));
		// commit writes synchronously, so the LOADING status is stored before recreate builds the
		// new screen.
		activity.getSharedPreferences("fr.wellanor.RamadanAnasheed." + screen + ".PlaylistManager", 0).edit()
				.putString("STATUS", PlaylistStatus.LOADING.name()).commit();
		controller.recreate();
		activity = controller.get();
		// The system's restore of the open dialog, which Robolectric's showDialog leaves out.
		activity.showDialog(3);
		// runAll finishes the held lookup, and its result is posted to the main looper. The idle
		// then delivers that result into the dialog shown again after recreation.
		lookups.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(titles()[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aPlaylistOfAnotherIdFromTheManagerLeavesTheServicesOwn() throws Exception {
		tap(0);
		Playlist playing = host.audio.get().getPlaylist();
		// setCurrentPlaylist is looked up on the screen's "<screen>_PlaylistManager" class and
		// invoked with a null receiver, so it is a static method.
		Method publish = Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager")
				.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
		String broadcast = "fr.wellanor.RamadanAnasheed." + screen + ".PlaylistManager.broadcast.";
		// This playlist has a different id ("another") but the same tracks. assertSame then
		// requires the service to keep the exact instance it was playing.
		publish.invoke(null, new PlaylistBuilder("another", null).withTracks(playing.getTracks()).build());
		activity.sendBroadcast(new Intent(broadcast + "PLAYLIST_EXPANDED"));
		host.deliver();
		assertSame(playing, host.audio.get().getPlaylist());
		// The screen takes the service's playlist back, then a load brings another.
		publish.invoke(null, playing);
		activity.sendBroadcast(new Intent(broadcast + "PLAYLIST_LOADED"));
		host.deliver();
		publish.invoke(null, new PlaylistBuilder("another", null).withTracks(playing.getTracks()).build());
		activity.sendBroadcast(new Intent(broadcast + "PLAYLIST_LOADED"));
		host.deliver();
		// The (Object) cast is needed: a bare null would be taken as a null argument array by the
		// varargs invoke.
		publish.invoke(null, (Object) null);
		// After a foreign playlist came with PLAYLIST_LOADED and null was then published, the
		// service still holds the instance from the first tap.
		assertSame(playing, host.audio.get().getPlaylist());
	}

	@Test
	public void ringtoneEntryStartsTheRingtoneServiceWithTheItem() {
		// Exactly one intent is expected: the SetRingtoneService start carrying the AudioItem of
		// row 1.
		List<Intent> started = contextAction(1, R.string.audio_context_menu_ringtone);
		assertEquals(1, started.size());
		assertEquals(SetRingtoneService.class.getName(), started.get(0).getComponent().getClassName());
		AudioItem item = started.get(0).getParcelableExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM");
		assertEquals(titles()[1], item.getTitle());
	}

	@Test
	public void shareEntrySendsTheListeningToText() {
		contextAction(0, R.string.audio_context_menu_share);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// The share may arrive wrapped in a chooser. The inner intent is unwrapped from
		// EXTRA_INTENT, so both forms pass.
		if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
			sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// startsWith allows more text after the listening_to phrase. The message argument shows
		// the whole text when the check fails.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
				sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.listening_to, titles()[0])));
	}

	@Test
	public void optionsMenuGoToCurrentTrackAndAbout() {
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		// Nothing has been played yet, so goto_current_track only shows the no_current_track
		// toast.
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.about);
		// The idle lets the about dialog be shown before the latest alert dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name)),
				shadowOf(about).getTitle().toString());
	}

	@Test
	public void contextActionOnAPositionWithNoItemToasts() {
		MenuItem share = contextEntry(0, R.string.audio_context_menu_share);
		// The item reuses the share entry's group id but gets item id 99 and no
		// AdapterContextMenuInfo, unlike the items from contextEntry, so no list position can be
		// read from it.
		activity.onContextItemSelected(new ContextMenuBuilder(activity).add(share.getGroupId(), 99, 0, "none"));
		assertEquals(activity.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
	}
}

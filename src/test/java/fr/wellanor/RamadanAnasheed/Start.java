/*
 * Asserts nothing, so it passes whenever the named screen can be built, delivered to and drawn.
 * The printed lines give the title, every list row, the now-playing line with both time fields,
 * and whether play and pause are shown. They also name the shuffle and repeat drawables. NATIVE
 * graphics mode lets the final draw produce real pixels for the PNG.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: Robolectric, as the host, starts one launcher screen (-Dscreen=Audio51540 by
 * default), prints what it shows and saves a screenshot as target/SCREEN.png. Not part of the test
 * run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "Audio51540");
		AppHost host = new AppHost();
		// Uses the same name-to-class lookup as PlaylistScreenTest, so -Dscreen must name an
		// Activity in this package.
		Activity activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screen)
				.asSubclass(Activity.class)).setup().get();
		host.deliver();
		System.out.println("Screen: " + activity.getTitle());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  row " + i + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
		}
		System.out.println("Track: " + ((TextView) activity.findViewById(R.id.track_title)).getText()
				+ "  time " + ((TextView) activity.findViewById(R.id.time_current)).getText()
				+ " / " + ((TextView) activity.findViewById(R.id.time_total)).getText()
				+ "  play button " + (activity.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ "  pause button " + (activity.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		// getResourceEntryName turns the drawable id into its entry name, such as
		// ic_indicator_shuffle_off, so the output needs no id lookup.
		System.out.println("Shuffle: " + activity.getResources().getResourceEntryName(
				org.robolectric.Shadows.shadowOf(((ImageView) activity.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId())
				+ "  repeat: " + activity.getResources().getResourceEntryName(
				org.robolectric.Shadows.shadowOf(((ImageView) activity.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId()));
		View root = activity.getWindow().getDecorView().getRootView();
		// createBitmap throws on a zero width or height, which a root not yet laid out can report,
		// so each size is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target does not exist,
		// FileOutputStream throws FileNotFoundException.
		File file = new File("target", screen + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

/*
 * Test helper that plays the device's part for a screen under Robolectric. The constructor makes
 * every media source a 65-second clip, mounts external storage and binds AudioService so the app
 * reaches the created instance. deliver then drains the intents the app started, hands those meant
 * for AudioService to it, and returns the rest for the test to run.
 */
package fr.wellanor.RamadanAnasheed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part for a screen under Robolectric: the media decoder (every source is a 65-second
 * clip), mounted external storage, and the system that binds AudioService and hands it the intents
 * the app starts.
 */
final class AppHost {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created once here, so every bind and every delivered intent reaches the same service
	 * instance.
	 */
	final ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();

	AppHost() {
		// 65000 ms duration with no preparation delay for every source, so a player reports 1:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Binding to AudioService returns the binder of the created service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.get().onBind(null));
	}

	/** Delivers the started intents meant for AudioService; returns the others, for other services. */
	List<Intent> deliver() {
		List<Intent> others = new ArrayList<Intent>();
		Intent intent;
		// The main looper is idled before each pull and after each delivery, so intents started
		// while handling one are picked up in the same loop.
		shadowOf(Looper.getMainLooper()).idle();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				// Delivered as start id 1 with no flags.
				audio.withIntent(intent).startCommand(0, 1);
			} else {
				others.add(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return others;
	}
}

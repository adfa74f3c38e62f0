/*
 * Calls SetRingtoneService's onHandleIntent directly for an asset item and checks three outcomes.
 * The file must be copied into the public Ringtones directory. The system ringtone setting must
 * point at the row returned by the media provider. The last broadcast must be RINGTONE_SET.
 * Calling onHandleIntent on the test thread keeps the work synchronous, so the assertions can
 * follow at once.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/** MediaStore is the device's part: it gives each new row a uri and knows its audio type. */
	static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "audio/ogg"; }
		/**
		 * An insert into an .../audio/media uri yields .../audio/media/7, the suffix the ringtone
		 * setting is checked against below.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void setsAnAssetAsTheDefaultRingtone() {
		Application app = RuntimeEnvironment.getApplication();
		// Registered under the "media" authority, so content-resolver calls on MediaStore uris
		// reach this provider.
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM",
				new AudioItem("02.ogg", "Placeholder 2", null, TrackType.ASSET));
		// The file name 02.ogg inside this folder is also the name the copy is checked under.
		intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER",
				"Audio51540/playlist_412816_266178_51540");
		// TYPE_RINGTONE is why Settings.System.RINGTONE is the setting read afterwards.
		intent.putExtra("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);

		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "02.ogg");
		// A non-zero length shows the asset's bytes were copied, not only that an empty file was
		// created.
		assertTrue(copy.length() > 0);
		assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)
				.endsWith("/audio/media/7"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so earlier ones do not matter.
		assertEquals("fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET",
				sent.get(sent.size() - 1).getAction());
	}
}

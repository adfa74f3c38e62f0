/*
 * Sets a track as the device's default ringtone, notification or alarm sound, one intent at a time
 * on the IntentService worker thread. onHandleIntent reads the item, folder and type extras and
 * has copyTrack write the audio to a public external folder. It then inserts that file into
 * MediaStore with flags for the chosen type and makes the new uri the system default for that
 * type. The outcome starts as ERROR and becomes RINGTONE_SET only after the default is read back
 * and matches, so every failure, thrown or silent, still ends in one broadcast.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to external storage, registers the copy in MediaStore as a ringtone,
 * notification or alarm sound, and makes it that type's default. Broadcasts RINGTONE_SET, or
 * ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Extra keys for the start intent: the AudioItem parcelable, the asset folder the item sits
	 * in, and a RingtoneManager TYPE_ constant.
	 */
	static final String PARAM_AUDIO_ITEM = "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_ITEM";
	static final String PARAM_AUDIO_FOLDER = "fr.wellanor.RamadanAnasheed.SetRingtoneService.AUDIO_FOLDER";
	static final String PARAM_RINGTONE_TYPE = "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_TYPE";

	/**
	 * The two result actions; exactly one of them is broadcast per handled intent.
	 */
	static final String BCAST_RINGTONE_SET = "fr.wellanor.RamadanAnasheed.SetRingtoneService.RINGTONE_SET";
	static final String BCAST_ERROR = "fr.wellanor.RamadanAnasheed.SetRingtoneService.ERROR";


	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	/**
	 * The copy goes to the public folder of its type, under the track's file name. An asset is
	 * read from folder + "/" + uri, anything else from its uri.
	 */
	private File copyTrack(AudioItem item, String folder, int type) throws IOException {
		// Any type other than notification or alarm, including an unknown value, falls back to the
		// ringtones folder.
		String directory = Environment.DIRECTORY_RINGTONES;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
		}
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		// The result of mkdirs is not checked; a folder that already exists is fine, and any real
		// failure shows up when the FileOutputStream is opened.
		dir.mkdirs();
		// Named after the last path segment of the item's uri, so setting the same track twice
		// writes over the earlier copy.
		File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
		// For an asset the uri is relative to the folder extra, so "x.mp3" in folder "a" opens
		// "a/x.mp3"; otherwise it must be a full URL.
		InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
				: new URL(item.getUri()).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			// Copies in 8 KiB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
		return file;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PARAM_AUDIO_ITEM);
		String folder = intent.getStringExtra(PARAM_AUDIO_FOLDER);
		// With no type extra the track is set as the phone ringtone.
		int type = intent.getIntExtra(PARAM_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as the error action, so only the fully successful path below changes what is
		// broadcast.
		String result = BCAST_ERROR;
		try {
			File file = copyTrack(item, folder, type);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is guessed from the copy's file extension, so "track.mp3" gives
			// "audio/mpeg".
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName())));
			// For a known type exactly one of these three flags is true; the track is never marked
			// as music.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri = getContentResolver().insert(
					MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A null uri means the insert failed; result stays ERROR.
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				// The platform drops a uri whose type it can't read without throwing.
				if (uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type))) {
					result = BCAST_RINGTONE_SET;
				}
			}
		} catch (IOException e) {
			// IOException covers opening the asset or URL and writing the copy.
			e.printStackTrace();
		} catch (RuntimeException e) {
			// For instance a SecurityException without the WRITE_SETTINGS permission.
			e.printStackTrace();
		}
		// Sent with CATEGORY_DEFAULT so the broadcast matches receivers whose filters declare that
		// category.
		Intent broadcast = new Intent(result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}

/*
 * Exercises the two background loaders behind track info, DescriptorInfoTask and MetadataLoader.
 * Each gets a lambda that stores its result in a field. DescriptorInfoTask reads a comma-separated
 * status line from a local HTTP server; the test checks the parsed fields, and checks that an
 * unreadable page gives the shared empty metadata. MetadataLoader reads an asset descriptor whose
 * tags are registered with ShadowMediaMetadataRetriever. finish waits for the background work,
 * then idles the main looper so the callback posted there has run before the assertions.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private StreamMetadata metadata;
	private TrackInfo trackInfo;

	private void finish(AsyncTask task) throws Exception {
		// The ten-second timeout makes a stuck task end in TimeoutException instead of hanging the
		// run.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HttpServer statusPage(String body) throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server answers only under /7.html, so a passing run shows the task requested that
		// page from the stream url's host and port.
		server.createContext("/7.html", exchange -> {
			byte[] page = ("<html><head></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			// The Content-Length is the byte length of the UTF-8 page.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void descriptorInfoTaskReadsTheStreamStatusPage() throws Exception {
		// The assertions fix the field order: 12 current listeners, status 1, 40 peak, 100 max, 9
		// unique, bitrate 128. Everything after the sixth comma, commas included, is the song
		// title, with &amp; turned into &.
		HttpServer server = statusPage("12,1,40,100,9,128,Artist - Song, live &amp; loud");
		try {
			DescriptorInfoTask task = new DescriptorInfoTask(m -> metadata = m);
			task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
			finish(task);
		} finally {
			server.stop(0);
		}
		assertEquals("Artist - Song, live & loud", metadata.getSongTitle());
		assertEquals(1, metadata.getStatus());
		assertEquals(12, metadata.getCurrentListeners());
		assertEquals(9, metadata.getUniqueListeners());
		assertEquals(40, metadata.getPeakListeners());
		assertEquals(100, metadata.getMaxListeners());
		assertEquals(128, metadata.getBitrate());
	}

	@Test
	public void descriptorInfoTaskGivesEmptyForAPageItCannotRead() throws Exception {
		HttpServer server = statusPage("not a status line");
		try {
			DescriptorInfoTask task = new DescriptorInfoTask(m -> metadata = m);
			// The explicit String[] form of the varargs call behaves the same as the single-string
			// call above.
			task.execute(new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/" });
			finish(task);
		} finally {
			server.stop(0);
		}
		// assertSame requires the shared instance from StreamMetadata.empty(), not just an equal
		// object.
		assertSame(StreamMetadata.empty(), metadata);
	}

	@Test
	public void metadataLoaderReadsTheTagsOfAnAsset() throws Exception {
		// Reading tags is the device's part: the asset's descriptor is given its tags here.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// Every tag is keyed by "asset", the name the transform gives any descriptor, so the
		// lookup works whatever offset the asset has inside the APK.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		try {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
					.openFd("Audio51540/playlist_412816_266178_51540/01.ogg");
			MetadataLoader loader = new MetadataLoader(t -> trackInfo = t);
			loader.execute(afd);
			finish(loader);
			// The descriptor is closed only after finish, once the loader has read through it.
			afd.close();
		} finally {
			// The reset in finally removes the descriptor transform even when the test fails.
			DataSource.reset();
		}
		assertEquals("Artist", trackInfo.getArtist());
		assertEquals("Album", trackInfo.getAlbum());
		assertEquals("2001", trackInfo.getYear());
	}
}

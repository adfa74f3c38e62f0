/*
 * Tests AudioCacheService with a local HTTP server that serves a four-byte file at /track.mp3. The
 * cache service starts worker services for each job, and runWorker runs the started worker and
 * delivers its broadcasts. The tests cover download, cancel, delete, save and reload of the cache
 * index, and a download that fails with 404.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The whole body served for /track.mp3; a download must store exactly these bytes.
	 */
	private static final byte[] AUDIO = {1, 2, 3, 4};
	private HttpServer server;
	private String baseUri;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served, so any other path, such as /missing.mp3, gets the server's
		// 404.
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(AUDIO);
			}
		});
		server.start();
		// Built from the port actually bound, read back after start.
		baseUri = "http://127.0.0.1:" + server.getAddress().getPort();
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void start(AudioCacheService target, String action, String extra, String value) {
		target.onStartCommand(new Intent(action).putExtra(extra, value), 0, 1);
	}

	/** Runs the worker service the cache service started, then delivers its broadcast. */
	private void runWorker(Class<? extends IntentService> workerClass) {
		// Checks that the next started service is the expected worker before running it on the
		// test thread.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(workerClass.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(workerClass, intent).create().handleIntent();
		// Idling delivers the broadcasts the worker sent to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	/**
	 * Starts a download, runs the FileDownloader it launched and returns where the service says
	 * the file lives, whether or not it was written.
	 */
	private File download(String uri) {
		start(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.PARAM_FROM_URI, uri);
		runWorker(FileDownloader.class);
		return new File(service.getFilePath(uri));
	}

	@Test
	public void downloadStoresFileAndBroadcastsDownloaded() throws Exception {
		String uri = baseUri + "/track.mp3";
		File file = download(uri);
		Intent downloaded = lastBroadcast(AudioCacheService.BCAST_DOWNLOADED);
		assertEquals(uri, downloaded.getStringExtra(AudioCacheService.PARAM_FROM_URI));
		assertEquals(file.getPath(), downloaded.getStringExtra(AudioCacheService.PARAM_TO_PATH));
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertTrue(service.isCached(uri));
	}

	@Test
	public void cancellingADownloadTellsTheDownloader() {
		String uri = baseUri + "/track.mp3";
		// Marked as downloading first so cancelDownload has a download to cancel.
		service.setItemStatus(uri, CacheState.DOWNLOADING);
		service.cancelDownload(uri);
		Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
		assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
	}

	@Test
	public void deleteRemovesCachedFile() {
		String uri = baseUri + "/track.mp3";
		File file = download(uri);
		// Runs AsyncTask work at once on the calling thread, so the delete finishes before the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start(service, AudioCacheService.ACTION_DELETE, AudioCacheService.PARAM_FROM_URI, uri);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		assertEquals(uri, lastBroadcast(AudioCacheService.BCAST_DELETED).getStringExtra(AudioCacheService.PARAM_FROM_URI));
	}

	@Test
	public void savedCacheLoadsBack() {
		// A fake entry with a path that need not exist; only the saved index is checked.
		service.setItemPath("http://host/a.mp3", "/cache/a");
		start(service, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.PARAM_FILENAME, "test_cache.dat");
		runWorker(AudioCacheSaver.class);
		lastBroadcast(AudioCacheService.BCAST_SAVED);

		// A new service instance, so the entry can only come from the saved file.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		start(other, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.PARAM_FILENAME, "test_cache.dat");
		runWorker(AudioCacheLoader.class);
		assertEquals("test_cache.dat", other.cacheFileName);
		assertEquals("/cache/a", other.getFilePath("http://host/a.mp3"));
	}

	@Test
	public void failedDownloadBroadcastsErrorWithMessage() {
		// Not served by the test server, so the download gets a 404.
		String uri = baseUri + "/missing.mp3";
		File file = download(uri);
		Intent error = lastBroadcast(AudioCacheService.BCAST_ERROR);
		assertEquals(uri, error.getStringExtra(AudioCacheService.PARAM_FILE));
		assertTrue(error.getStringExtra(AudioCacheService.PARAM_ERROR_MESSAGE).contains("404"));
		assertEquals(CacheState.ERROR, service.getStatus(uri));
		// No file is left at the cached path after the failed download.
		assertFalse(file.exists());
	}
}

/*
 * Wraps the JDK HttpServer for tests and adds static helpers: waiting on the main looper, faking
 * mounted external storage and making PNG bytes. Tests fill files before or between requests and
 * read requests afterwards.
 */
package com.peldelin.u14439p24206;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Serves test files from 127.0.0.1 and counts the requests for each path; anything else is 404.
 */
public class TestServer {
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Both maps are concurrent because the server's handler threads and the test thread use them
	 * at the same time.
	 */
	public final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private final HttpServer server;

	public TestServer() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.merge(path, 1, Integer::sum);
			byte[] body = files.get(path);
			// A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
			// sent. Requests answered 404 are counted too.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until the condition holds, for worker threads that post back to it.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Tries at most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper
		// so that runnables posted through a main-thread Handler can run.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/**
	 * Mounts external storage with that many megabytes free and returns its folder.
	 */
	public static File mountStorage(int freeMegabytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// Dividing first keeps the product in int range, where freeMegabytes * 1024 * 1024 would
		// overflow above 2047; with 4096-byte blocks, 100 MB gives 100 * 256 = 25600 blocks.
		int blocks = freeMegabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
		return storage;
	}

	/**
	 * A PNG image of that size.
	 */
	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}

/*
 * Checks DownloadHelper against a local TestServer. A served path ends with SUCCESS, the served
 * bytes in the file and the events started then success; a 404 path ends with FAILED and the
 * events started then failed.
 */
package com.peldelin.u14439p24206;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final TestServer server = new TestServer();
	/**
	 * The callbacks add events from the download thread while the test thread reads them, so the
	 * list must be thread-safe.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Declared only because the constructor of the TestServer field throws a checked Exception.
	 */
	public DownloadHelperTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private DownloadHelper download(String path, File file) throws Exception {
		DownloadHelper helper = new DownloadHelper(server.url(path), file.getPath(), new DownloadHelperCallback() {
			public void DownloadHelperCallbackStarted(DownloadHelper dHelper) {
				events.add("started");
			}

			public void DownloadHelperCallbackFailed(DownloadHelper dHelper, String message) {
				// This runs on the download thread, so if it fails no event is added and the test
				// fails with a timeout from await instead.
				assertNotNull(message);
				events.add("failed");
			}

			public void DownloadHelperCallbackSuccess(DownloadHelper dHelper) {
				events.add("success");
			}
		});
		assertEquals(DownloadStatus.NOT_DOWNLOADED, helper.getStatus());
		helper.start();
		// Two events mean started plus one outcome. Status is set before the outcome callback, so
		// getStatus is final once this returns.
		TestServer.await(() -> events.size() == 2);
		return helper;
	}

	@Test
	public void servedFileLandsAtThePath() throws Exception {
		server.files.put("/data.bin", new byte[] {1, 2, 3});
		File file = new File(folder.getRoot(), "data.bin");

		assertEquals(DownloadStatus.SUCCESS, download("/data.bin", file).getStatus());
		assertEquals(List.of("started", "success"), events);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingFileFails() throws Exception {
		File file = new File(folder.getRoot(), "missing.bin");

		assertEquals(DownloadStatus.FAILED, download("/missing.bin", file).getStatus());
		assertEquals(List.of("started", "failed"), events);
	}
}

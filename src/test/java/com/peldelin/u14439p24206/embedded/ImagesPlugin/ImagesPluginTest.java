/*
 * Tests ImagesPlugin and ImgCacheDownloader against a TestServer and a mounted 100 MB external
 * storage whose cache folder is ImgCacheDownloader.folder. The first test goes through the
 * activity; the second calls DownloadFromUrl directly and checks the indices of removed images it
 * returns and the server's request counts.
 */
package com.peldelin.u14439p24206.embedded.ImagesPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.peldelin.u14439p24206.R;
import com.peldelin.u14439p24206.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesPluginTest {
	private final TestServer server = new TestServer();
	private final File cache = new File(TestServer.mountStorage(100), ImgCacheDownloader.folder);

	public ImagesPluginTest() throws Exception {
		// PNG bytes served under .jpg names, 400 by 300 and 300 by 400; the decoder goes by
		// content, not by name.
		server.files.put("/one.jpg", TestServer.png(400, 300));
		server.files.put("/two.jpg", TestServer.png(300, 400));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void imagesLandInTheCacheWithSmallCopiesAndShowButMissingOnesDoNot() throws Exception {
		ArrayList<ImageTitleDisc> images = images(new ImageTitleDisc(server.url("/one.jpg"), false),
				new ImageTitleDisc(server.url("/gone.jpg"), false), new ImageTitleDisc(server.url("/two.jpg"), false));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesPlugin.class).putExtra("images", images);
		GridView grid = Robolectric.buildActivity(ImagesPlugin.class, intent).setup().get().findViewById(R.id.embedded_images_gridview);
		// The grid gets its adapter only after the download thread posts back, so the test waits
		// for it. Of the three images, the 404 one is dropped and the other two keep their order.
		TestServer.await(() -> grid.getAdapter() != null);

		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			File image = new File(((ImageTitleDisc) grid.getAdapter().getItem(i)).getImage());
			assertEquals(cache, image.getParentFile());
			assertTrue(image.getName().endsWith(i == 0 ? "one.jpg" : "two.jpg"));
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			// Each cached image must have a companion file with "r" before ".jpg". It is decoded
			// for its bounds only and is 200 by 200 for either shape.
			BitmapFactory.decodeFile(image.getPath().replace(".jpg", "r.jpg"), size);
			assertEquals(200, size.outWidth);
			assertEquals(200, size.outHeight);
		}
	}

	private static ArrayList<ImageTitleDisc> images(ImageTitleDisc... images) {
		// List.of is immutable, so it is copied into the ArrayList that the extra and
		// DownloadFromUrl take.
		return new ArrayList<ImageTitleDisc>(List.of(images));
	}

	@Test
	public void cachedImagesComeAgainOnlyOnRefreshAndMissingOnesAreRemoved() {
		ImgCacheDownloader downloader = new ImgCacheDownloader();
		Handler handler = new Handler(Looper.getMainLooper());
		String one = server.url("/one.jpg");

		assertEquals(List.of(1), downloader.DownloadFromUrl(images(new ImageTitleDisc(one, false),
				new ImageTitleDisc(server.url("/gone.jpg"), false)), handler));
		downloader.DownloadFromUrl(images(new ImageTitleDisc(one, false)), handler);
		// A cached image without refresh is not fetched again, so the count stays 1. The int cast
		// avoids an ambiguous assertEquals call.
		assertEquals(1, (int) server.requests.get("/one.jpg"));
		downloader.DownloadFromUrl(images(new ImageTitleDisc(one, true)), handler);
		assertEquals(2, (int) server.requests.get("/one.jpg"));
		server.files.remove("/one.jpg");
		// Once the server no longer has the file, a refresh fails and the image is reported
		// removed.
		assertEquals(List.of(0), downloader.DownloadFromUrl(images(new ImageTitleDisc(one, true)), handler));

		server.files.put("/bad.jpg", "not an image".getBytes());
		// With invalid data disallowed, the downloaded text does not decode as an image, so it is
		// reported removed, and on the second call too.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ArrayList<ImageTitleDisc> bad = images(new ImageTitleDisc(server.url("/bad.jpg"), false));
		assertEquals(List.of(0), downloader.DownloadFromUrl(bad, handler));
		assertEquals(List.of(0), downloader.DownloadFromUrl(bad, handler));
	}
}

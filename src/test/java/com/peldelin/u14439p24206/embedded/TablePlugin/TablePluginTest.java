/*
 * Robolectric tests for the table activity, its row page and the image cache. TablePlugin reads an
 * XML table from the WidgetData extra. When there is a cover it shows the cover first and fades to
 * the table on a click; without one it shows the table at once. CachedDownload saves each image
 * under the cache folder in the mounted storage, and the row page, TablePlWebView, loads either a
 * row's URL or its description HTML.
 */
package com.peldelin.u14439p24206.embedded.TablePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelin.u14439p24206.R;
import com.peldelin.u14439p24206.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TablePluginTest {
	private final TestServer server = new TestServer();
	/**
	 * The folder that CachedDownload writes into, under the storage that TestServer.mountStorage
	 * sets up for the test.
	 */
	private final File cache = new File(TestServer.mountStorage(100), "AppBuilder/TablePlugin/image/cache");

	/**
	 * Both images are served for every test; the constructor declares Exception because
	 * TestServer's construction can throw.
	 */
	public TablePluginTest() throws Exception {
		server.files.put("/cover.png", TestServer.png(40, 60));
		server.files.put("/bg.png", TestServer.png(20, 20));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The first row has a CDATA description and an empty URL; the second has a URL and an empty
	 * description. Passing "" as the cover makes the table show without a cover screen.
	 */
	private String table(String cover) {
		return "<table><title>Menu</title><cover>" + cover + "</cover><background>" + server.url("/bg.png") + "</background>"
				+ "<row><title>Soup</title><description><![CDATA[<b>Hot</b>]]></description><url></url></row>"
				+ "<row><title>Site</title><description></description><url>http://127.0.0.1/site</url></row></table>";
	}

	private TablePlugin start(String data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TablePlugin.class).putExtra("WidgetData", data);
		return Robolectric.buildActivity(TablePlugin.class, intent).setup().get();
	}

	private void assertTableShown(TablePlugin plugin) throws Exception {
		assertEquals("Menu", ((TextView) plugin.findViewById(R.id.embedded_table_texttitle)).getText().toString());
		ListView list = plugin.findViewById(R.id.embedded_table_listview);
		assertEquals(2, list.getAdapter().getCount());
		LinearLayout lineary = plugin.findViewById(R.id.embedded_table_lineary);
		// The background image is downloaded, so the test waits until it is set on the layout.
		TestServer.await(() -> lineary.getBackground() != null);
	}

	@Test
	public void coverFadesToTheTable() throws Exception {
		TablePlugin plugin = start(table(server.url("/cover.png")));
		ImageView cover = plugin.findViewById(R.id.embedded_table_imageView1);
		TestServer.await(() -> cover.getDrawable() != null);
		assertTrue(new File(cache, server.url("/cover.png").replaceAll("[/:]", "")).exists());
		// While the cover is shown, the table's list has not been inflated yet.
		assertNull(plugin.findViewById(R.id.embedded_table_listview));

		cover.performClick();
		// Runs the main looper's scheduled work for one second, which lets the fade finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTableShown(plugin);
	}

	@Test
	public void withoutCoverTheTableShowsAtOnceAndARowOpensItsPage() throws Exception {
		TablePlugin plugin = start(table(""));
		assertTableShown(plugin);

		ListView list = plugin.findViewById(R.id.embedded_table_listview);
		assertEquals("Site", ((TextView) list.getChildAt(1).findViewById(R.id.embedded_table_texttitle)).getText().toString());
		// The second row has a URL, so clicking it opens TablePlWebView with that URL, its empty
		// description and its title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent page = shadowOf(plugin).getNextStartedActivity();
		assertEquals(TablePlWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/site", page.getStringExtra("url"));
		assertEquals("", page.getStringExtra("description"));
		assertEquals("Site", page.getStringExtra("title"));
	}

	@Test
	public void withoutDataItClosesAfterFiveSeconds() throws Exception {
		// With no WidgetData at all, a toast is shown at once and the activity only finishes
		// later.
		TablePlugin plugin = Robolectric.buildActivity(TablePlugin.class).setup().get();
		assertEquals("Invalid input data", ShadowToast.getTextOfLatestToast());
		assertFalse(plugin.isFinishing());
		TestServer.await(plugin::isFinishing);
	}

	private WebView page(String url, String description) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TablePlWebView.class)
				.putExtra("url", url).putExtra("description", description).putExtra("title", "Soup");
		return Robolectric.buildActivity(TablePlWebView.class, intent).setup().get().findViewById(R.id.embedded_table_webView);
	}

	@Test
	public void rowPageLoadsItsUrlWithBackInThePageOrItsHtml() {
		// With a URL given, the page loads that URL.
		WebView webView = page("http://127.0.0.1/site", "");
		assertEquals("http://127.0.0.1/site", shadowOf(webView).getLastLoadedUrl());
		// When the page has history, the back key goes back inside the page, and onKeyDown returns
		// true to consume the key.
		shadowOf(webView).setCanGoBack(true);
		TablePlWebView activity = (TablePlWebView) webView.getContext();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// With an empty URL, the description is loaded as HTML data instead.
		assertEquals("<b>Hot</b>", shadowOf(page("", "<b>Hot</b>")).getLastLoadData().data);
	}

	/**
	 * Returns the path of the cached file; rewrite decides whether an image already in the cache
	 * is fetched again.
	 */
	private String download(String path, boolean rewrite) {
		return new CachedDownload().DownloadImageFromUrl(server.url(path), new Handler(Looper.getMainLooper()), rewrite);
	}

	@Test
	public void cacheKeepsOneFilePerUrlAndDownloadsAgainOnlyOnRewrite() {
		String path = download("/cover.png", false);
		assertEquals(new File(cache, server.url("/cover.png").replaceAll("[/:]", "")).getPath(), path);
		assertTrue(new File(path).length() > 0);
		// The second call finds the file in the cache, so the server still counts one request;
		// rewrite forces a second request but keeps a single file.
		download("/cover.png", false);
		assertEquals(1, (int) server.requests.get("/cover.png"));
		download("/cover.png", true);
		assertEquals(2, (int) server.requests.get("/cover.png"));
		assertEquals(1, cache.list().length);
	}

	@Test
	public void cacheDropsWeekOldFilesAndEverythingWhenSpaceIsShort() {
		File old = new File(download("/cover.png", false));
		// Makes the first file eight days old, so the next download, of another image, deletes it
		// as older than a week.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		File background = new File(download("/bg.png", false));
		assertFalse(old.exists());
		assertTrue(background.exists());

		// Mounting storage again with a smaller figure makes space short, so the next download
		// first empties the cache: the background goes and only the new cover stays.
		TestServer.mountStorage(10);
		File cover = new File(download("/cover.png", false));
		assertFalse(background.exists());
		assertTrue(cover.exists());
	}
}

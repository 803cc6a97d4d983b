/*
 * Robolectric tests for the RSS feed activity, run against a local TestServer. Each test serves a
 * feed at a path, starts NewsPlugin with that URL and waits until the list has an adapter, because
 * the feed arrives later and not at once. Rows are then checked for their title, plain-text
 * description, date and image. Images are awaited as well, and a missing feed must give an empty
 * list.
 */
package com.peldelin.u14439p24206.embedded.NewsPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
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

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NewsPluginTest {
	/**
	 * Because JUnit builds a new instance for every test, each test gets its own server, and
	 * stopServer closes it afterwards.
	 */
	private final TestServer server = new TestServer();

	/**
	 * The empty constructor only declares Exception; Java needs this because the field
	 * initializer's new TestServer() can throw a checked exception.
	 */
	public NewsPluginTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ListView feed(String url) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPlugin.class).putExtra("url", url);
		ListView feed = Robolectric.buildActivity(NewsPlugin.class, intent).setup().get().findViewById(R.id.feed);
		// The adapter is null until the feed has been read, so the test waits for it before
		// reading any rows.
		TestServer.await(() -> feed.getAdapter() != null);
		return feed;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedItemsShowTitleAnnounceDateAndImage() throws Exception {
		server.files.put("/photo.png", TestServer.png(30, 30));
		// Three items: an image enclosure that the server has; an image enclosure to /lost.png,
		// which it lacks; and an audio enclosure with no date and a 100-letter description.
		String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>"
				+ "<item><title>Opening</title><description>&lt;p&gt;The &lt;b&gt;new&lt;/b&gt; shop opens&lt;/p&gt;</description>"
				+ "<pubDate>Mon, 14 Dec 2026 09:00:00 +0000</pubDate><enclosure url=\"" + server.url("/photo.png") + "\" type=\"image/png\"/></item>"
				+ "<item><title>Lost</title><description>Gone</description><pubDate>Sun, 13 Dec 2026 09:00:00 +0000</pubDate>"
				+ "<enclosure url=\"" + server.url("/lost.png") + "\" type=\"image/png\"/></item>"
				+ "<item><title>Plain</title><description>" + "x".repeat(100) + "</description>"
				+ "<enclosure url=\"" + server.url("/talk.mp3") + "\" type=\"audio/mpeg\"/></item></channel></rss>";
		server.files.put("/feed.xml", rss.getBytes(StandardCharsets.UTF_8));
		ListView feed = feed(server.url("/feed.xml"));

		assertEquals(3, feed.getAdapter().getCount());
		View opening = feed.getChildAt(0);
		assertEquals("Opening", text(opening, R.id.title));
		// The escaped HTML in the description shows as plain text, with its tags removed.
		assertEquals("The new shop opens", text(opening, R.id.description));
		assertEquals("Mon, 14 Dec 2026 09:00:00 +0000", text(opening, R.id.pubdate));
		assertTrue(loaded(opening.findViewById(R.id.image)) instanceof BitmapDrawable);

		ImageView lost = feed.getChildAt(1).findViewById(R.id.image);
		// An image that cannot be fetched leaves the row showing the no_image resource.
		assertEquals(R.drawable.no_image, shadowOf(loaded(lost)).getCreatedFromResId());

		View plain = feed.getChildAt(2);
		// A row whose enclosure is not an image has no image view at all, and its 100 letters are
		// cut to 75 characters in all.
		assertEquals(null, plain.findViewById(R.id.image));
		assertEquals(75, text(plain, R.id.description).length());

		// Rows recycled for an item of the other kind
		assertTrue(loaded(feed.getAdapter().getView(0, plain, feed).findViewById(R.id.image)) instanceof BitmapDrawable);
		assertEquals(null, feed.getAdapter().getView(2, opening, feed).findViewById(R.id.image));
	}

	/**
	 * Images load after the row is drawn, so the drawable is awaited before it is returned.
	 */
	private static Drawable loaded(ImageView image) throws Exception {
		TestServer.await(() -> image.getDrawable() != null);
		return image.getDrawable();
	}

	@Test
	public void unreadableFeedGivesAnEmptyList() throws Exception {
		// The server does not have /none.xml, yet the adapter is still set, with no rows, rather
		// than left null.
		assertEquals(0, feed(server.url("/none.xml")).getAdapter().getCount());
	}
}

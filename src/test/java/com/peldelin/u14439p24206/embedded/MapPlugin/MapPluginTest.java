/*
 * Tests MapPlugin, its overlay and MapDetails under Robolectric. Each test starts MapPlugin with a
 * Widget extra and lets the main looper run; for the two-office XML it also waits until the map
 * has its one overlay. The tests then check centring and zoom, pin taps, the location button and
 * its timeout, closing on bad data, and how the details screen loads a description.
 */
package com.peldelin.u14439p24206.embedded.MapPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ZoomControls;


import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.peldelin.u14439p24206.R;
import com.peldelin.u14439p24206.TestServer;
import com.peldelin.u14439p24206.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapPluginTest {
	/**
	 * Two locations: one with a URL description, the other with CDATA HTML and an empty subtitle.
	 * The map's own title sits beside them as a direct child.
	 */
	private static final String TWO_OFFICES = "<map><title>Our offices</title>"
			+ "<location><title>Head office</title><subtitle>Open 9 to 5</subtitle>"
			+ "<description>http://127.0.0.1/head</description><latitude>52.52</latitude><longitude>13.40</longitude></location>"
			+ "<location><title>Store</title><subtitle></subtitle>"
			+ "<description><![CDATA[<b>Open</b>]]></description><latitude>52.50</latitude><longitude>13.46</longitude></location></map>";

	private ActivityController<MapPlugin> controller;

	private MapPlugin start(Widget widget) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPlugin.class).putExtra("Widget", widget);
		controller = Robolectric.buildActivity(MapPlugin.class, intent).setup();
		MapPlugin plugin = controller.get();
		// Runs whatever onCreate scheduled within the next 200 ms of main-looper time before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return plugin;
	}

	private MapPlugin startWithTwoOffices() throws Exception {
		MapPlugin plugin = start(new Widget(1, TWO_OFFICES, "/cache"));
		MapView mapView = plugin.findViewById(R.id.map_view);
		// The overlay is not in place when setup returns, so the test waits for it.
		TestServer.await(() -> mapView.getOverlays().size() == 1);
		return plugin;
	}

	private static void assertOnScreen(MapView mapView, GeoPoint point) {
		Point pixels = mapView.getProjection().toPixels(point, null);
		// Both coordinates must fall inside the view's bounds, edges included.
		assertTrue(pixels.x >= 0 && pixels.x <= mapView.getWidth() && pixels.y >= 0 && pixels.y <= mapView.getHeight());
	}

	/**
	 * What the map view draws, a line for each bitmap.
	 */
	private static String drawn(MapView mapView) {
		// Robolectric's shadow canvas records what is drawn, so getDescription lists each drawn
		// bitmap on its own line, naming its resource.
		Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
		mapView.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	@Test
	public void mapFitsBothPinsAndZooms() throws Exception {
		MapPlugin plugin = startWithTwoOffices();
		MapView mapView = plugin.findViewById(R.id.map_view);

		assertEquals(2, plugin.getMapLocations().size());
		// The centre is the midpoint of the two locations: latitude (52.52 + 52.50) / 2 = 52.51
		// and longitude (13.40 + 13.46) / 2 = 13.43, in microdegrees.
		assertEquals(52510000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(13430000, mapView.getMapCenter().getLongitudeE6());
		for (MapLocation location : plugin.getMapLocations())
			assertOnScreen(mapView, location.getPoint());
		assertEquals(2, drawn(mapView).lines().filter(line -> line.endsWith("drawable/map_pin_red")).count());
		int zoom = mapView.getZoomLevel();
		assertTrue(zoom > 10);

		// The second child zooms in by one level and the first zooms out; one step in followed by
		// two steps out ends one level below the start.
		ZoomControls zoomControls = plugin.findViewById(R.id.layout_zoom);
		((ViewGroup) zoomControls).getChildAt(1).performClick();
		assertEquals(zoom + 1, mapView.getZoomLevel());
		((ViewGroup) zoomControls).getChildAt(0).performClick();
		((ViewGroup) zoomControls).getChildAt(0).performClick();
		assertEquals(zoom - 1, mapView.getZoomLevel());
	}

	@Test
	public void tapOnPinOpensItsDetails() throws Exception {
		MapPlugin plugin = startWithTwoOffices();
		MapView mapView = plugin.findViewById(R.id.map_view);
		Point pin = mapView.getProjection().toPixels(plugin.getMapLocations().get(1).getPoint(), null);

		long now = SystemClock.uptimeMillis();
		// A point 5 pixels above the anchor is still inside the pin, whose rectangle rises from
		// the anchor by the pin's height.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pin.x, pin.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));

		Intent details = shadowOf(plugin).getNextStartedActivity();
		assertEquals(MapDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("Store", details.getStringExtra("title"));
		// The second location is the store, so its title and raw HTML description are passed to
		// MapDetails.
		assertEquals("<b>Open</b>", details.getStringExtra("description"));
	}

	@Test
	public void myLocationNeedsAGpsFix() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MapPlugin plugin = startWithTwoOffices();
		MapView mapView = plugin.findViewById(R.id.map_view);
		GeoPoint center = mapView.getMapCenter();

		plugin.findViewById(R.id.user_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before any fix, the button only shows this toast.
		assertEquals("GPS service is not available.", ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		// The simulated GPS fix reaches the activity when the main looper idles below.
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		plugin.findViewById(R.id.user_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(48850000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(2350000, plugin.getUserLocation().getPoint().getLongitudeE6());
		// The user's marker is drawn after the pins, so it is the last line.
		assertTrue(drawn(mapView).endsWith("drawable/currentpos"));

		// Ten seconds later the user location is cleared and the map is back at its earlier
		// centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(plugin.getUserLocation());
		assertEquals(center, mapView.getMapCenter());
		assertFalse(drawn(mapView).contains("currentpos"));

		controller.destroy();
		// Destroying the activity must unregister its location listener.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void missingOrEmptyWidgetCloses() {
		// A null Widget and a Widget with empty XML must both fail the same way.
		for (Widget widget : new Widget[] {null, new Widget(1, "", "/cache")}) {
			MapPlugin plugin = start(widget);
			assertEquals("Cannot initialize GoogleMap plugin.", ShadowToast.getTextOfLatestToast());
			// The toast shows at once, but finishing waits; within five seconds the activity
			// finishes.
			assertFalse(plugin.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(plugin.isFinishing());
		}
	}

	private WebView details(String description) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetails.class)
				.putExtra("title", "Head office").putExtra("description", description);
		MapDetails details = Robolectric.buildActivity(MapDetails.class, intent).setup().get();
		assertEquals("Head office", details.getTitle());
		// The details activity's content view is the WebView itself.
		return (WebView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void detailsLoadAUrlAsAPageAndOtherTextAsHtml() {
		// A description that is a URL is loaded as a page; any other text is loaded as HTML data.
		assertEquals("http://127.0.0.1/head", shadowOf(details("http://127.0.0.1/head")).getLastLoadedUrl());
		assertEquals("<b>Open</b>", shadowOf(details("<b>Open</b>")).getLastLoadData().data);
	}

	@Test
	public void detailsCloseOnEmptyDescription() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetails.class)
				.putExtra("title", "Head office").putExtra("description", "");
		// An empty description finishes the activity during create.
		assertTrue(Robolectric.buildActivity(MapDetails.class, intent).create().get().isFinishing());
	}
}

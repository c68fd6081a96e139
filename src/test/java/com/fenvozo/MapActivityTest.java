/*
 * Robolectric tests of the map screen in an extra-large landscape configuration. They drive the
 * GoogleMap that the SupportMapFragment returns: a marker with a title is a single pin, and one
 * without a title is a cluster. setUp signs in, runs the activity and waits for the first markers.
 * The tests then work the region and theme strips, the buttons, the location, the banner panel and
 * the place search, and check the camera, the pins and the Intents that are started. tapRow sends
 * real touch events to strip rows, and allTitlesDeep zooms in and back to list every pin. Two
 * shadows replace Geocoder and Filter for the search test only, and the last test drives the
 * quadtree classes directly.
 */
package com.fenvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import at.quarario.quadtree.AbstractNode;
import at.quarario.quadtree.point.PointNode;
import at.quarario.quadtree.point.PointNodeElement;
import at.quarario.quadtree.point.PointQuadTree;
import at.quarario.quadtree.spacial.SpatialNode;
import at.quarario.quadtree.spacial.SpatialNodeElement;

import com.fenvozo.android.ui.HorizontalListView;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ShopActivity;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.Dimension;
import com.fenvozo.utils.MapPin;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map screen with the clip database, the shop-server stand-in and the Google Maps stand-in, whose
 * markers and info window are tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MapActivityTest {

	/**
	 * Every clip title, in the sorted order titles() returns; the lists are compared with equals,
	 * so order matters.
	 */
	private static final List<String> ALL = Arrays.asList("Aletsch Glacier", "Bernina Pass", "Engadine", "Locarno",
			"Lucerne", "Lugano", "Matterhorn", "Pilatus", "St. Moritz", "Zermatt");

	/**
	 * Kept so that a test can recreate the activity; activity and map must then be fetched again.
	 */
	private ActivityController<MapActivity> controller;
	private MapActivity activity;
	/**
	 * Taken from the map fragment, not from the activity, so after a recreate it refers to the old
	 * fragment's map until it is looked up again.
	 */
	private GoogleMap map;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.signIn(TestSupport.ACCOUNT);
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Every test needs pins, and they appear only after setup, so setUp does not return until
		// at least one marker exists.
		TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
	}

	@Test
	public void openingMapShowsPinsAndClustersByZoom() {
		View vintageMark = activity.findViewById(R.id.layoutMapVintageMark);
		// zoom 8: the two Engadine clips and the two near Zermatt are grouped, the others are pins
		assertEquals(8f, map.getCameraPosition().zoom, 0);
		assertEquals(Arrays.asList("Aletsch Glacier", "Bernina Pass", "Locarno", "Lucerne", "Lugano", "Pilatus"), titles());
		assertEquals(2, clusters().size());
		// clusters() keeps the map's marker order, so get(0) is the first cluster in that list.
		assertEquals(R.drawable.map_tree_group, clusters().get(0).getIcon().resourceId);
		assertEquals(R.drawable.map_pin_vintage, marker("Lugano").getIcon().resourceId);
		assertEquals(View.VISIBLE, vintageMark.getVisibility());

		// At zoom 14 nothing is grouped any more, so every title in ALL is a pin of its own and
		// the vintage mark hides.
		map.moveCamera(CameraUpdateFactory.zoomTo(14));
		assertEquals(ALL, titles());
		assertTrue(clusters().isEmpty());
		assertEquals(R.drawable.map_pin_hd, marker("Matterhorn").getIcon().resourceId);
		assertEquals(View.GONE, vintageMark.getVisibility());
	}

	@Test
	public void regionTabShowsOnlyThatRegionsPins() {
		activity.findViewById(R.id.radioCatalogRegion).performClick();
		// tapRow waits until a strip row showing "Valais" exists and is laid out before it taps.
		tapRow(R.id.listview, "Valais");
		TestSupport.waitFor(() -> titles().contains("Aletsch Glacier") && !titles().contains("Lugano"));
		// The camera targets the middle of the box around the Valais pins: latitudes 45.9763 and
		// 46.5 give 46.23815, and longitudes 7.6586 and 8.03 give 7.8443.
		assertEquals(new LatLng((45.9763 + 46.5) / 2, (7.6586 + 8.03) / 2), map.getCameraPosition().target);
		assertEquals(9f, map.getCameraPosition().zoom, 0);
		assertEquals(Arrays.asList("Aletsch Glacier", "Matterhorn", "Zermatt"), allTitlesDeep());
		// After a region is chosen, the tab's label shows that region's name.
		assertEquals("Valais", ((TextView) activity.findViewById(R.id.radioCatalogRegion)).getText().toString());
	}

	@Test
	public void themeTabFiltersDownToOneClipAndTellsWhenNoneFits() {
		activity.findViewById(R.id.radioCatalogCategory).performClick();
		tapRow(R.id.listview, "Railways");
		TestSupport.waitFor(() -> !titles().contains("Lugano"));
		// Three railway clips remain, checked with nothing grouped.
		assertEquals(Arrays.asList("Bernina Pass", "Pilatus", "Zermatt"), allTitlesDeep());

		// Ticino has no railway clip: the dialog shows and the pins stay
		activity.findViewById(R.id.radioCatalogRegion).performClick();
		// The Railways theme stays selected, so choosing Ticino combines the two filters.
		tapRow(R.id.listview, "Ticino");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.clip_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An empty result leaves the earlier pins in place rather than clearing the map.
		assertEquals(Arrays.asList("Bernina Pass", "Pilatus", "Zermatt"), allTitlesDeep());

		// Valais has one railway clip: the map centres on its pin, drawn alone
		activity.findViewById(R.id.radioCatalogRegion).performClick();
		tapRow(R.id.listview, "Valais");
		// The single match's own position, 46.0207 and 7.7491, is the same point that ends the
		// route in pinTapShowsInfoWindowAndRoute.
		TestSupport.waitFor(() -> map.getCameraPosition().target.equals(new LatLng(46.0207, 7.7491)));
		assertEquals(Collections.singletonList("Zermatt"), titles());
	}

	@Test
	public void resetAndSwitzerlandBringBackEveryClip() {
		// Each button is checked after its own narrowing to Grisons, so each one must undo the
		// region filter by itself.
		for (int button : new int[] { R.id.resetBt, R.id.imageButtonMapSwitzerland }) {
			activity.findViewById(R.id.radioCatalogRegion).performClick();
			tapRow(R.id.listview, "Grisons");
			TestSupport.waitFor(() -> !titles().contains("Lugano"));
			activity.findViewById(button).performClick();
			TestSupport.waitFor(() -> titles().contains("Lugano"));
			assertEquals(new LatLng(46.687131, 8.102417), map.getCameraPosition().target);
			assertEquals(ALL, allTitlesDeep());
			// The region tab's label returns to the R.string.region text.
			assertEquals(activity.getString(R.string.region), ((TextView) activity.findViewById(R.id.radioCatalogRegion)).getText().toString());
		}
	}

	@Test
	public void clusterTapZoomsIn() {
		// the first cluster groups Matterhorn and Zermatt
		Marker cluster = clusters().get(0);
		// clickMarker runs the screen's marker click handling as a tap would.
		map.clickMarker(cluster);
		assertEquals(cluster.getPosition(), map.getCameraPosition().target);
		// Starting from zoom 8, the tap lands at 10.4; the zoom is a float, so the check allows a
		// 0.001 tolerance.
		assertEquals(10.4f, map.getCameraPosition().zoom, 0.001);
		// The cluster marker is removed and replaced by the pins it grouped.
		assertFalse(map.getMarkers().contains(cluster));
		assertTrue(titles().containsAll(Arrays.asList("Matterhorn", "Zermatt")));
	}

	@Test
	public void pinTapShowsInfoWindowAndRoute() {
		// Tapping a single pin fills the info window with its title at once.
		map.clickMarker(marker("Aletsch Glacier"));
		assertEquals("Aletsch Glacier", ((TextView) activity.findViewById(R.id.textViewMapInfoWindow)).getText().toString());
		// once its poster frame has loaded, the window is drawn again with it
		TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.imageViewMapInfoWindow)).getDrawable() instanceof BitmapDrawable);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewMapInfoWindow)).getDrawable();
		assertNotNull("no poster frame loaded", image.getBitmap());
		// The drawn bitmap is tied to TestSupport.POSTER_FRAME through its top-left pixel.
		assertEquals(TestSupport.POSTER_FRAME, image.getBitmap().getPixel(0, 0));
		// The route is drawn later than the info window, so the test waits for exactly one
		// polyline.
		TestSupport.waitFor(() -> map.getPolylines().size() == 1);
		// route 1 in ZUNIQUEID order: aletsch03, hdmatterhorn01, zermatt02
		assertEquals(Arrays.asList(new LatLng(46.5, 8.03), new LatLng(45.9763, 7.6586), new LatLng(46.0207, 7.7491)),
				map.getPolylines().get(0).getPoints());
	}

	@Test
	public void turnedScreenRereadsTheCursorsItsLoadersHandOver() {
		// the pins and the ranked strip have read their cursors; then the screen turns
		TestSupport.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.listViewFooterList)).getChildCount() > 0);
		// recreate destroys and rebuilds the activity as a rotation would, so both the activity
		// and the map reference are replaced.
		activity = controller.recreate().get();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(ALL, allTitlesDeep());
		// After the rebuild, the ranked strip still opens Matterhorn with its region.
		tapRow(R.id.listViewFooterList, "Matterhorn");
		assertEquals("Valais", TestSupport.nextIntent(activity, ClipActivity.class).getStringExtra("region_name"));
	}

	@Test
	public void infoWindowTapOpensClipWithItsRegion() {
		// At zoom 8 Matterhorn is grouped with Zermatt, so the test zooms in to make it a pin that
		// can be clicked.
		map.moveCamera(CameraUpdateFactory.zoomTo(14));
		map.clickMarker(marker("Matterhorn"));
		((View) activity.findViewById(R.id.textViewMapInfoWindow).getParent()).performClick();
		// Clicking the info window's parent view opens the clip shown in it.
		Intent intent = TestSupport.nextIntent(activity, ClipActivity.class);
		assertEquals("Valais", intent.getStringExtra("region_name"));
		assertEquals(8L, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertTrue(intent.getBooleanExtra("hd", false));
	}

	@Test
	public void bottomStripOpensRankedOrFavouriteClip() {
		// The strip starts on the ranked list, where Matterhorn is a row.
		tapRow(R.id.listViewFooterList, "Matterhorn");
		Intent intent = TestSupport.nextIntent(activity, ClipActivity.class);
		assertEquals(8L, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Valais", intent.getStringExtra("region_name"));
		assertTrue(intent.getBooleanExtra("hd", false));

		activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
				.putStringSet("favorites", new HashSet<String>(Arrays.asList("lugano01@Ticino"))).commit();
		// After radioCatalogRegion2 is clicked, the strip shows the stored favourite Lugano.
		activity.findViewById(R.id.radioCatalogRegion2).performClick();
		tapRow(R.id.listViewFooterList, "Lugano");
		intent = TestSupport.nextIntent(activity, ClipActivity.class);
		assertEquals(14L, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Ticino", intent.getStringExtra("region_name"));
		// The default here is true, so a false result proves the extra was actually sent as false.
		assertFalse(intent.getBooleanExtra("hd", true));
	}

	@Test
	public void myLocationCentresTheMap() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(46.948);
		location.setLongitude(7.4474);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		// Feeds one GPS fix, built from the values set above, to the shadow LocationManager.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// On the first fix the camera centres on it at zoom 10.
		TestSupport.settle(100);
		assertEquals(new LatLng(46.948, 7.4474), map.getCameraPosition().target);
		assertEquals(10f, map.getCameraPosition().zoom, 0);

		// Moving the camera away first makes the button's effect visible.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46, 9)));
		activity.findViewById(R.id.imageButtonMapUserLocation).performClick();
		assertEquals(new LatLng(46.948, 7.4474), map.getCameraPosition().target);
		// The location button centres on the last fix, this time at zoom 16.
		assertEquals(16f, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void bannerOpensPanelAndItsTouchOpensShop() {
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		TestSupport.waitFor(() -> {
			// Each round runs 100 ms of main-looper time, until the panel's slide offset reaches
			// 0.45.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return panel.getSlideOffset() == 0.45f;
		});
		assertTrue(panel.isPaneVisible());
		View banner = activity.findViewById(R.id.img_bg);
		// A full down, move and up sequence at (1, 1) counts as a tap on the banner.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		// The tap hides the panel and starts the shop screen.
		assertFalse(panel.isPaneVisible());
		TestSupport.nextIntent(activity, ShopActivity.class);
		// one tap, one shop screen
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(shadows = { PlaceGeocoder.class, ThreadedFilter.class })
	public void placeSearchMovesTheCamera() throws InterruptedException {
		Address bern = new Address(Locale.ENGLISH);
		bern.setAddressLine(0, "Bundesplatz");
		bern.setLocality("Bern");
		bern.setLatitude(46.9466);
		bern.setLongitude(7.4444);
		// The key is the typed text followed by " , Switzerland", the form in which the query
		// reaches the geocoder, as the asked list later shows for "Berne".
		PlaceGeocoder.places.put("Bern , Switzerland", Arrays.asList(bern));
		AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteBaseHeaderSearch);
		// The search button opens the field before any text is typed.
		activity.findViewById(R.id.imageButtonBaseHeaderSearch).performClick();
		search.requestFocus();
		search.setText("Bern");
		TestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
		// Robolectric reports the window as gone, so the list is opened as the widget would on screen
		search.showDropDown();
		// Robolectric keeps the latest ListPopupWindow, which is the drop-down opened just above.
		ListPopupWindow places = ShadowListPopupWindow.getLatestListPopupWindow();
		TestSupport.waitFor(() -> places.getListView().getChildCount() == 1);
		// Choosing the place moves the camera to its coordinates at zoom 9.
		places.performItemClick(0);
		assertEquals(new LatLng(46.9466, 7.4444), map.getCameraPosition().target);
		assertEquals(9f, map.getCameraPosition().zoom, 0);

		// typing on: the places found on the filter thread reach the list only on the UI thread
		search.setText("Berne");
		// Polls up to 100 times, 20 ms apart (about two seconds), until the filter thread has
		// asked about "Berne".
		for (int i = 0; i < 100 && !PlaceGeocoder.asked.contains("Berne , Switzerland"); i++)
			Thread.sleep(20);
		// While only the test thread runs, the adapter must still hold the Bern entry, because
		// results are published on the UI thread.
		Thread.sleep(200);
		assertEquals(1, search.getAdapter().getCount());
		// The empty answer for "Berne" then reaches the adapter through the UI thread.
		TestSupport.waitFor(() -> search.getAdapter().getCount() == 0);
	}

	@Test
	public void quadTreesAverageEachPinOnceAndStartAfreshWhenCleared() {
		// three pins in the top-left quarter: its cluster marker sits at their mean
		PointQuadTree<MapPin> tree = new PointQuadTree<MapPin>(new Point(0, 0), new Dimension(100, 100), 10, 1);
		// Pins at (10, 10), (20, 20) and (30, 30) all fall in the top-left quarter, so its marker
		// sits at their mean, (20, 20).
		for (int i = 10; i <= 30; i += 10) {
			MapPin pin = new MapPin();
			pin.lat = pin.lng = i;
			tree.insert(i, i, pin);
		}
		PointNode<MapPin> quarter = tree.getRootNode().getSubNodes().get(AbstractNode.Cell.TOP_LEFT);
		assertEquals(new LatLng(20, 20), quarter.getLatLng());

		MapPin pin = new MapPin();
		pin.lat = pin.lng = 40;
		// After clear, one pin at (40, 40) gives (40, 40), so the three earlier pins no longer
		// count toward the mean.
		quarter.clear();
		quarter.insert(new PointNodeElement<MapPin>(40, 40, pin));
		assertEquals(new LatLng(40, 40), quarter.getLatLng());

		SpatialNode<String> spatial = new SpatialNode<String>(new Point(0, 0), new Dimension(100, 100), 0);
		// Each insert must succeed, and the second one after clear shows that the node accepts
		// elements again.
		assertTrue(spatial.insert(new SpatialNodeElement<String>("quarter", 50, 50)));
		spatial.clear();
		assertTrue(spatial.insert(new SpatialNodeElement<String>("whole", 100, 100)));
	}

	/**
	 * The host's geocoder: answers the places a test gave. (Robolectric's ShadowGeocoder feeds only the
	 * listener form of getFromLocationName, not the blocking one the app calls.)
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * The answers for each query name, filled in by the test before typing.
		 */
		static Map<String, List<Address>> places = new HashMap<String, List<Address>>();
		/**
		 * Synchronized, because the filter thread adds to it while the test thread reads it.
		 */
		static List<String> asked = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
				double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
			// Records every query, then answers at once through the listener.
			asked.add(name);
			// A name with no entry gets an empty list, which is what empties the adapter for
			// "Berne".
			listener.onGeocode(places.containsKey(name) ? places.get(name) : new ArrayList<Address>());
		}
	}

	/** Android's own Filter, which looks up on its thread and publishes on the UI thread (Robolectric's does both at once). */
	@Implements(Filter.class)
	public static class ThreadedFilter {
		/**
		 * The Filter instance this shadow is attached to.
		 */
		@RealObject Filter filter;

		@Implementation
		protected void filter(CharSequence constraint, Filter.FilterListener listener) {
			// The Direct call runs Filter's real method rather than Robolectric's shadow, so
			// lookup and publishing happen on different threads.
			reflector(Android.class, filter).filter(constraint, listener);
		}

		@ForType(Filter.class)
		interface Android {
			@Direct
			void filter(CharSequence constraint, Filter.FilterListener listener);
		}
	}

	/** Taps the strip's row that shows the text, as a finger would. */
	private void tapRow(int listId, String text) {
		HorizontalListView list = (HorizontalListView) activity.findViewById(listId);
		// A one-element array, because the lambda cannot assign a local variable.
		View[] row = new View[1];
		TestSupport.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (shows(list.getChildAt(i), text))
					row[0] = list.getChildAt(i);
			// Tapping waits until layout is done, so the row's coordinates are final.
			return row[0] != null && !list.isLayoutRequested();
		});
		// x is the row's centre in the list's own coordinates, minus the scroll, so it points at
		// what is drawn on screen.
		float x = (row[0].getLeft() + row[0].getRight()) / 2f - list.getScrollX();
		// y is half the row's height, which is the row's centre when the row starts at the top of
		// the list.
		float y = row[0].getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point, so it counts as a short tap.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean shows(View view, String text) {
		// Searches the whole view tree, and a match on any nested TextView counts.
		if (view instanceof TextView)
			return text.contentEquals(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Only titled markers, which are pins; sorting makes the result independent of the order
	 * markers were added.
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			if (marker.getTitle() != null)
				titles.add(marker.getTitle());
		Collections.sort(titles);
		return titles;
	}

	/** The pins once zoomed in far enough that nothing is grouped. */
	private List<String> allTitlesDeep() {
		// Saves the camera, zooms to 16 to ungroup every pin, then restores the camera so the
		// test's view is unchanged.
		CameraPosition camera = map.getCameraPosition();
		map.moveCamera(CameraUpdateFactory.zoomTo(16));
		List<String> titles = titles();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
		return titles;
	}

	/**
	 * A marker without a title is a cluster.
	 */
	private List<Marker> clusters() {
		List<Marker> clusters = new ArrayList<Marker>();
		for (Marker marker : map.getMarkers())
			if (marker.getTitle() == null)
				clusters.add(marker);
		return clusters;
	}

	private Marker marker(String title) {
		for (Marker marker : map.getMarkers())
			if (title.equals(marker.getTitle()))
				return marker;
		// Fails the test with the missing title rather than returning null.
		throw new AssertionError("no pin " + title);
	}
}

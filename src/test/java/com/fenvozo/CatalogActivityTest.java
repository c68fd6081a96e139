package com.fenvozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * The catalog screen against the shop server: region, category and bestseller tabs, and the header
 * search.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

	private ShopServer server;
	private ActivityController<CatalogActivity> controller;
	private CatalogActivity activity;
	private AbsListView list;

	@Before
	public void setUp() {
		// The server is in place before the activity is built and starts loading.
		server = TestSupport.server();
		start(Robolectric.buildActivity(CatalogActivity.class).setup());
	}

	private void start(ActivityController<CatalogActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		list = (AbsListView) activity.findViewById(R.id.listViewCatalog);
	}

	/** The row views the list's adapter binds, as the list would draw them. */
	static View row(AbsListView list, int position) {
		// A null convertView binds a fresh row on every call, whatever the list has drawn.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The titles (list_item) or clip titles with their region (list_item_clip) of every row. A
	 * restarted search closes the cursor the list still holds until the region names arrive.
	 */
	static String rows(final AbsListView list) {
		StringBuilder sb = new StringBuilder();
		// Only cursor-backed adapters are expected; the cast fails for any other.
		Cursor cursor = list.getAdapter() == null ? null : ((CursorAdapter) list.getAdapter()).getCursor();
		if (cursor != null && cursor.isClosed())
			return "(closed)";
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// A row with R.id.title is a list_item row; any other is read as a clip row.
			sb.append(row.findViewById(R.id.title) != null ? text(row, R.id.title)
					: text(row, R.id.textViewListItemClipTitle) + "@" + text(row, R.id.textViewListItemClipRegion));
			sb.append(";");
		}
		return sb.toString();
	}

	static Intent tap(AbsListView list, int position, Class<?> opens) {
		// Goes through the list's click listener as a user's tap would, with the adapter's id.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// Takes the next started intent off the queue, so each one is checked once; none started
		// makes the next line throw.
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(opens.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void waitForRows(final String expected) {
		// Polls until the rows match; every row in the expected text ends with ';'.
		TestSupport.waitFor(() -> expected.equals(rows(list)));
	}

	@Test
	@Config(qualifiers = "de")
	public void tabsListTheirRowsInTheDeviceLanguageAndTapsOpenTheirScreens() {
		// Region names are in German under the de qualifier; position 2 is Wallis, id 1.
		waitForRows("Graubünden;Tessin;Wallis;Zentralschweiz;");
		Intent intent = tap(list, 2, ClipListActivity.class);
		// -1 as default makes a missing extra fail the check.
		assertEquals(1, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, -1));

		activity.findViewById(R.id.radioCatalogCategory).performClick();
		waitForRows("Bahnen;Berge;Seen;");
		intent = tap(list, 0, RegionListActivity.class);
		assertEquals(7, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, -1));

		// ranked clips in rank order, each with the region the shop server names
		activity.findViewById(R.id.radioCatalogBestseller).performClick();
		// Rank order, not alphabetical; the region comes from the shop server, in English even
		// under de.
		waitForRows("Pilatus@Central Switzerland;Matterhorn@Valais;Lugano@Ticino;");
		intent = tap(list, 1, ClipActivity.class);
		assertEquals(8, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Valais", intent.getCharSequenceExtra("region_name").toString());

		// after a rotation the loader hands over the same cursor again, left where the rows above moved it
		start(controller.recreate());
		activity.findViewById(R.id.radioCatalogBestseller).performClick();
		// Same rows after recreation, so the adapter must not assume the cursor is at its start.
		waitForRows("Pilatus@Central Switzerland;Matterhorn@Valais;Lugano@Ticino;");
	}

	@Test
	public void rankedClipsAreListedWhenTheShopRefusesTheSignup() throws Exception {
		// an account registered on the shop's web site with a password of its own
		try (InputStream in = new URL("http://www.shop.example/mobile_app.php?action=signup&source=android"
				+ "&email=otto%40example.com&pass=secret").openStream()) {
			// Read to the end so the signup is complete before the activity starts.
			in.readAllBytes();
		}
		// The app signs in with the same address the shop already holds.
		FenvozoApp.instance.getLocalData().setAuthGmailAccount("otto@example.com");
		start(Robolectric.buildActivity(CatalogActivity.class).setup());
		// The bestseller tab must list ranked clips even without the shop's region names.
		activity.findViewById(R.id.radioCatalogBestseller).performClick();
		// listed all the same, the region line falling back to the clip's name
		waitForRows("Pilatus@Pilatus;Matterhorn@Matterhorn;Lugano@Lugano;");
	}

	@Test
	public void headerSearchListsMatchingClipsAfterThePause() {
		// Without a qualifier the region names are English and sorted.
		waitForRows("Central Switzerland;Grisons;Ticino;Valais;");
		activity.findViewById(R.id.imageButtonBaseHeaderSearch).performClick();
		TextView search = (TextView) activity.findViewById(R.id.autoCompleteBaseHeaderSearch);
		// before any text the search loader lists every clip
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);

		search.setText("lake");
		// At 1.9 s the search pause has not run out, so the list still holds all 10 clips.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		// settle gives background work time, so a search that fired early would show at the
		// assert.
		TestSupport.settle(300);
		assertEquals(10, list.getAdapter().getCount());
		// Another 0.2 s passes the 2 s mark and the search for "lake" runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Matches sorted by title, each with its region; position 3 is St. Moritz, clip id 11.
		waitForRows("Locarno@Ticino;Lucerne@Central Switzerland;Lugano@Ticino;St. Moritz@Grisons;");
		Intent intent = tap(list, 3, ClipActivity.class);
		assertEquals(11, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Grisons", intent.getCharSequenceExtra("region_name").toString());

		// the shop answers late: a search waits for its region names when the next one finds nothing
		synchronized (server) {
			search.setText("lu");
			// Two seconds pass the search pause, so "lu" runs while the shop cannot answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitForRows("(closed)");
			// The list holds the closed cursor, which reads as no rows.
			assertEquals(0, list.getAdapter().getCount());
			search.setText("nowhere");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// "nowhere" finds no clips and is shown at once.
			waitForRows("");
		}
		// Once the shop answers, the late region names for "lu" must not bring its rows back.
		TestSupport.settle(1000);
		assertEquals("", rows(list));
	}
}

/*
 * Robolectric tests of the clip list screen, which is opened from an Intent carrying a region id
 * and, optionally, a theme id. One test follows the region list for a theme into its clip list.
 * Rows are read back as "title@region;" strings, and single rows are checked for their duration,
 * download mark and HD mark. Tapping a row yields the Intent for the clip screen. A region and
 * theme pair with no clips brings up a dialog whose button finishes the screen, and the footer
 * tabs start the catalogue and favourites screens. The row helpers are shared with
 * CatalogActivityTest.
 */
package com.fenvozo;

import static com.fenvozo.CatalogActivityTest.row;
import static com.fenvozo.CatalogActivityTest.rows;
import static com.fenvozo.CatalogActivityTest.tap;
import static com.fenvozo.CatalogActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClipListActivityTest {

	/**
	 * Builds the screen and runs it through setup, so it is created, started and resumed before
	 * any assertion is made.
	 */
	private static ClipListActivity start(long regionId, long themeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipListActivity.class)
				.putExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, regionId);
		// A themeId of -1 means "no theme", so the theme extra is left out rather than sent;
		// start(1, -1) puts only region id 1 in the Intent.
		if (themeId != -1)
			intent.putExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, themeId);
		return Robolectric.buildActivity(ClipListActivity.class, intent).setup().get();
	}

	@Test
	public void regionListForAThemeLeadsToItsClipList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class)
				.putExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, 7L);
		RegionListActivity regions = Robolectric.buildActivity(RegionListActivity.class, intent).setup().get();
		assertEquals("Railways", text(regions.findViewById(R.id.layoutBaseHeader), R.id.textViewBaseHeaderTitle));
		final ListView list = (ListView) regions.findViewById(R.id.listViewHeaderList);
		// The list fills after setup, so its rows are awaited rather than asserted at once; the
		// expected regions come in alphabetical order, each followed by ';'.
		TestSupport.waitFor(() -> rows(list).equals("Central Switzerland;Grisons;Ticino;Valais;"));

		// Row 1 is Grisons, so the Intent must carry region id 2 and keep theme id 7; the clip
		// list it opens then holds only the clip matching both.
		intent = tap(list, 1, ClipListActivity.class);
		assertEquals(2, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, -1));
		assertEquals(7, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, -1));
		// The screen is built from the very Intent the tap produced, so the extras checked above
		// are the ones it reads.
		ClipListActivity clips = Robolectric.buildActivity(ClipListActivity.class, intent).setup().get();
		final ListView clipList = (ListView) clips.findViewById(R.id.listViewHeaderList);
		TestSupport.waitFor(() -> rows(clipList).equals("Bernina Pass@Grisons;"));
	}

	@Test
	public void clipListShowsRegionDurationAndMarksAndOpensTheClip() {
		// Stores AletschGlacier in the downloaded set before the screen starts, so Aletsch's row
		// shows the download mark and Matterhorn's does not.
		RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
				.putStringSet(AConstants.DOWNLOADED, Collections.singleton("AletschGlacier")).commit();
		ClipListActivity activity = start(1, -1);
		assertEquals("Valais", text(activity.findViewById(R.id.layoutBaseHeader), R.id.textViewBaseHeaderTitle));
		final ListView list = (ListView) activity.findViewById(R.id.listViewHeaderList);
		TestSupport.waitFor(() -> rows(list).equals("Aletsch Glacier@Valais;Matterhorn@Valais;Zermatt@Valais;"));

		View aletsch = row(list, 0), matterhorn = row(list, 1);
		// The duration is written as minutes, an apostrophe, seconds and a double quote, as in 3'
		// 23".
		assertEquals("3' 23\"", text(aletsch, R.id.textViewListItemClipDuration));
		assertEquals(View.VISIBLE, aletsch.findViewById(R.id.download).getVisibility());
		assertEquals(View.GONE, matterhorn.findViewById(R.id.download).getVisibility());
		// Of these two rows, only Matterhorn shows the HD mark.
		assertEquals(View.GONE, aletsch.findViewById(R.id.imageViewListItemClipHD).getVisibility());
		assertEquals(View.VISIBLE, matterhorn.findViewById(R.id.imageViewListItemClipHD).getVisibility());

		// Row 1 is Matterhorn: the clip Intent carries clip id 8 and the region name as the string
		// extra "region_name".
		Intent intent = tap(list, 1, ClipActivity.class);
		assertEquals(8, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Valais", intent.getStringExtra("region_name"));
	}

	@Test
	public void regionAndThemeWithoutClipsShowTheDialogThatClosesTheScreen() {
		// Region 3 with theme 7 has no clips; the dialog appears later than setup, so the test
		// waits for it before reading it.
		ClipListActivity activity = start(3, 7);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.clip_empty), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button click is handled through a message on the main looper, so the looper
		// is idled before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void footerTabsOpenTheCatalogueAndTheFavourites() {
		ClipListActivity activity = start(1, -1);
		// getNextStartedActivity removes each Intent it returns, so the second check sees the
		// favourites start, not the catalogue one again.
		activity.findViewById(R.id.checkedFooterCatalog).performClick();
		assertEquals(CatalogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.checkedFooterFavorites).performClick();
		assertEquals(FavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

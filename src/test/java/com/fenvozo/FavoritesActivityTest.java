/*
 * Robolectric tests of the favourites screen, which lists the string set stored under "favorites"
 * in the favorites preferences, one "clipKey@Region" entry per clip. The first test lists two
 * entries and taps one to get the clip Intent. It then stops the screen, stores a third entry and
 * brings the same instance back, so the list must be reread on return. The second test stores
 * nothing and follows the empty-list dialog back to the map screen.
 */
package com.fenvozo;

import static com.fenvozo.CatalogActivityTest.rows;
import static com.fenvozo.CatalogActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	@Test
	public void storedFavouritesAreListedWithTheirRegionAndOpenTheClip() {
		RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
				.putStringSet("favorites", new HashSet<>(Arrays.asList("lugano01@Ticino", "hdmatterhorn01@Valais"))).commit();
		ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listViewHeaderList);
		TestSupport.waitFor(() -> rows(list).equals("Matterhorn@Valais;Lugano@Ticino;"));

		// Row 1 is Lugano: clip id 14, and the region is read as a CharSequence extra.
		Intent intent = tap(list, 1, ClipActivity.class);
		assertEquals(14, intent.getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1));
		assertEquals("Ticino", intent.getCharSequenceExtra("region_name").toString());

		// a favourite added on the clip screen is listed with its region on return
		controller.pause().stop();
		// The set is replaced while the screen is stopped, and the ListView found earlier is
		// reused, because the same activity instance comes back.
		RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putStringSet("favorites",
				new HashSet<>(Arrays.asList("lugano01@Ticino", "hdmatterhorn01@Valais", "luzern01@Central Switzerland"))).commit();
		// Restart, start and resume follow the path of returning from another screen, so onCreate
		// does not run again.
		controller.restart().start().resume();
		TestSupport.waitFor(() -> rows(list).equals("Matterhorn@Valais;Lugano@Ticino;Lucerne@Central Switzerland;"));
	}

	@Test
	public void withoutFavouritesTheDialogLeadsBackToTheMap() {
		// Robolectric clears preferences between tests, so no favourites exist here and setup
		// itself brings up the dialog, which is read without waiting.
		FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_favorites), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the button's handler; only then are the map Intent and the
		// finishing state visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}

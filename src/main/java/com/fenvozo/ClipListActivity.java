/*
 * Lists the clips of one region, optionally narrowed to those also in one theme, with both ids
 * taken from intent extras, and opens a clip on tap. onCreate reads the ids and looks up the
 * region title for the header. It gives a ClipCursorAdapter the favorites and downloaded sets from
 * the "favorites" preferences, then starts one loader whose query is built from the ids. When a
 * theme is given and no clip matches both, a dialog reports it and closes the screen.
 */
package com.fenvozo;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.adapters.ClipCursorAdapter;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ClipListActivity extends BaseActivity {
	private ClipCursorAdapter cursoradapter;

	/**
	 * Category row id of the region; -1 when the extra is missing.
	 */
	private long regionId;

	/**
	 * Category row id of the theme; -1 means filter by region only.
	 */
	private long themeId;

	private ListView listView;
	private String regionName;
	private SharedPreferences prefs;
	private static final int LOADER_REGION = 0;

	LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);
			String[] projection = null;
			String selectionClause = null;
			CursorLoader cursorLoader = null;

			String[] selectionArgs;

			projection = new String[] { "_id", "Z_ENT", "ZROUTE", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE", "ZDURATION" };
			// Example: regionId 7 with no theme keeps clips whose _id appears in z_2clips rows
			// with z_2categories = 7. Adding themeId 12 keeps only clips listed under both 7 and
			// 12. The ids are concatenated as numbers, so no selection args are used.
			if (themeId == -1) {
				selectionClause = "Z_ENT = 3 AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = " + regionId + ")";
			} else {
				selectionClause = "Z_ENT = 3 AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = " + regionId
						+ ") AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = " + themeId + ")";
			}
			selectionArgs = null;
			cursorLoader = new CursorLoader(ClipListActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs,
					"ZTITLE ASC");

			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());

			cursoradapter.swapCursor(c);
			// The empty-result dialog appears only for a region and theme pair; an empty
			// region-only list just shows no rows.
			if (c.getCount() == 0 && themeId != -1) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ClipListActivity.this);
				builder1.setMessage(R.string.clip_empty);
				builder1.setTitle(R.string.clip_empty_title);
				builder1.setCancelable(true);
				builder1.setPositiveButton(R.string.close_bt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Closing through the button also finishes the screen, while the
						// cancelable dialog dismissed with back leaves it open.
						finish();
					}
				});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			cursoradapter.swapCursor(null);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The favorites and downloads sets are read only in onCreate; this just redraws rows.
		listView.invalidateViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_list);

		regionId = getIntent().getLongExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, -1);
		themeId = getIntent().getLongExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, -1);

		// The lookup result also becomes the adapter's region and the region_name extra sent with
		// every clip tap.
		regionName = getRegionName(regionId);
		getHeaderHolder().textViewTitle.setText(regionName);
		getHeaderHolder().buttonSearchShow.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.listViewHeaderList);
		cursoradapter = new ClipCursorAdapter(this);
		cursoradapter.region = regionName;

		prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());
		// Downloaded ids live in the same "favorites" preferences file under the DOWNLOADED key.
		cursoradapter.downloads = prefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());

		cursoradapter.favorites = favorites;
		listView.setAdapter(cursoradapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClipListActivity.this, ClipActivity.class);
				intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, id);
				intent.putExtra("region_name", regionName);
				startActivity(intent);
			}
		});

		getLoaderManager().initLoader(LOADER_REGION, null, loaderCallBacks);

	}

	private String getRegionName(long id) {

		String result = "";
		// Appends the id to the content URI to address one row, e.g. id 7 gives CONTENT_URI +
		// "/7".
		Uri zsvitemUri = Uri.parse(ZsvitemContentProvider.CONTENT_URI + "/" + id);
		Cursor c;

		// The title column follows the default locale: ZTITLE_EN when its language is "en",
		// otherwise ZTITLE_DE.
		if (Locale.getDefault().getLanguage().equals("en")) {
			c = getContentResolver().query(zsvitemUri, new String[] { "ZTITLE_EN" }, null, null, null);
		} else {
			c = getContentResolver().query(zsvitemUri, new String[] { "ZTITLE_DE" }, null, null, null);
		}

		// An empty cursor leaves the result as the empty string.
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	@Override
	public void refreshView() {
		ALog.d("===> refresh <===");
	}

}

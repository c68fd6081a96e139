package com.fenvozo;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.adapters.RegionOrThemeCursorAdapter;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;

/**
 * Lists all items of type "region" sorted by English title. A tap opens the clip list filtered by
 * that region and by the theme this screen received.
 */
public class RegionListActivity extends BaseActivity {
	
	private static final int LOADER_REGION = 0;
	
	private ListView listView;
	private SimpleCursorAdapter regionAdapter;
	
	private long themeId;
	
	// Called when a new Loader needs to be created
	LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);

			// Projection contains the columns we want.
			String[] projection = { "_id",
									"Z_ENT",
									"ZUNIQUEID",
									"ZIMGCLIPID",
									"ZTITLE_DE",
									"ZTITLE_EN",
									"ZTYPE"};

			// Selection is the WHERE clause without WHERE, and the argument values
			StringBuilder selectionClause = new StringBuilder("ZTYPE");
			selectionClause.append(" = ?");
			final String[] selectionArgs = { "region" };

					CursorLoader cursorLoader = new CursorLoader(
					RegionListActivity.this,
					ZsvitemContentProvider.CONTENT_URI,
					projection,
					selectionClause.toString(),
					selectionArgs,
					"ZTITLE_EN ASC");

			return cursorLoader;
		}

		// Called when a previously created loader has finished loading
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			regionAdapter.swapCursor(c);
		}

		// Called when a previously created loader is reset, making the data unavilable
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			
			// Delete the reference to the existing Cursor
			regionAdapter.swapCursor(null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_list);

		// -1 marks a missing theme extra. It is passed on unchanged in the click intent.
		themeId = getIntent().getLongExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, -1);
		getHeaderHolder().textViewTitle.setText(getCategoryName(themeId));
		getHeaderHolder().buttonSearchShow.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listViewHeaderList);
		regionAdapter = new RegionOrThemeCursorAdapter(this, R.layout.list_item);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Intent i = new Intent(RegionListActivity.this, ClipListActivity.class);
				i.putExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, id);
				i.putExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, themeId);
				RegionListActivity.this.startActivity(i);
			}
		});
						
		// The adapter is set after the loader is started. This works because results arrive
		// through onLoadFinished, which runs after onCreate returns.
		getLoaderManager().initLoader(LOADER_REGION, null, loaderCallBacks);
		listView.setAdapter(regionAdapter);
	}
	
	/**
	 * Returns the English title of the item whose id is appended to the content URI, or "" when no
	 * row matches.
	 */
	private String getCategoryName(long id) {
		String result = "";
		Uri zsvitemUri = Uri.parse(ZsvitemContentProvider.CONTENT_URI + "/" + id);
		Cursor c = getContentResolver().query(zsvitemUri, new String[]{"ZTITLE_EN"}, null, null, null);
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}
	
	@Override
	public void refreshView() {
	
	}
	

}

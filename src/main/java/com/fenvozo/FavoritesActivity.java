/*
 * Lists the clips saved in the "favorites" preferences, where each entry has the form
 * clipId@region. The id part goes into cleanedFavorites, which onCreateLoader turns into a
 * ZUNIQUEID IN (...) query. The region part goes into regionClips, which ClipCursorAdapter reads
 * when it draws rows. onCreate builds both through initAdapter before initLoader, and onResume
 * rebuilds them and restarts the loader. When the set is empty, a dialog that cannot be cancelled
 * is shown instead.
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
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.ZsvitemDB;
import com.fenvozo.db.adapters.ClipCursorAdapter;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FavoritesActivity extends BaseActivity {

	private ListView listView;
	private Set<String> cleanedFavorites;
	/**
	 * Maps a clip id to its region text; the adapter holds the same map object, so the map must be
	 * handed to it again whenever it is replaced.
	 */
	public Map<String, String> regionClips;
	/**
	 * Created in initAdapter, which must run before initLoader because onLoadFinished swaps its
	 * cursor into this adapter.
	 */
	private ClipCursorAdapter cursoradapter;
	
	// Called when a new Loader needs to be created
	LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);

			// Projection contains the columns we want.
			String[] projection = ZsvitemDB.getAllColumnNames();

			// Selection is the WHERE clause without WHERE, and the argument values
			StringBuilder selectionClause = new StringBuilder("ZUNIQUEID");
			// One ? per id, for example ids {"a","b"} give "ZUNIQUEID IN (?,?)" with args
			// ["a","b"]; with an empty set the clause is "ZUNIQUEID IN ()" with no arguments.
			selectionClause.append(" IN (");
			// one placeholder per favorite id
			String[] selectionArgs = new String[cleanedFavorites.size()];
			// index fills selectionArgs in the same order the placeholders are appended, so each ?
			// matches its id whatever order the HashSet iterates in.
			int index = 0;
			boolean first = true;
			for(String f: cleanedFavorites) {
				if (!first) {
					selectionClause.append(",");
				}
				else {
					first = false;
				}
				selectionClause.append("?");
				selectionArgs[index++] = f;
			}
			selectionClause.append(")");

					// Rows are sorted by ZUNIQUEID, so the list order does not depend on the order
					// in which ids were stored.
					CursorLoader cursorLoader = new CursorLoader(
												FavoritesActivity.this,
												ZsvitemContentProvider.CONTENT_URI,
												projection,
												selectionClause.toString(),
												selectionArgs,
												"ZUNIQUEID ASC");

			return cursorLoader;
		}

		// Called when a previously created loader has finished loading
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			// The adapter gets the fresh cursor; the old one is returned rather than closed,
			// because the loader manages cursor lifetimes.
			cursoradapter.swapCursor(c);
		}

		// Called when a previously created loader is reset, making the data unavilable
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			
			// Delete the reference to the existing Cursor
			cursoradapter.swapCursor(null);
		}
	};
	
	
	/**
	 * Reads the favorites and downloaded sets, splits each favorite into id and region, and
	 * creates the list adapter that shares the downloads set and the region map.
	 */
	private void initAdapter() {
		SharedPreferences mPrefs = getSharedPreferences("favorites", Context.MODE_PRIVATE); 
		Set<String> downloads = mPrefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		Set<String> favorites = mPrefs.getStringSet("favorites", new HashSet<String>());
		cleanedFavorites = new HashSet<String>();
		this.regionClips = new HashMap<String, String>();
		for (String clipIdRegion : favorites) {
			// For "a@north", clipname is "a" and region is "north".
			String clipname = clipIdRegion.split("@")[0];
			String region = clipIdRegion.split("@")[1];
			
			
			if(region == null){
				region = "";
			}
			
			cleanedFavorites.add(clipname);
			ALog.d("name " + clipname + " region" + region);
			// If the same id appears with two regions, whichever entry is iterated last wins in
			// the map, while cleanedFavorites keeps the id once.
			this.regionClips.put(clipname, region);
		}
		
		cursoradapter = new ClipCursorAdapter(this);
		cursoradapter.downloads = downloads;
		cursoradapter.regionClips = this.regionClips;
		// Tells the adapter that the rows come from the favorites screen.
		cursoradapter.isFromFavorite = true;
		listView.setAdapter(cursoradapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ALog.d("on resume");
		SharedPreferences mPrefs = getSharedPreferences("favorites", Context.MODE_PRIVATE); 
		mPrefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		Set<String> favorites = mPrefs.getStringSet("favorites", new HashSet<String>());
		
			if(favorites.size() != 0){
			
			
			// A new map is built here and handed to the adapter, so region changes reach it.
			cleanedFavorites = new HashSet<String>();
			this.regionClips = new HashMap<String, String>();
			for (String clipIdRegion : favorites) {
				String clipname = clipIdRegion.split("@")[0];
				String region = clipIdRegion.split("@")[1];
				cleanedFavorites.add(clipname);
				ALog.d("-----> region" + region);
				this.regionClips.put(clipname, region);
				
			}
			cursoradapter.regionClips = this.regionClips;
			
			// restartLoader discards the existing loader so onCreateLoader runs again with the new
			// cleanedFavorites; initLoader would reuse the old query.
			getLoaderManager().restartLoader(0, null, loaderCallBacks);
			listView.invalidate();
			// Rebinds visible rows so they pick up regions from the newly assigned map even before
			// the reload finishes.
			listView.invalidateViews();
			
			
		}else{
			
			 // With no favorites left, the only button opens the map screen, because
			 // setCancelable(false) blocks dismissing the dialog any other way.
			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				 alertDialogBuilder.setTitle(getResources().getString(R.string.favorites));    
				 alertDialogBuilder
			 		 		.setMessage(getResources().getString(R.string.no_favorites))
			        		.setCancelable(false)
			        		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			        			@Override
			        			public void onClick(DialogInterface dialog,int id) {
			        				ViewUtils.startMapActivity(FavoritesActivity.this);
			        			}
			        			});
				 		
			        			AlertDialog alertDialog = alertDialogBuilder.create();
			         alertDialog.show(); 
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_list);
		
		SharedPreferences mPrefs = getSharedPreferences("favorites", Context.MODE_PRIVATE); 
		mPrefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		Set<String> favorites = mPrefs.getStringSet("favorites", new HashSet<String>());
		
		getHeaderHolder().buttonSearchShow.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listViewHeaderList);
		// The empty-favorites dialog closes this activity on OK, but setup below still runs so the
		// list and loader exist.
		if(favorites.isEmpty()){
			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				 alertDialogBuilder.setTitle("Favorite");    
				 alertDialogBuilder
			 		 		.setMessage("No favorites")
			        		.setCancelable(false)
			        		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			        			@Override
			        			public void onClick(DialogInterface dialog,int id) {
			        				FavoritesActivity.this.finish();
			        			}
			        			});
				 		
			        			AlertDialog alertDialog = alertDialogBuilder.create();
			         alertDialog.show(); 
		}
		ALog.d("favorites size " + favorites.size() );
		initAdapter();
		
		// Opens ClipActivity with the adapter's row id and the region text shown in the tapped
		// row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				TextView textViewRegion = (TextView) view.findViewById(R.id.textViewListItemClipRegion);
				Intent intent = new Intent(FavoritesActivity.this, ClipActivity.class);
				intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, id);
				intent.putExtra("region_name",textViewRegion.getText()); 
				FavoritesActivity.this.startActivity(intent);
			}
		});
		
		// Loader id 0 is the same id that onResume later restarts.
		getLoaderManager().initLoader(0, null, loaderCallBacks);
	}

	/**
	 * Left empty; this screen does nothing on a refresh request.
	 */
	@Override
	public void refreshView() {

	}
	
}

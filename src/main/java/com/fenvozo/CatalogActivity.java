/*
 * Shows a catalog screen with region, theme and ranked-clip tabs plus a search mode, each fed by
 * its own cursor loader and adapter, all sharing one list view. onCreate builds the adapters,
 * wires the search box and tab group, and starts all four loaders. refreshView then picks the
 * adapter the list shows from isSearchMode() and the checked tab. Region and theme cursors go
 * straight into their adapters. Ranked and search cursors first go through signup and
 * getMovieDetails so each clip's region name is stored on the adapter before the cursor is swapped
 * in.
 */
package com.fenvozo;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.db.LocalData;
import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.adapters.ClipCursorAdapter;
import com.fenvozo.db.adapters.RegionOrThemeCursorAdapter;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogActivity extends BaseActivity {

	private static JSONObject catalogObject;

	/**
	 * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset all switch on these same values
	 * to pick the query and the adapter.
	 */
	private static final int LOADER_REGION = 0;
	private static final int LOADER_CATEGORY = 1;
	private static final int LOADER_BESTSELLER = 2;
	private static final int LOADER_CLIPS_SEARCH = 3;

	/**
	 * Bundle key under which the search box text reaches restartLoader and is read back in
	 * onCreateLoader.
	 */
	private static final String BUNDLE_STRING_SEARCH = "SearchText";

	private AbsListView listView;
	private RadioGroup radioGroupCatalog;
	private SimpleCursorAdapter regionAdapter;
	private SimpleCursorAdapter themeAdapter;
	private SimpleCursorAdapter bestsellerAdapter;
	private SimpleCursorAdapter clipsSearchAdapter;
	/**
	 * Radio button id of the selected tab; showTabList switches on it, and the radio group
	 * listener and onCreate set it.
	 */
	private int tabCheckedId;
	private AQuery aq;

	private JSONObject queryJson;
	private Handler handler;
	/**
	 * Pending search runnable, kept so the next keystroke can remove it from the handler before
	 * posting a new one.
	 */
	private Runnable currentRun;
	private ViewGroup layoutTabs;

	/**
	 * One callbacks object serves all four loaders; the loader id decides which query is built and
	 * which adapter receives the cursor.
	 */
	LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);
			String[] projection = null;
			String selectionClause = null;
			String selectionArgs[] = null;
			CursorLoader cursorLoader = null;

			switch (id) {
			case LOADER_REGION:
				projection = new String[] { "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE_DE", "ZTITLE_EN", "ZTYPE" };

				selectionClause = "ZTYPE = ?";
				selectionArgs = new String[] { "region" };
				// Regions are sorted on the title column of the language LocalData reports, so the
				// list order matches the titles shown.
				if (LocalData.isGerman()) {
					cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause,
							selectionArgs, "ZTITLE_DE ASC");
				} else {
					cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause,
							selectionArgs, "ZTITLE_EN ASC");

				}
				break;
			case LOADER_CATEGORY:
				projection = new String[] { "_id", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE_DE", "ZTITLE_EN" };
				// The theme filter is written inline with no placeholders, which is why
				// selectionArgs stays null.
				selectionClause = "Z_ENT = 2 AND ZTYPE = 'theme'";
				selectionArgs = null;
				if (LocalData.isGerman()) {
					cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause,
							selectionArgs, "ZTITLE_DE ASC");
				} else {
					cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause,
							selectionArgs, "ZTITLE_EN ASC");
				}
				break;
			case LOADER_BESTSELLER:
				projection = new String[] { "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE", "ZDURATION" };
				selectionClause = null;
				selectionArgs = null;
				// Ranked clips come from their own URI with no selection or sort, so row order is
				// whatever that URI returns.
				cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI_RANKED_CLIPS, projection, selectionClause,
						selectionArgs, null);
				break;
			case LOADER_CLIPS_SEARCH:
				projection = new String[] { "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE", "ZDURATION" };
				selectionClause = "Z_ENT = 3 AND ( ZKEYWORDS LIKE ? OR ZTITLE LIKE ? ) ";
				// Both placeholders get the same pattern: typing "alps" gives "%alps%" for
				// keywords and title. With no bundle or no text, "%" matches every row whose
				// keywords or title is non-null, as on the first load from onCreate.
				if (args != null && args.getString(BUNDLE_STRING_SEARCH) != null) {
					selectionArgs = new String[] { "%" + args.getString(BUNDLE_STRING_SEARCH) + "%",
							"%" + args.getString(BUNDLE_STRING_SEARCH) + "%" };
				} else {
					selectionArgs = new String[] { "%", "%" };
				}
				// The 25-row cap travels inside the sort-order argument, since CursorLoader has no
				// separate limit parameter.
				cursorLoader = new CursorLoader(CatalogActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs,
						"ZTITLE ASC LIMIT 25");
				break;

			default:
				break;
			}
			// An unknown id falls through the switch and returns null.
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, final Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			ALog.d(CatalogActivity.this, "onLoadFinished() count = "+c.getCount());

			switch (loader.getId()) {
			case LOADER_REGION:
				regionAdapter.swapCursor(c);
				break;
			case LOADER_CATEGORY:
				themeAdapter.swapCursor(c);
				break;
			case LOADER_BESTSELLER: {
				// The cursor is held unshown until the details call returns; if signup or the
				// details request fails, it is shown without region names. Once the loader has
				// delivered a newer cursor it closes this one, and a late answer leaves it unshown.
				final ArrayList<String> query = new ArrayList<>();
				// A redelivered cursor (e.g. after a rotation) is read from its start too; this
				// walks the cursor to its end and the adapter repositions it when it binds rows.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					// Non-word characters are stripped from each id before it is sent, e.g.
					// "ab-12.c" becomes "ab12c".
					String clipId = c.getString(c.getColumnIndex("ZUNIQUEID")).replaceAll("\\W+", "");
					query.add(clipId);
				}

				// Every ranked load makes two network calls in order: signup with the stored Gmail
				// account yields the Session that getMovieDetails needs.
				Api.signup(CatalogActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {

					@Override
					public void onResult(Session result) {
						Api.getMovieDetails(CatalogActivity.this, result, query, new ApiCallback<JSONObject>() {

							@Override
							public void onResult(JSONObject result) {
								ALog.d("result " + result);
								// A closed cursor means the loader has moved on, so this late
								// answer is dropped instead of binding rows from it.
								if (c.isClosed())
									return;

								Map<String, String> regionClips = new HashMap<String, String>();

								// For each returned key the first entry of its "region" array
								// supplies the name, e.g. {"abc":{"region":[{"name":"Tyrol"}]}}
								// maps "abc" to "Tyrol". A missing array, an empty array or a
								// missing name raises JSONException, which is logged, and that
								// clip is left out of the map.
								Iterator i = result.keys();
								while (i.hasNext()) {
									String key = (String) i.next();
									try {
										JSONObject clip = (JSONObject) result.get(key);
										JSONArray regionArr = clip.getJSONArray("region");
										JSONObject regionJSON = regionArr.getJSONObject(0);
										String region = regionJSON.getString("name");
										regionClips.put(key, region);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								((ClipCursorAdapter) bestsellerAdapter).regionClips = regionClips;
								// The region map is set before the swap so the first rows bound
								// already see the names.
								bestsellerAdapter.swapCursor(c);
							}

							@Override
							public void onError(int code, String errorMsg) {
								if (!c.isClosed())
									bestsellerAdapter.swapCursor(c);
							}
						});
					}

					@Override
					public void onError(int code, String errorMsg) {
						if (!c.isClosed())
							bestsellerAdapter.swapCursor(c);
					}
				});

				// This log runs right after the requests are sent, before either callback has
				// answered.
				ALog.d("query " + query);

				break;
			}

			case LOADER_CLIPS_SEARCH: {
				// An empty result has no ids to ask about, so it is shown at once without any
				// network call.
				if (c.getCount() == 0) {
					clipsSearchAdapter.swapCursor(c);
				} else {
					// Same pipeline as the ranked tab: the results stay hidden until signup and
					// getMovieDetails both answer, and on error they are shown without region names.
					final ArrayList<String> query = new ArrayList<>();
					c.moveToPosition(-1);
					while (c.moveToNext()) {
						String clipId = c.getString(c.getColumnIndex("ZUNIQUEID")).replaceAll("\\W+", "");
						query.add(clipId);
					}

					Api.signup(CatalogActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {

						@Override
						public void onResult(Session result) {
							Api.getMovieDetails(CatalogActivity.this, result, query, new ApiCallback<JSONObject>() {

								@Override
								public void onResult(JSONObject result) {
									ALog.d("result " + result);
									if (c.isClosed())
										return;

									Map<String, String> regionClips = new HashMap<String, String>();

									// Same parsing as the ranked tab: first region name per key,
									// and malformed clips are skipped.
									Iterator i = result.keys();
									while (i.hasNext()) {
										String key = (String) i.next();
										try {
											JSONObject clip = (JSONObject) result.get(key);
											JSONArray regionArr = clip.getJSONArray("region");
											JSONObject regionJSON = regionArr.getJSONObject(0);
											String region = regionJSON.getString("name");
											regionClips.put(key, region);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									((ClipCursorAdapter) clipsSearchAdapter).regionClips = regionClips;
									clipsSearchAdapter.swapCursor(c);
								}

								@Override
								public void onError(int code, String errorMsg) {
									if (!c.isClosed())
										clipsSearchAdapter.swapCursor(c);
								}
							});
						}

						@Override
						public void onError(int code, String errorMsg) {
							if (!c.isClosed())
								clipsSearchAdapter.swapCursor(c);
						}
					});

				}
			}
				break;

			default:
				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			// Each adapter drops its cursor here because the loader is about to close it.
			switch (loader.getId()) {
			case LOADER_REGION:
				regionAdapter.swapCursor(null);
				break;
			case LOADER_CATEGORY:
				themeAdapter.swapCursor(null);
				break;
			case LOADER_BESTSELLER:
				bestsellerAdapter.swapCursor(null);
				break;
			case LOADER_CLIPS_SEARCH:
				clipsSearchAdapter.swapCursor(null);
				break;
			default:
				break;
			}
		}
	};

	public void onBannerClick() {
		ALog.d("onBannerClick()");
	}

	@Override
	public void onResume() {

		super.onResume();

		// Favorites are reread on every resume so changes made on other screens show up. Only the
		// ranked adapter gets the new set; the search adapter keeps the set given in onCreate.
		SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());
		((ClipCursorAdapter) bestsellerAdapter).favorites = favorites;
		// Rebinds the visible rows so the new favorites take effect without reloading any cursor.
		listView.invalidateViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);

		handler = new Handler();

		getHeaderHolder().autoCompleteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The hint shows only while the box is empty.
				if (s.toString().length() == 0) {
					getHeaderHolder().textViewSearchHint.setVisibility(View.VISIBLE);
				} else {
					getHeaderHolder().textViewSearchHint.setVisibility(View.INVISIBLE);
				}
				final Bundle bundle = new Bundle();
				bundle.putString(BUNDLE_STRING_SEARCH, s.toString());
				// A new bundle is captured for each keystroke, and the previous pending restart is
				// cancelled.
				handler.removeCallbacks(currentRun);

				// debounce: restart the search only after typing pauses
				currentRun = new Runnable() {
					@Override
					public void run() {
						getLoaderManager().restartLoader(LOADER_CLIPS_SEARCH, bundle, loaderCallBacks);
					}
				};
				// Example: typing "a", "al", "alp" less than 2000 ms apart cancels the first two
				// runs, so one restart with "alp" fires 2 s after the last key.
				handler.postDelayed(currentRun, 2000);

			}
		});

		layoutTabs = (ViewGroup) findViewById(R.id.layoutCatalogTabs);

		SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());

		listView = (AbsListView) findViewById(R.id.listViewCatalog);
		regionAdapter = new RegionOrThemeCursorAdapter(this, R.layout.list_item);
		themeAdapter = new RegionOrThemeCursorAdapter(this, R.layout.list_item);
		bestsellerAdapter = new ClipCursorAdapter(this);
		((ClipCursorAdapter) bestsellerAdapter).favorites = favorites;

		clipsSearchAdapter = new ClipCursorAdapter(this);
		((ClipCursorAdapter) clipsSearchAdapter).favorites = favorites;

		// The row id is the cursor's _id. Search and ranked rows open ClipActivity with it as a
		// clip id, region rows open ClipListActivity with it as a region id, and theme rows open
		// RegionListActivity with it as a theme id. The row's region text is passed along when the
		// row has that view.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read from the radio group directly; the listener keeps tabCheckedId equal to it.
				int checkedId = radioGroupCatalog.getCheckedRadioButtonId();
				TextView region = (TextView) view.findViewById(R.id.textViewListItemClipRegion);

				if (isSearchMode()) {
					Intent intent = new Intent(CatalogActivity.this, ClipActivity.class);
					intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, id);
					if(region!=null){
						intent.putExtra("region_name", region.getText());
					}
					startActivity(intent);
				} else {
					switch (checkedId) {
					case R.id.radioCatalogRegion: {
						Intent intent = new Intent(CatalogActivity.this, ClipListActivity.class);
						intent.putExtra(AConstants.INTENT_EXTRA_LONG_REGION_ID, id);
						if(region!=null){
							intent.putExtra("region_name", region.getText());
						}
						startActivity(intent);
						break;
					}
					case R.id.radioCatalogCategory: {
						Intent intent = new Intent(CatalogActivity.this, RegionListActivity.class);
						intent.putExtra(AConstants.INTENT_EXTRA_LONG_THEME_ID, id);
						if(region!=null){
							intent.putExtra("region_name", region.getText());
						}
						startActivity(intent);
						break;
					}
					case R.id.radioCatalogBestseller: {
						Intent intent = new Intent(CatalogActivity.this, ClipActivity.class);
						intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, id);
						if(region!=null){
							intent.putExtra("region_name", region.getText());
						}
						startActivity(intent);
						break;
					}
					default:
						break;
					}
				}
			}
		});

		// check() inside initCatalogTabs can trigger the listener and so refreshView, which is why
		// layoutTabs, listView and every adapter are created before this call.
		initCatalogTabs();

		// All four loaders start up front so every tab's cursor is loading before it is picked.
		// initLoader reuses an existing loader with the same id rather than querying again.
		getLoaderManager().initLoader(LOADER_REGION, null, loaderCallBacks);
		getLoaderManager().initLoader(LOADER_CATEGORY, null, loaderCallBacks);
		getLoaderManager().initLoader(LOADER_BESTSELLER, null, loaderCallBacks);
		getLoaderManager().initLoader(LOADER_CLIPS_SEARCH, null, loaderCallBacks);

		aq = new AQuery(this);

		listView.setAdapter(regionAdapter);

		tabCheckedId = R.id.radioCatalogRegion;

		// Applies the initial mode, showing the tabs and region list unless search mode is already
		// on.
		refreshView();
	}

	public void checkAds(String id) {
		String idBan = String.format("catalog_ban_%s", id);
		SharedPreferences prefs = this.getSharedPreferences(idBan, Context.MODE_PRIVATE);
		boolean tracked = prefs.getBoolean(idBan, false);
	}

	@Override
	public void refreshView() {

		// Search mode hides the tabs and shows search results whatever tab is checked.
		if (isSearchMode()) {
			layoutTabs.setVisibility(View.GONE);
			listView.setAdapter(clipsSearchAdapter);
		} else {
			layoutTabs.setVisibility(View.VISIBLE);
			showTabList();
		}
	}

	private void showTabList() {
		ALog.v(this, "showTabList()");

		SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());

		// Only the ranked tab takes freshly read favorites here; the region and theme adapters
		// don't use them.
		switch (tabCheckedId) {
		case R.id.radioCatalogRegion:
			listView.setAdapter(regionAdapter);
			checkAds("2");
			break;
		case R.id.radioCatalogCategory:
			listView.setAdapter(themeAdapter);
			checkAds("3");
			break;
		case R.id.radioCatalogBestseller:
			((ClipCursorAdapter) bestsellerAdapter).favorites = favorites;
			listView.setAdapter(bestsellerAdapter);
			break;
		default:
			break;
		}
		// Forces rebinding, since setting the same adapter again may not redraw rows whose
		// favorites changed.
		listView.invalidateViews();
	}

	private void initCatalogTabs() {
		radioGroupCatalog = (RadioGroup) findViewById(R.id.radioGroupCatalog);
		radioGroupCatalog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The tab is stored before refreshView so showTabList sees the new choice.
				tabCheckedId = checkedId;
				refreshView();
			}
		});
		radioGroupCatalog.requestFocus();
		radioGroupCatalog.check(R.id.radioCatalogRegion);
	}
}

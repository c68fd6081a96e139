/*
 * Shows clips from the local content provider as markers on a Google map and lets the user narrow
 * them by region or theme, browse bestsellers and favorites in a footer strip, and jump to places
 * found through the platform Geocoder. Cursor loaders feed everything: the all-clips and filter
 * results go through initMapPins into mapPins and a point quadtree, and refreshSubNodes then
 * redraws markers to a depth the camera listener derives from the zoom. Tapping a pin opens an
 * info window that loads a thumbnail and starts the route loader, which draws a polyline. Tapping
 * that window fetches clip details from Api, signing up first when ShoppingState holds no session,
 * and starts ClipActivity. refreshSubNodes and the centring helpers dereference mMap, so they
 * depend on setUpMapIfNeeded having obtained the map.
 */
package com.fenvozo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import at.quarario.quadtree.AbstractNode;
import at.quarario.quadtree.point.PointNode;
import at.quarario.quadtree.point.PointNodeElement;
import at.quarario.quadtree.point.PointQuadTree;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fenvozo.android.ui.HorizontalListView;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.db.LocalData;
import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.ZsvitemDB;
import com.fenvozo.db.adapters.ClipCursorAdapter;
import com.fenvozo.db.adapters.RegionOrThemeCursorAdapter;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.map.LocationLogic;
import com.fenvozo.ui.shop.ShoppingState;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.Dimension;
import com.fenvozo.utils.MapPin;
import com.fenvozo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationLogic reports a usable fix through onGoodLocation, which recentres the map at zoom 10.
 */
public class MapActivity extends BaseActivity implements LocationLogic.LocationListener {

	/**
	 * Ids 1 to 4 belong to loaderCatalogCallBacks and 69 and 999 to loaderCallBacks; the filter
	 * loader uses id 0 and favorites id 1000. All share the activity's LoaderManager, which tells
	 * loaders apart only by id, so a new id must not collide with any of these.
	 */
	private static final int LOADER_REGION = 1;
	private static final int LOADER_CATEGORY = 2;
	private static final int LOADER_BESTSELLER = 3;
	private static final int LOADER_ROUTE_CLIPS = 999;
	private static final int LOADER_ALL_CLIPS = 69;

	/**
	 * LOCATION_ZOOM is used by the my-location button, MAP_ZOOM_DEFAULT by centerMap and the
	 * intent extras in refreshView, and MAP_REGION after filter results, place picks and
	 * onNewIntent. With the vintage-mark rule in cameraChangeListener, zoom 8 keeps the mark
	 * visible and zoom 9 hides it.
	 */
	private static final float LOCATION_ZOOM = 16f;
	private static final float MAP_ZOOM_DEFAULT = 8f;
	private static final float MAP_REGION = 9f;

	/**
	 * Bundle key for the route number handed to LOADER_ROUTE_CLIPS by getInfoContents and read
	 * back in loaderCallBacks.onCreateLoader.
	 */
	private static final String BUNDLE_INT_ROUTE = "route";

	private GoogleMap mMap;
	/**
	 * Emptied and refilled by every initMapPins call, so it only ever holds the rows of the latest
	 * all-clips or filter cursor.
	 */
	private ArrayList<MapPin> mapPins;

	/**
	 * Extents of the current pins, reset and widened pin by pin in initMapPins; they size the
	 * quadtree and give the centre used after a filter result.
	 */
	private double maxLat;
	private double maxLng;
	private double minLat;
	private double minLng;

	/**
	 * Stays null until the first initMapPins; refreshSubNodes checks for that and draws nothing
	 * before it.
	 */
	private PointQuadTree<MapPin> pqTree;

	private ImageButton buttonSwitzerland;
	private ImageButton buttonUserLocation;

	private RadioGroup radioGroupCatalog;
	private RadioGroup radioGroupCatalog2;
	private RadioButton radioRegion;
	private RadioButton radioFavorites;
	private RadioButton radioBestseller;
	
	private RadioButton radioCategory;
	private AQuery aq;
	private ImageButton buttonBanner;
	/**
	 * Checked id of radioGroupCatalog, -1 until the group's listener first runs.
	 */
	protected int lastCheck;
	private SlidingUpPanelLayout layout;

	private LocationLogic locationLogic;
	/**
	 * Overwritten by refreshView from the launching intent's extras, where -1 is also the fallback
	 * for a missing extra.
	 */
	private double lat = -1;
	private double lng = -1;

	/**
	 * Last marker tapped, whether a single pin or a cluster.
	 */
	private Marker selectedMarker;

	private static final String BUNDLE_STRING_SEARCH = "SearchText";
	/**
	 * ZTITLE extra of the launching intent, "" when absent; an info-window tap on a marker with
	 * this exact title finishes the activity instead of opening a clip.
	 */
	private String title;

	/**
	 * Maps Google marker ids to pins. Only single-pin markers are entered here, so a miss in this
	 * map marks a cluster marker. It is cleared together with mMap.clear() so it never keeps ids
	 * of removed markers.
	 */
	private HashMap<String, MapPin> pinMarkers = new HashMap<String, MapPin>();
	/**
	 * Filled by the filter loader; both adapters are replaced on every initAdapter call.
	 */
	private ClipCursorAdapter cursoradapter;
	private ClipCursorAdapter cursoradapterFavorite;

	/**
	 * Flipped when each hidePanel animation ends and read to pick the next animation's direction;
	 * isDown2 is only logged.
	 */
	private boolean isDown = false;
	private boolean isDown2 = false;
	private HorizontalListView listViewFooter;
	/**
	 * Whichever of radioRegion or radioCategory currently carries the colorBgApp highlight.
	 */
	private View lastSelected = null;
	/**
	 * Camera target used by setUpMap, the reset button and buttonSwitzerland.
	 */
	private LatLng MAP_CENTER = new LatLng(46.687131, 8.102417);
	/**
	 * -1 means no region filter and themeId -1 no theme filter; both are taken from the row id of
	 * the tapped list item.
	 */
	private long regionId= -1;
	private long themeId = -1;
	/**
	 * Both are rebuilt from the "favorites" preferences by initAdapter: clip ids for the favorites
	 * query, and clip id to region for the adapters.
	 */
	private HashMap<String, String> regionClips;
	private HashSet<String> cleanedFavorites;
	/**
	 * Filter loader, always run under id 0 via restartLoader so that onCreateLoader reads the
	 * current regionId and themeId. With both at -1 none of the branches applies and the clause
	 * stays empty.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderFilterCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d("==> theme id = "+themeId+" region "+regionId);
			// All columns are loaded because onLoadFinished passes the cursor to initMapPins,
			// which reads coordinates, title, route and ZUNIQUEID.
			String[] PROJECTION = ZsvitemDB.getAllColumnNames();

			String selectionClause = "";
			// Each filter is an IN subquery over z_2clips, so with both set a row must be linked
			// to both categories. Example: regionId 5 and themeId 12 keep only clips listed there
			// with z_2categories 5 and with 12. Z_ENT = 3 matches the rows LOADER_ALL_CLIPS loads.
			if ( themeId == -1 && regionId != -1 ) {
				ALog.d("=====> just region");
				selectionClause = "Z_ENT = 3 AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = "+regionId+")";
			}
			else if ( themeId != -1 && regionId != -1 ) {
				ALog.d("=====> region & theme");
				selectionClause = "Z_ENT = 3 AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = "+regionId+") AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = "+themeId+")" ;		
			}
			else if ( themeId != -1 ) {
				ALog.d("=====> just theme");
				selectionClause = "Z_ENT = 3 AND _id IN (SELECT z_3clips FROM z_2clips WHERE z_2categories = "+themeId+")" ;	
			}

			String selectionArgs[] = null;

			// Sorted by ZTITLE for the list adapter; the order does not matter for the map pins.
			CursorLoader cursorLoader =
					new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, 
							PROJECTION, selectionClause, selectionArgs,  "ZTITLE ASC");

			return cursorLoader;
		}


		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			// The adapter takes the cursor even when it is empty, so the list clears while the map
			// keeps its previous pins.
			cursoradapter.swapCursor(c);
			// An empty result shows a dialog, and the map pins are kept. Otherwise the pins are
			// rebuilt and centred.
			if ( c.getCount() == 0 ) { 
				AlertDialog.Builder builder1 = new AlertDialog.Builder(MapActivity.this);
				builder1.setMessage(R.string.clip_empty);
				builder1.setTitle(R.string.clip_empty_title);
				builder1.setCancelable(true);
				builder1.setPositiveButton(R.string.close_bt,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
						);

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
			else {
				ALog.d("total found "+c.getCount()+" for theme "+themeId+" for region "+regionId);
				initMapPins(c);
				refreshSubNodes();
				// Centre is the midpoint of the extents: pins spanning latitudes 46.0 to 47.0 and
				// longitudes 7.0 to 9.0 centre the camera on (46.5, 8.0) at MAP_REGION zoom 9.
				centerAndZoomMap(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), MAP_REGION);
			}
		}


		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			// Drops the adapter's reference so it no longer reads the cursor the loader is giving
			// up.
			cursoradapter.swapCursor(null);
		}

	};
	
	private SimpleCursorAdapter bestsellerAdapter;
	private SimpleCursorAdapter regionAdapter;
	private SimpleCursorAdapter themeAdapter;
	private SimpleCursorAdapter clipsSearchAdapter;

	private static final int LOADER_CLIPS_SEARCH = 4; 
	private boolean isRegionDown = false;
	private boolean isCategoryDown = false;
	private boolean firstTimeMenu = true;
	private HorizontalListView listview;
	/**
	 * Serves the four catalog loaders started in initializeClips; onCreateLoader picks a query by
	 * id, and an id it does not know yields null.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCatalogCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);

			CursorLoader cursorLoader = null;
			String selectionClause = null;
			String[] projection = null;
			String selectionArgs[] = null;

			switch (id) {
			case LOADER_REGION:
				// Regions are selected with a bound "region" argument and sorted by the title
				// column of the app language reported by LocalData.isGerman.
				projection = new String[]{ "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE_DE", "ZTITLE_EN", "ZTYPE" };
				selectionClause = "ZTYPE = ?";
				selectionArgs = new String[] { "region" };

				if (LocalData.isGerman()) {
					cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, "ZTITLE_DE ASC");
				} else {
					cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, "ZTITLE_EN ASC");
				}
				break;
			case LOADER_CATEGORY:
				projection = new String[]{ "_id", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE_DE", "ZTITLE_EN" };

				// Themes use literal values in the clause, so no selection arguments are passed in
				// either language branch.
				selectionClause = "Z_ENT = 2 AND ZTYPE = 'theme'";
				selectionArgs = null;

				if (LocalData.isGerman()) {
					cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, "ZTITLE_DE ASC");
				} else {
					cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, null, "ZTITLE_EN ASC");
				}
				break;

			case LOADER_BESTSELLER:
				// Bestsellers come from CONTENT_URI_RANKED_CLIPS with no selection and no sort
				// order, so rows keep the order that URI returns.
				projection = new String[]{ "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE", "ZDURATION" };
				selectionClause = null;
				selectionArgs = null;
				cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI_RANKED_CLIPS, projection, selectionClause, selectionArgs, null);
				break;


			case LOADER_CLIPS_SEARCH:
				projection = new String[]{ "_id", "Z_ENT", "ZUNIQUEID", "ZIMGCLIPID", "ZTITLE", "ZDURATION" };
				// Matches the text anywhere in ZKEYWORDS or ZTITLE: "lake" becomes "%lake%" for
				// both placeholders. initializeClips starts this loader with null args, giving "%"
				// for both, which matches every non-null value. The LIMIT 25 travels inside the
				// sort-order string.
				selectionClause = "Z_ENT = 3 AND ( ZKEYWORDS LIKE ? OR ZTITLE LIKE ? ) ";

				if (args != null && args.getString(BUNDLE_STRING_SEARCH) != null) {
					selectionArgs = new String[]{ "%" + args.getString(BUNDLE_STRING_SEARCH) + "%", "%" + args.getString(BUNDLE_STRING_SEARCH) + "%" };
				} else {
					selectionArgs = new String[]{ "%", "%" };
				}

				cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, "ZTITLE ASC LIMIT 25");
				break;
			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, final Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			ALog.d(MapActivity.this, "onLoadFinished() count = " + c.getCount());
			// Catalog results are routed to their adapters by loader id; the search and bestseller
			// branches only swap after two network calls return.
			switch (loader.getId()) {
			case LOADER_REGION:
				regionAdapter.swapCursor(c);
				break;
			case LOADER_CATEGORY:
				themeAdapter.swapCursor(c);
				break;
			case LOADER_CLIPS_SEARCH:
				// clipsSearchAdapter may be null, so each swap into it is guarded.
				if ( c.getCount() == 0) {
					if ( clipsSearchAdapter != null ) {
						clipsSearchAdapter.swapCursor(c);
					}
				}
				else {


					// Collects each row's ZUNIQUEID with runs of non-word characters removed:
					// "HD_12-3.a" becomes "HD_123a", since \W keeps letters, digits and
					// underscores.
					ArrayList<String> query = new ArrayList<String>();
					c.moveToPosition(-1);
					while (c.moveToNext()) {
						final String clipId = c.getString(c.getColumnIndex("ZUNIQUEID")).replaceAll("\\W+", "");
						query.add(clipId);
					}
					final ArrayList<String> param = query;

					// signup supplies a fresh session, and getMovieDetails is only called from
					// inside its result, so the details request always carries that session.
					Api.signup(MapActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {
						@Override
						public void onResult(Session session) {
							Api.getMovieDetails(MapActivity.this, session, param, new ApiCallback<JSONObject>() {
								@Override
								public void onResult(JSONObject result) {
									ALog.d("result "+result);
									Map<String, String> regionClips = new HashMap<String, String>();
									Iterator<?> keys = result.keys();
									while (keys.hasNext()) {
										String key = (String) keys.next();
										try {
											// Takes the name of the first entry in each clip's
											// "region" array. A clip whose JSON lacks that shape
											// throws JSONException, which is printed and skipped,
											// so the other clips still map.
											regionClips.put(key, ((JSONObject) result.get(key)).getJSONArray("region").getJSONObject(0).getString("name"));
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
									// If signup or getMovieDetails reports an error, the empty
									// onError handlers leave the adapter on its previous cursor.
									if ( c != null && clipsSearchAdapter != null ) {
										clipsSearchAdapter.swapCursor(c);
									}
								}

								@Override
								public void onError(int status, String message) {

								}
							});
						}

						@Override
						public void onError(int status, String message) {

						}
					});
				}
				break;
			// Same two-call chain as the search branch, but the region names are handed to the
			// adapter before the swap so its rows can show them.
			case LOADER_BESTSELLER:



				ArrayList<String> query = new ArrayList<String>();
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					final String clipId = c.getString(c.getColumnIndex("ZUNIQUEID")).replaceAll("\\W+", "");
					query.add(clipId);
				}
				final ArrayList<String> param = query;

				Api.signup(MapActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {
					@Override
					public void onResult(Session session) {
						Api.getMovieDetails(MapActivity.this, session, param, new ApiCallback<JSONObject>() {
							@Override
							public void onResult(JSONObject result) {
								ALog.d("result "+result);
								Map<String, String> regionClips = new HashMap<String, String>();
								Iterator<?> keys = result.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									try {
										regionClips.put(key, ((JSONObject) result.get(key)).getJSONArray("region").getJSONObject(0).getString("name"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								((ClipCursorAdapter) bestsellerAdapter).regionClips = regionClips;

								bestsellerAdapter.swapCursor(c);
							}

							@Override
							public void onError(int status, String message) {

							}
						});
					}

					@Override
					public void onError(int status, String message) {

					}
				});
				// Logged straight after signup is started, before either reply arrives.
				ALog.d("query " + query);




				break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Each case drops the adapter's reference to the cursor being reset; the two adapters
			// that may be null are guarded.
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			switch (loader.getId()) {
			case LOADER_REGION:
				regionAdapter.swapCursor(null);
				break;
			case LOADER_CATEGORY:
				themeAdapter.swapCursor(null);
				break;
			case LOADER_BESTSELLER:
				if ( bestsellerAdapter != null )
					bestsellerAdapter.swapCursor(null);
				break;
			case LOADER_CLIPS_SEARCH:
				if ( clipsSearchAdapter != null )
					clipsSearchAdapter.swapCursor(null);
				break;
			}
		}
	};

	/**
	 * Serves LOADER_ALL_CLIPS, started in setUpMap and restarted by the reset buttons, and
	 * LOADER_ROUTE_CLIPS, restarted by getInfoContents; any other id yields null.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() id = " + id);

			CursorLoader cursorLoader = null;

			String[] projection;
			String selectionClause;

			if (id == LOADER_ALL_CLIPS) {

				// Z_ENT is bound as the string "3", the same rows the filter loader restricts to.
				projection = ZsvitemDB.getAllColumnNames();    

				selectionClause = "Z_ENT = ?";
				String selectionArgs[] = { "3" };

				cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI, 
						projection, selectionClause, selectionArgs,  null);

				ALog.d("====================== LOADER_ALL_CLIPS ======================");
			} else if (id == LOADER_ROUTE_CLIPS) {
				projection = ZsvitemDB.getAllColumnNames();    

				selectionClause = "ZROUTE = ?";
				// args must be non-null here; only getInfoContents starts this loader, always with
				// a bundle. A bundle without the key gives route 0.
				String selectionArgs[] = { args.getInt(BUNDLE_INT_ROUTE) + "" };

				cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI,
						projection, selectionClause, selectionArgs,  "ZUNIQUEID ASC");
				ALog.d("LOADER_ALL_CLIPS <===");
			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished()  count = " + c.getCount());
			if (loader.getId() == LOADER_ALL_CLIPS) {
				ALog.d("====> all <====");
				
				// Unlike the filter loader, the full reload redraws pins without moving the
				// camera.
				initMapPins(c);
				refreshSubNodes();
			} else if (loader.getId() == LOADER_ROUTE_CLIPS) {
				cursorRouteClipsLoaded(c);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
		}
	};
	
	/**
	 * initLoader reuses loaders that already exist under these ids, so recreating the activity
	 * does not query again.
	 */
	private void initializeClips(){
		getLoaderManager().initLoader(LOADER_REGION, null, loaderCatalogCallBacks);
		getLoaderManager().initLoader(LOADER_CATEGORY, null, loaderCatalogCallBacks);
		getLoaderManager().initLoader(LOADER_BESTSELLER, null, loaderCatalogCallBacks);
		getLoaderManager().initLoader(LOADER_CLIPS_SEARCH, null, loaderCatalogCallBacks);
	}

	/**
	 * Returning false lets the map run its default action for a pin, which opens the info window
	 * built by infoWindowAdapter. Returning true for a cluster suppresses that action: the camera
	 * moves onto the cluster and zooms 2.4 levels in, so zoom 9 goes to 11.4, which takes depth
	 * from 4 to 6 in cameraChangeListener and splits the cluster.
	 */
	private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			MapPin mapPin = pinMarkers.get(marker.getId());
			selectedMarker = marker;
			// marker has info window
			if (mapPin != null) {
				return false;
			} else {
				// marker is cluster
				mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom + 2.4f));
				return true;
			}
		}
	};

	/**
	 * Three outcomes: finish when the marker title equals the launch title; otherwise fetch
	 * details with the stored ShoppingState session, or sign up first when none is stored, and
	 * then start ClipActivity.
	 */
	private GoogleMap.OnInfoWindowClickListener infoWindowListener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			// mapPin is looked up before the branches because both network paths read its region,
			// id and isHD fields.
			final MapPin mapPin = pinMarkers.get(marker.getId());
			if ( title != null && title.equals(marker.getTitle())) {
				finish();
			}
			else if(ShoppingState.session != null){ 
				// mapPin.region holds the clip's ZUNIQUEID, as set in initMapPins.
				Api.getMovieDetails(MapActivity.this, ShoppingState.session, mapPin.region, new ApiCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// The first region's name becomes the "region_name" extra; if the JSON
							// lacks it, the exception is printed and no activity starts.
							final JSONObject region = (JSONObject) result.getJSONArray("region").get(0);
							Intent intent = new Intent ( MapActivity.this, ClipActivity.class );
							intent.putExtra("region_name", region.getString("name"));
							intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, mapPin.id);
							// isHD comes from the ZUNIQUEID prefix test in initMapPins.
							if (mapPin.isHD)
								intent.putExtra("hd", true);
							else
								intent.putExtra("hd", false);

							AlertDialog.Builder builder1 = new AlertDialog.Builder(MapActivity.this);
							builder1.setMessage("is hd "+mapPin.isHD);
							builder1.setTitle(R.string.clip_empty_title);
							builder1.setCancelable(true);
							builder1.setPositiveButton(R.string.close_bt,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}
									);

							AlertDialog alert11 = builder1.create();
							startActivity(intent);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int status, String message) {
					}
				});
			} else {
				Api.signup(MapActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {
					@Override
					public void onResult(Session session) {
						Api.getMovieDetails(MapActivity.this, session, mapPin.region, new ApiCallback<JSONObject>() {
							@Override
							public void onResult(JSONObject result) {
								try {
									final JSONObject region = (JSONObject) result.getJSONArray("region").get(0);
									Intent intent = new Intent ( MapActivity.this, ClipActivity.class );
									intent.putExtra("region_name", region.getString("name"));
									intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, mapPin.id);
									if (mapPin.isHD)
										intent.putExtra("hd", true);
									else
										intent.putExtra("hd", false);
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(int status, String message) {

							}
						});
					}

					@Override
					public void onError(int status, String message) {

					}
				});

			}
		}
	};

	/**
	 * Number of quadtree levels to descend before drawing; -1 until the first camera change, so an
	 * early redraw shows the top-level clusters.
	 */
	private int depth = -1;

	/**
	 * Runs after every camera move, whether the user or this activity caused it.
	 */
	private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			ALog.d(MapActivity.this, "onCameraChange() " + cameraPosition.target.latitude + ", " + cameraPosition.target.longitude + " zoom = " + cameraPosition.zoom);

			// Every camera change, including those made by centerMap and centerAndZoomMap, cancels
			// LocationLogic's outstanding request.
			locationLogic.cancelLocationRequest();

			final VisibleRegion region = mMap.getProjection().getVisibleRegion();
			ALog.d(MapActivity.this, "onCameraChange() region:" + region.farLeft + ", " + region.nearRight);

			// The vintage mark shows up to and including zoom 8 and hides above it: 8.0 shows it
			// and 8.1 hides it.
			if (cameraPosition.zoom > 8f) {
				layoutMapVintageMark.setVisibility(View.GONE);
			} else {
				layoutMapVintageMark.setVisibility(View.VISIBLE);
			}

			// depth is the whole zoom level minus 5: zoom 8.7 gives 3 and zoom 11.4 gives 6.
			// Markers are rebuilt only when that integer changes, so panning and fractional zooms
			// keep the current markers. Zoom below 6 gives depth 0 or less, which draws clusters
			// at the top level.
			int newDepth = ((int) cameraPosition.zoom) - 5;
			if (depth != newDepth) {
				depth = newDepth;
				refreshSubNodes();
			}
		}
	};
	private ViewGroup layoutMapVintageMark;
	private AutoCompleteTextView autoCompletePlace;
	
	/**
	 * Favorites loader under id 1000; it reads cleanedFavorites, so initAdapter must run before
	 * the loader is created or restarted.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacksFavorite = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onCreateLoader() Favorite id = " + id);

			String[] projection = ZsvitemDB.getAllColumnNames();
			// One placeholder per favorite: three ids give "ZUNIQUEID IN (?,?,?)" with the three
			// ids as arguments. Placeholders and arguments come from the same set, so their counts
			// always match.
			StringBuilder selectionClause = new StringBuilder("ZUNIQUEID").append(" IN (");
			boolean first = true;
			for(String f : cleanedFavorites) {
				if(!first){ 
					selectionClause.append(","); 
				} else { 
					first = false; 
				}
				selectionClause.append("?"); 
			}
			selectionClause.append(")");
			String[] selectionArgs = cleanedFavorites.toArray(new String[cleanedFavorites.size()]);
			CursorLoader cursorLoader = new CursorLoader(MapActivity.this, ZsvitemContentProvider.CONTENT_URI,
					projection, selectionClause.toString(), selectionArgs,  "ZUNIQUEID ASC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoadFinished() Favorite id = " + loader.getId());
			ALog.d("Favorite finished count"+c.getColumnCount());

			// Swaps into whichever adapter the field holds now; initAdapter may have replaced it
			// since the loader started.
			cursoradapterFavorite.swapCursor(c);
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderManager.LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
			cursoradapterFavorite.swapCursor(null);
		}
	};
	
	/**
	 * Every callback only logs; panel state is driven by hidePane and expandPane calls elsewhere.
	 */
	private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
			ALog.d("slide offset "+slideOffset);
		}

		@Override
		public void onPanelExpanded(View panel) {
			ALog.d("show");
		}


		@Override
		public void onPanelCollapsed(View panel) {
			ALog.d("collapsed");
		}

		@Override
		public void onPanelAnchored(View panel) {
			ALog.d("Anchored");
		}
	};
	/**
	 * Static, so the last banner reply from checkAds is shared by all instances of this activity.
	 */
	private static JSONObject catalogObject;

	/**
	 * Tab switching swaps the listview between region and theme rows, and the item listener
	 * installed for each tab sets the matching filter id and restarts loader 0. The check at the
	 * end fires the listener once, but onCreate installs its own item listener on listview
	 * afterwards, which stays until the tab changes.
	 */
	private void initCatalogTabs(){

		radioGroupCatalog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ALog.d("status switch cat "+isCategoryDown+" isregion "+isRegionDown);
				if ( checkedId == R.id.radioCatalogRegion  ) {
					if ( lastCheck != -1  && !isCategoryDown) {
					}
					// Region tab: a tapped row sets regionId, shows the row's title on the tab and
					// closes the menu.
					listview.setAdapter(regionAdapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
							ALog.d("id "+mylng);
							regionId = mylng;
							TextView textView = (TextView) myView.findViewById(R.id.title);
							radioRegion.setText(textView.getText());
							isRegionDown = false;
							isCategoryDown = false;
							firstTimeMenu = true;
							hidePanel(1);
							// restartLoader, not initLoader, because initLoader would reuse loader
							// 0 and never read the new regionId.
							getLoaderManager().restartLoader(0, null, loaderFilterCallBacks);
						}
					});
				}
				else {
					// Theme tab: the same steps as the region tab, but for themeId and
					// radioCategory.
					listview.setAdapter(themeAdapter);
					
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
							ALog.d("id "+mylng);
							TextView textView = (TextView) myView.findViewById(R.id.title);
							radioCategory.setText(textView.getText());
							themeId = mylng;
							isRegionDown = false;
							isCategoryDown = false;
							firstTimeMenu = true;
							
							getLoaderManager().restartLoader(0, null, loaderFilterCallBacks);
							hidePanel(1);
						}
					});
				}
				// Recorded after the adapter swap, so lastCheck always names the tab now shown.
				lastCheck = checkedId;
			}

		});
		radioGroupCatalog.requestFocus();
		radioGroupCatalog.check(R.id.radioCatalogRegion);
	}



	/**
	 * Setup order matters: the adapters exist before the loaders that fill them, locationLogic
	 * exists before refreshView may reach setUpMap, and initAdapter runs before the favorites
	 * loader reads cleanedFavorites.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		layout.setShadowDrawable(getResources().getDrawable(
				R.drawable.above_shadow));

		buttonBanner = (ImageButton) findViewById(R.id.img_bg);
		buttonBanner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// One tap delivers a down, maybe moves, and an up; the shop opens once, on the up.
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					layout.hidePane();
					ViewUtils.startShopActivity(MapActivity.this);
				}

				// Returning false leaves the touch unconsumed, so the button still handles it as
				// usual.
				return false;
			}
		});


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// configure the SlidingUpPanelLayout
		layout.setAnchorPoint(0.45f);
		layout.setPanelHeight(0);
		final View dragged = findViewById(R.id.toto);
		layout.setDragView(dragged);
		layout.setPanelSlideListener(panelSlideListener);

		aq = new AQuery(this);
		// Built as a ClipCursorAdapter because onResume and the bestseller loader cast it to that
		// type to set its fields.
		bestsellerAdapter = new ClipCursorAdapter(this);
		regionAdapter = new RegionOrThemeCursorAdapter(this, R.layout.list_item); 
		themeAdapter = new RegionOrThemeCursorAdapter(this, R.layout.list_item);
		listview = (HorizontalListView)findViewById(R.id.listview);


		mapPins = new ArrayList<MapPin>();


		// The hint text is shown only while the search field is empty.
		autoCompletePlace = getHeaderHolder().autoCompleteSearch;
		autoCompletePlace.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s)
			{
				if (s.toString().length() == 0)
					getHeaderHolder().textViewSearchHint.setVisibility(View.VISIBLE);
				else
					getHeaderHolder().textViewSearchHint.setVisibility(View.INVISIBLE);

			}
		});
		// Filtering, and with it a Geocoder lookup, starts only once three characters are typed.
		autoCompletePlace.setThreshold(3);

		autoCompletePlace.setAdapter(new AdapterPlaceInfo());

		autoCompletePlace.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Picking a place clears the field and the keyboard, then jumps to the Address's
				// coordinates and animates the zoom to MAP_REGION.
				autoCompletePlace.setText("");

				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoCompletePlace.getWindowToken(), 0);


				final Address item = (Address) adapterView.getItemAtPosition(position);

				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(item.getLatitude(), item.getLongitude())) );
				mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_REGION));

				
			}
		});
		// Marks that no catalog tab has been checked yet.
		lastCheck = -1;
		layoutMapVintageMark = (ViewGroup) findViewById(R.id.layoutMapVintageMark);

		buttonSwitzerland = (ImageButton) findViewById(R.id.imageButtonMapSwitzerland);
		buttonSwitzerland.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				// Clears both filters and their labels, reloads every clip, and recentres.
				// firstTimeMenu is re-armed only when a menu tab was open.
				radioRegion.setText(getResources().getString(R.string.region));
				radioCategory.setText(getResources().getString(R.string.category));
				regionId=-1;
				themeId=-1;
				if (isRegionDown || isCategoryDown)
					firstTimeMenu = true;
				isRegionDown = false;
				isCategoryDown = false;
				getLoaderManager().restartLoader(LOADER_ALL_CLIPS, null, loaderCallBacks);
				refreshView();
				centerMap(MAP_CENTER);
			}
		});

		buttonUserLocation = (ImageButton) findViewById(R.id.imageButtonMapUserLocation);
		buttonUserLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getMyLocation is null until the my-location layer has a fix; the tap then does
				// nothing.
				Location location = mMap.getMyLocation();
				if (location != null) {
					LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
					CameraPosition.Builder builder = new CameraPosition.Builder();
					builder.zoom(LOCATION_ZOOM);
					builder.target(target);
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
				}
			}
		});

		radioGroupCatalog = (RadioGroup) this.findViewById(R.id.radioGroupCatalog);
		radioGroupCatalog2 = (RadioGroup) this.findViewById(R.id.radioGroupCatalog2);
		radioRegion = (RadioButton) radioGroupCatalog.findViewById(R.id.radioCatalogRegion);
		radioFavorites = (RadioButton) radioGroupCatalog2.findViewById(R.id.radioCatalogRegion2);
		radioFavorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// hidePanel(-1) leaves the panel where it is.
				hidePanel(-1);				
				// initAdapter runs before the restart so the new loader sees the current
				// favorites. It also points the footer at bestsellerAdapter, which is why the
				// footer is set to the favorites adapter afterwards.
				initAdapter();

				getLoaderManager().restartLoader(1000, null, loaderCallBacksFavorite);	
				 listViewFooter.setAdapter(cursoradapterFavorite);
			    
			    // The active footer tab gets colorBgApp and the other gets colorBgButtonSelected.
			    radioFavorites.setBackgroundColor(getResources().getColor(R.color.colorBgApp));
	    		radioBestseller.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));

			}
		});


		radioBestseller = (RadioButton) radioGroupCatalog2.findViewById(R.id.radioCatalogRegion3);
		radioBestseller.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Shows the bestsellers already loaded by LOADER_BESTSELLER; nothing is reloaded.
				listViewFooter.setAdapter(bestsellerAdapter);
				radioBestseller.setBackgroundColor(getResources().getColor(R.color.colorBgApp));
	    		radioFavorites.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));
	    		hidePanel(-1);
	    		
			}
		});
		
		// The footer starts on bestsellers, matching the adapter initAdapter installs.
		radioBestseller.setBackgroundColor(getResources().getColor(R.color.colorBgApp));
		radioFavorites.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));
		
		radioRegion.setBackgroundColor(getResources().getColor(R.color.colorBgApp));
		lastSelected = radioRegion;
		// listener pour le cliques sur on button Region et Categorie
		radioRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isEnabled = false;	

				if (firstTimeMenu){
					firstTimeMenu = false;
					hidePanel(1);		
					isEnabled = true;
					
				}

				if (!isRegionDown) {
					ALog.d("region down "+isRegionDown);
					lastSelected.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));
					isRegionDown = true;
					isCategoryDown = false;
					v.setBackgroundColor(getResources().getColor(R.color.colorBgApp));

					lastSelected = v;
				} else {
					ALog.d("region down "+isRegionDown);
					if (!isEnabled )
						hidePanel(1);
					firstTimeMenu = true;
				}

			}
		});

		// Category starts unhighlighted; region holds colorBgApp from the start.
		radioCategory = (RadioButton) radioGroupCatalog.findViewById(R.id.radioCatalogCategory);
		radioCategory.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));
		radioCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isEnabled = false;
				if (firstTimeMenu){
					firstTimeMenu = false;
					hidePanel(1);
					isEnabled = true;
				}

				if (!isCategoryDown) {
					ALog.d("category down "+isCategoryDown);
					lastSelected.setBackgroundColor(getResources().getColor(R.color.colorBgButtonSelected));
					isRegionDown = false;
					isCategoryDown = true;
					v.setBackgroundColor(getResources().getColor(R.color.colorBgApp));
					lastSelected = v;
				} else {
					ALog.d("category down "+isCategoryDown);

					if (!isEnabled )
						hidePanel(1);
					firstTimeMenu = true;
				}

			}
		});

		initCatalogTabs();

		initializeClips();
		
		checkAds();
		
		// Replaces the listener installed by initCatalogTabs, so until the tab changes a tapped
		// row is always read as a region.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				ALog.d("item int "+myItemInt);
				TextView textView = (TextView) myView.findViewById(R.id.title);
				radioRegion.setText(textView.getText());
				regionId = mylng;
				if (isRegionDown || isCategoryDown)
					firstTimeMenu = true;
				isRegionDown = false;
				isCategoryDown = false;

				getLoaderManager().restartLoader(0, null, loaderFilterCallBacks);
				hidePanel(1);
			}

		});

		// Same reset as buttonSwitzerland, but it also toggles the panel with hidePanel(0) first.
		ImageButton ib = (ImageButton) findViewById(R.id.resetBt);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				radioRegion.setText(getResources().getString(R.string.region));
				radioCategory.setText(getResources().getString(R.string.category));
				hidePanel(0);
				regionId=-1;
				themeId=-1;
				if (isRegionDown || isCategoryDown)
					firstTimeMenu = true;
				isRegionDown = false;
				isCategoryDown = false;

				getLoaderManager().restartLoader(LOADER_ALL_CLIPS, null, loaderCallBacks);
				refreshView();

				centerMap(MAP_CENTER);

			}
		});

		// The region rows are shown first, matching the tab checked in initCatalogTabs.
		listview.setAdapter(regionAdapter);

		// locate user position
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Created before refreshView, which may call setUpMap, so a fix is requested there instead
		// of being skipped by setUpMap's null check.
		locationLogic = new LocationLogic(lm, this);
		refreshView();
		// Must precede initLoader(1000), since the favorites loader's onCreateLoader iterates
		// cleanedFavorites.
		initAdapter();
		getLoaderManager().initLoader(1000, null, loaderCallBacksFavorite);
	}

	@Override
	public void refreshView() {

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			lat = extras.getDouble(AConstants.INTENT_EXTRA_DOUBLE_LAT, -1);
			lng = extras.getDouble(AConstants.INTENT_EXTRA_DOUBLE_LNG, -1);
			title = extras.getString("ZTITLE", "");
			setUpMapIfNeeded();
			isDown = false;
			ALog.d("lat " + lat + "&" + lng);
			// Only a coordinate of exactly 0 skips the delayed centring; the -1 default for a
			// missing extra passes the test.
			if (lat != 0 && lng != 0) {
				Handler handler = new Handler();
				Runnable currentRun = new Runnable() {
					public void run() {
						centerAndZoomMap(new LatLng(lat, lng), MAP_ZOOM_DEFAULT);
						hidePanel(0);
					}
				};
				handler.postDelayed(currentRun, 1000);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ALog.d(this, "onNewIntent()");

		final double lat = intent.getDoubleExtra(AConstants.INTENT_EXTRA_DOUBLE_LAT, 0);
		final double lng = intent.getDoubleExtra(AConstants.INTENT_EXTRA_DOUBLE_LNG, 0);

		setUpMapIfNeeded();

		ALog.d("lat " + lat + "&" + lng);
		if ((lat > 0) && (lng > 0)) {
			Handler handler = new Handler();
			Runnable currentRun = new Runnable() {
				public void run() {
					centerAndZoomMap(new LatLng(lat, lng), MAP_REGION);
				}
			};
			handler.postDelayed(currentRun, 1000);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		
		
		SharedPreferences prefs = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> downloads = prefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());
		
		((ClipCursorAdapter) bestsellerAdapter).downloads = downloads;
		((ClipCursorAdapter) bestsellerAdapter).favorites = favorites;

		
			
	}

	/**
	 * getMap can return null while the map is not ready, in which case setUpMap is skipped and
	 * retried on a later call; once mMap is set, setUpMap never runs again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}

	}

	/**
	 * This is where we can add markers or lines, add listeners or move the camera.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {
		// The blue-dot layer is on, but its built-in button is off; buttonUserLocation moves to
		// the location instead.
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);

		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		// Listeners are attached before the all-clips loader starts, so the first drawn markers
		// already respond to taps.
		mMap.setOnCameraChangeListener(cameraChangeListener);
		mMap.setOnInfoWindowClickListener(infoWindowListener);
		mMap.setInfoWindowAdapter(infoWindowAdapter);
		mMap.setOnMarkerClickListener(markerClickListener);

		centerMap(MAP_CENTER);
		if (locationLogic != null) {
			locationLogic.obtainGoodLocation();
		}
		// Started only here, after mMap exists, because its onLoadFinished draws through
		// refreshSubNodes.
		getLoaderManager().initLoader(LOADER_ALL_CLIPS, null, loaderCallBacks);
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {			
			@Override
			public void onMapClick(LatLng point) {

			}
		});
		Handler handler = new Handler();
		Runnable currentRun = new Runnable() {
			public void run() {
				hidePanel(0);
				
				
			}
		};
		// Toggles the panel with hidePanel(0) 1000 ms after setup.
		handler.postDelayed(currentRun, 1000);
	}


	/**
	 * Slides contentUp between translationY 0 and the negative of its height minus radioRegion's
	 * height, leaving a strip of the tab row's height visible: 400 px and 60 px give -340. Status
	 * 0 and 1 run the same toggle and -1 does nothing. isDown flips only when the 500 ms animation
	 * ends, so a call during an animation picks the same direction again.
	 */
	private void hidePanel(int status){

		if ( status != -1 ) {

			RelativeLayout up = (RelativeLayout)findViewById(R.id.contentUp);


			float toOpenValueUp = ( up.getHeight() - radioRegion.getHeight() ) * -1;
			ALog.d("open ? status "+status+" isDown"+isDown + "isDown2 "+isDown2);
			if ( status == 0 ) { // ouverture tout les panels
				ObjectAnimator oa;
				if ( !isDown ) {
					oa = ObjectAnimator.ofFloat(up, "translationY", 0, toOpenValueUp );
					ALog.d("hide down");
				}
				else {
					oa = ObjectAnimator.ofFloat(up, "translationY", toOpenValueUp, 0 );
					ALog.d("open down");
				}
				oa.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						isDown = !isDown;
					}
					
				});
				oa.setDuration(500);
				oa.start();
			}
			else if ( status == 1 ) { // onglet up
				ObjectAnimator oa;
				if ( !isDown ) {
					oa = ObjectAnimator.ofFloat(up, "translationY", 0, toOpenValueUp );
					ALog.d("hide down");
				}
				else {
					oa = ObjectAnimator.ofFloat(up, "translationY", toOpenValueUp, 0 );
					ALog.d("open down");
				}
				oa.addListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						isDown = !isDown;
					}
					
				});
				oa.setDuration(500);
				oa.start();
			}
		}

	}

	@Override
	public void onGoodLocation(Location location) {
		ALog.d("on good loc");
		centerAndZoomMap(new LatLng(location.getLatitude(), location.getLongitude()), 10f);
	}


	/**
	 * Jumps to the target, then animates the zoom to MAP_ZOOM_DEFAULT 8, which gives depth 3.
	 */
	private void centerMap(LatLng latLng) {
		CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT);

		mMap.moveCamera(center);
		mMap.animateCamera(zoom);
		ALog.d("center ");

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("zoom val "+MAP_ZOOM_DEFAULT);
		builder1.setTitle("zooming value");
		builder1.setCancelable(true);
		builder1.setPositiveButton(R.string.close_bt,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}
				);

		AlertDialog alert11 = builder1.create();
	}

	/**
	 * Like centerMap, but with the zoom given by the caller.
	 */
	private void centerAndZoomMap(LatLng latLng, float zoomValue) {
		CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomValue);

		mMap.moveCamera(center);
		mMap.animateCamera(zoom);
		ALog.d("zooming "+zoomValue);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("zoom val "+zoomValue);
		builder1.setTitle("zooming value");
		builder1.setCancelable(true);
		builder1.setPositiveButton(R.string.close_bt,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}
				);

		AlertDialog alert11 = builder1.create();
	}

	// route
	private Polyline routePolyline;

	/**
	 * Replaces any earlier route polyline with a new one drawn through every clip of the route in
	 * ZUNIQUEID order. The cursor stays the loader's, which closes it.
	 */
	private void cursorRouteClipsLoaded (Cursor c) {
		// Removing the previous line keeps only the route of the last opened pin on the map.
		if (routePolyline != null) {
			routePolyline.remove();
			routePolyline = null;
		}

		final PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(0xFF1653CB);

		final int columnIndexLat = c.getColumnIndex("ZLATITUDE");
		final int columnIndexLng = c.getColumnIndex("ZLONGITUDE");
		c.moveToPosition(-1);
		// Points are joined in cursor order, ZUNIQUEID ascending; a route with one clip gives a
		// one-point line.
		while (c.moveToNext()) {
			double lat = c.getDouble(columnIndexLat);
			double lng = c.getDouble(columnIndexLng);
			polylineOptions.add(new LatLng(lat, lng));
		}
		routePolyline = mMap.addPolyline(polylineOptions);
		routePolyline.setWidth(3f);
		routePolyline.setVisible(true);
	}

	/**
	 * Rebuilds mapPins, the lat/lng extents and the quadtree from the cursor, read from its first
	 * row, so a cursor the loader hands over again is read whole.
	 */
	private LatLngBounds initMapPins(Cursor c) {
		ALog.d(this, "initMapPins()");
		mapPins.clear();

		// Reset before the scan so each pin widens them from scratch.
		minLat = 180;
		maxLat = 0;
		minLng = 180;
		maxLng = 0;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		final int columnIndexId = c.getColumnIndex("_id");
		final int columnIndexLat = c.getColumnIndex("ZLATITUDE");
		final int columnIndexLng = c.getColumnIndex("ZLONGITUDE");
		final int columnIndexTitle = c.getColumnIndex("ZTITLE");
		final int columnIndexRoute = c.getColumnIndex("ZROUTE");
		final int columnIndexImageId = c.getColumnIndex("ZUNIQUEID");

		c.moveToPosition(-1);
		while (c.moveToNext()) {
			MapPin pin = new MapPin();
			pin.id = c.getLong(columnIndexId);
			pin.lat = c.getDouble(columnIndexLat);
			pin.lng = c.getDouble(columnIndexLng);

			pin.title = c.getString(columnIndexTitle);
			pin.route = c.getInt(columnIndexRoute);

			final String imageId = c.getString(columnIndexImageId);
			// The thumbnail URL is AConstants.URL_CLIPS_IMAGE_SMALL with the ZUNIQUEID filled in.
			pin.imageUrl = String.format(AConstants.URL_CLIPS_IMAGE_SMALL, imageId);
			// A case-insensitive "hd" prefix marks an HD clip: "HD_12" and "hd12" give true, "xhd"
			// gives false.
			pin.isHD = imageId.toLowerCase().startsWith("hd");
			if (LocalData.isGerman()) {
				// region holds the ZUNIQUEID in both language branches; the info-window click
				// passes it to getMovieDetails.
				pin.region = imageId;
			} else {
				pin.region = imageId;
			}

			builder.include(new LatLng(pin.lat, pin.lng));
			mapPins.add(pin);
			if (pin.lat < minLat) {
				minLat = pin.lat;
			}
			if (pin.lat > maxLat) {
				maxLat = pin.lat;
			}
			if (pin.lng < minLng) {
				minLng = pin.lng;
			}
			if (pin.lng > maxLng) {
				maxLng = pin.lng;
			}
		}

		// The tree starts one unit below the smallest coordinates and spans the range plus two, in
		// the units of Dimension.toInt, so pins on either edge fall inside it. Pins are inserted
		// with longitude as x and latitude as y.
		Point startCoordinates = new Point(Dimension.toInt(minLng) - 1, Dimension.toInt(minLat) - 1);
		Dimension size = new Dimension(Dimension.toInt(maxLng - minLng) + 2, Dimension.toInt(maxLat - minLat) + 2);

		pqTree = new PointQuadTree<MapPin> (startCoordinates, size, 10, 1);

		for (MapPin mp : mapPins) {
			pqTree.insert(Dimension.toInt(mp.lng), Dimension.toInt(mp.lat), mp);
		}

		// TEST nearest neighbours
		Vector<PointNodeElement<MapPin>> elements = pqTree.getElements(new Point(Dimension.toInt(MAP_CENTER.latitude), Dimension.toInt(MAP_CENTER.longitude)));

		ALog.d(this, "elements.size() = " + elements.size());

		return builder.build();
	}


	/**
	 * Rebuilds the favorite id set, the region map and both ClipCursorAdapters from the
	 * "favorites" preferences, then puts the bestseller adapter in the footer with a click
	 * listener.
	 */
	private void initAdapter(
			) {

		SharedPreferences prefs = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Set<String> downloads = prefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		Set<String> favorites = prefs.getStringSet("favorites", new HashSet<String>());

		cleanedFavorites = new HashSet<String>();
		regionClips = new HashMap<String, String>();
		// Every stored entry must have the form "clip@region": "abc@north" gives clip "abc" and
		// region "north". An entry without "@" has no second part, and reading it throws.
		for(String clipIdRegion: favorites){ 
			String clipname = clipIdRegion.split("@")[0]; 
			String region = clipIdRegion.split("@")[1];
			cleanedFavorites.add(clipname); 
			ALog.d("name "+clipname+" region"+region);
			regionClips.put(clipname, region);
		}

		cursoradapter = null;
		cursoradapter = new ClipCursorAdapter(this);
	    // Both adapters receive the same downloads set and region map.
	    cursoradapter.downloads = downloads;	
		cursoradapter.regionClips = regionClips;
		cursoradapter.isFromFavorite = false;
		
		cursoradapterFavorite = null;
		cursoradapterFavorite = new ClipCursorAdapter(this);
	    cursoradapterFavorite.downloads = downloads;
	    cursoradapterFavorite.regionClips = regionClips;
		cursoradapterFavorite.isFromFavorite = false;

		LinearLayout layoutDown = (LinearLayout)findViewById(R.id.layoutDown);
		
		listViewFooter = (HorizontalListView) layoutDown.findViewById(R.id.listViewFooterList);
		listViewFooter.setAdapter(bestsellerAdapter);
		listViewFooter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewListItemClipHD);
				TextView regionView = (TextView) view.findViewById(R.id.textViewListItemClipRegion);

				ALog.d("region "+regionView.getText());
				final Intent intent = new Intent(MapActivity.this, ClipActivity.class);
				intent.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, id);
				intent.putExtra("region_name", regionView.getText());
				if (imageView.getVisibility() == View.VISIBLE)
					intent.putExtra("hd", true);
				else
					intent.putExtra("hd", false);

				// FLAG_ACTIVITY_CLEAR_TOP reuses a ClipActivity already on the back stack and
				// clears the activities above it, instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MapActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Clears the map and pinMarkers together, then draws from the root's children at the current
	 * depth. mMap.clear also removes the route polyline.
	 */
	private void refreshSubNodes() {
		if (pqTree != null) {
			PointNode<MapPin> rootNode = pqTree.getRootNode();
			ALog.d("showSubNodes() depth = " + depth);

			mMap.clear();

			pinMarkers.clear();

			showSubNodes(rootNode.getSubNodes(), depth);

		}
	}

	/**
	 * Visits the four quadrants in a fixed order and skips any that have no node.
	 */
	private void showSubNodes(Map<AbstractNode.Cell, PointNode<MapPin>> subnodes, int depth) {
		PointNode<MapPin> pointNode;

		pointNode = subnodes.get(AbstractNode.Cell.TOP_LEFT);
		if (pointNode != null) {
			showPointNode(pointNode, depth);
		}
		pointNode = subnodes.get(AbstractNode.Cell.TOP_RIGHT);
		if (pointNode != null) {
			showPointNode(pointNode, depth);
		}
		pointNode = subnodes.get(AbstractNode.Cell.BOTTOM_LEFT);
		if (pointNode != null) {
			showPointNode(pointNode, depth);
		}
		pointNode = subnodes.get(AbstractNode.Cell.BOTTOM_RIGHT);
		if (pointNode != null) {
			showPointNode(pointNode, depth);
		}
	}

	/**
	 * A node that holds pins gets one marker per pin, using the HD or vintage icon, and each
	 * marker is registered in pinMarkers. An empty node is descended while depth is above 0; at
	 * depth 0 an empty node with children becomes one group marker. Example: depth 3 reaches group
	 * markers three levels below the root's children. Group markers stay out of pinMarkers, so
	 * tapping one zooms in.
	 */
	private void showPointNode(PointNode<MapPin> pointNode, int depth) {

		Vector<PointNodeElement<MapPin>> elements = pointNode.getElements();

		if (elements.size() == 0) {
			if (depth > 0) {
				int newDepth = depth - 1;
				showSubNodes(pointNode.getSubNodes(), newDepth);
			} else if (pointNode.getSubNodes().size() > 0) {
				mMap.addMarker(new MarkerOptions().position(pointNode.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tree_group)));
			}
		} else {
			for (int i = 0; i < elements.size(); i++) {
				PointNodeElement<MapPin> nodeElement = elements.get(i);
				MapPin mapPin = nodeElement.getElement();
				Marker marker;
				if (mapPin.isHD)
					marker = mMap.addMarker(new MarkerOptions().position(new LatLng(mapPin.lat, mapPin.lng)).title(mapPin.title).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_hd)));
				else
					marker = mMap.addMarker(new MarkerOptions().position(new LatLng(mapPin.lat, mapPin.lng)).title(mapPin.title).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_vintage)));
				pinMarkers.put(marker.getId(), mapPin);		
			}
		}
	}


	/**
	 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
	 * the inner view. The map draws that view once as a still image, so a thumbnail that arrives
	 * later would never appear. The first call for a marker therefore starts the download, and the
	 * callback calls showInfoWindow again; the second call fills in the bitmap and clears the
	 * pending state.
	 */
	private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		private Bitmap markerBitmap;
		private String markerId;

		private HashMap<String, Bitmap> bitmapHash = new HashMap<String, Bitmap>();

		@Override
		public View getInfoContents(final Marker marker) {
			View view = null;
			final MapPin mapPin = pinMarkers.get(marker.getId());

			if (mapPin != null) {
				ALog.d(this, "getInfoContents()");
				view = LayoutInflater.from(MapActivity.this).inflate(R.layout.map_info_window, null);
				final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMapInfoWindow);
				final TextView textView = (TextView) view.findViewById(R.id.textViewMapInfoWindow);
				textView.setText(mapPin.title);
				
				// for preventing other markers perform image loading
				if (markerId == null) {
					markerId = marker.getId();

					AQuery aq = new AQuery(MapActivity.this);

					// Arguments: URL, memory cache on, file cache on, target width 0 and fallback
					// 0; the callback receives the bitmap in place of AQuery setting it.
					aq.id(imageView).image(mapPin.imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {

						@Override
						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							ALog.d(this, "callback()");

							markerBitmap = bm;
							marker.showInfoWindow();
						}
					});

					final Bundle bundle = new Bundle();
					bundle.putInt(BUNDLE_INT_ROUTE, mapPin.route);
					// The route of the opened pin is loaded on each first pass and drawn by
					// cursorRouteClipsLoaded.
					getLoaderManager().restartLoader(LOADER_ROUTE_CLIPS, bundle, loaderCallBacks);

				} else if (markerId.equals(marker.getId())) {
					imageView.setImageBitmap(markerBitmap);
					
					markerId = null;
					markerBitmap = null;
				}
			} else {
				ALog.d(this, "getInfoContents() mapPin = NULL");
			}

			return view;
		}
	};

	/**
	 * Place suggestions for autoCompletePlace; the row id is simply the position.
	 */
	protected class AdapterPlaceInfo extends BaseAdapter implements Filterable {

		ArrayList<Address> addressList = new ArrayList<Address>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.list_item_search, parent, false);
			final TextView textView = (TextView) convertView.findViewById(R.id.title);

			// Builds HTML with the first address line in bold and the locality on a new line: "A"
			// and "B" give "<b>A</b><br>B".
			String buildTxt = "";
			if (getItem(position).getAddressLine(0) != null) {
				buildTxt = buildTxt + "<b>" + getItem(position).getAddressLine(0);
			}
			if (getItem(position).getLocality() != null) {
				buildTxt = buildTxt + "</b>" + "<br>" + getItem(position).getLocality();
			}

			textView.setText(Html.fromHtml(buildTxt));

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Address getItem(int position) {
			return addressList.get(position);
		}

		public int getCount() {
			return addressList.size();
		}

		public Filter getFilter() {
			Filter filter = new Filter() {

				// The Filter calls performFiltering off the UI thread, so the Geocoder lookup
				// there does not block typing.
				private Geocoder geocoder = new Geocoder(getApplicationContext());

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Built apart from addressList, which the UI thread reads; a failed lookup
						// gives no places.
						ArrayList<Address> places = new ArrayList<Address>();
						try {
							// Asks for at most 10 places, with the typed text followed by " ,
							// Switzerland".
							places = new ArrayList<Address>(geocoder.getFromLocationName(constraint.toString() + " , Switzerland", 10));
						} catch (Exception e) {
						}				

						filterResults.values = places;
						filterResults.count = places.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The places found replace the adapter's list here, on the UI thread, as it is
					// notified.
					if (results != null && results.values != null) {
						addressList = (ArrayList<Address>) results.values;
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					}
					else {
						notifyDataSetInvalidated();
					}
				}};

				return filter;
		}
	}
	/**
	 * Signs up, stores the session in ShoppingState for later info-window taps, then asks for
	 * banner "4". A non-empty "src" is loaded into buttonBanner at width 340, and 2000 ms later
	 * the panel expands to the 0.45 anchor. A signup error shows its message in a toast; a banner
	 * error is ignored.
	 */
	private void checkAds() {
		Api.signup(this, FenvozoApp.instance.getLocalData()
				.getAuthGmailAccount(), new ApiCallback<Session>() {
			public void onResult(Session session) {
				ShoppingState.setSession(session);
				Api.getBanner(MapActivity.this, session, "4",
						new ApiCallback<JSONObject>() {
							public void onResult(JSONObject result) {
								catalogObject = result;
								try {
									if (catalogObject.getString("src").length()>0 ){
										try{
											aq.id(buttonBanner).image(
													catalogObject.getString("src"), false, true,
													340, 0);

											Handler handler = new Handler();
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													DisplayMetrics metrics = new DisplayMetrics();
													getWindowManager()
															.getDefaultDisplay()
															.getMetrics(metrics);

													layout.expandPane(0.45f);



												}
											}, 2000);


										} catch (JSONException e) {
											ALog.d("exception ");
										}

									}
								} catch (JSONException e) {
									ALog.d("exception ");
								}

							}

							@Override
							public void onError(int status, String message) {

							}
						});

			}

			@Override
			public final void onError(int statusCode, String message) {
				Toast toast = Toast.makeText(MapActivity.this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});

	}

}

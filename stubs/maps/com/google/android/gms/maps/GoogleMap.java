// Stand-in for Google Maps' GoogleMap (Google's map renderer is not served here): keeps the camera,
// markers, lines and listeners, draws them and the info window in its view and plays a user's taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	private boolean myLocationEnabled;
	private int nextMarkerId;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private View infoWindow;

	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	/**
	 * The map's view draws the lines and markers over a plain ground; a tap on the map itself closes
	 * the info window and is reported with its LatLng.
	 */
	GoogleMap(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				drawMap(canvas);
				super.dispatchDraw(canvas);
			}
		};
		view.setBackgroundColor(0xFFDDE5CC);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideInfoWindow();
					if (mapClickListener != null)
						mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
				}
				// Every touch is taken and only a lifted finger counts, so drags and pinches
				// neither pan nor zoom, unlike Google Maps.
				return true;
			}
		});
	}

	View getView() {
		return view;
	}

	private void drawMap(Canvas canvas) {
		Projection projection = getProjection();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Polyline polyline : polylines) {
			if (!polyline.isVisible())
				continue;
			paint.setColor(polyline.getColor());
			paint.setStrokeWidth(polyline.getWidth());
			Point last = null;
			for (LatLng point : polyline.getPoints()) {
				Point next = projection.toScreenLocation(point);
				if (last != null)
					canvas.drawLine(last.x, last.y, next.x, next.y, paint);
				last = next;
			}
		}
		for (Marker marker : markers) {
			// A marker without an icon is not drawn here; Google Maps draws its default pin.
			if (marker.getIcon() == null)
				continue;
			Bitmap icon = BitmapFactory.decodeResource(view.getResources(), marker.getIcon().resourceId);
			Point point = projection.toScreenLocation(marker.getPosition());
			canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The camera moves at once, within the real map's zoom range 2 to 21, and the listener hears of it. */
	public void moveCamera(CameraUpdate update) {
		CameraPosition moved = update.apply(camera);
		camera = new CameraPosition(moved.target, Math.max(2f, Math.min(21f, moved.zoom)));
		view.invalidate();
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once, unlike Google Maps, which animates the camera over time.
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, this);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	/** Drops every marker, line and the info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow();
		view.invalidate();
	}

	/** Stand-in only: the markers on the map, for tests and the start launcher. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Stand-in only: the lines on the map. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/**
	 * Stand-in only: plays a user's tap on the marker. Unless the listener takes it, the map does its
	 * default: the camera goes to the marker and its info window shows.
	 */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			marker.showInfoWindow();
		}
	}

	/**
	 * What Marker.showInfoWindow asks: the adapter's window, else its contents, else the title, shown
	 * over the map; a tap on it goes to the OnInfoWindowClickListener.
	 */
	public void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			window = new TextView(view.getContext());
			((TextView) window).setText(marker.getTitle());
		}
		hideInfoWindow();
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		// The window sits at the view's centre, not above its marker as in Google Maps.
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
	}

	/** The device's newest last known location, while the my-location layer is on. */
	public Location getMyLocation() {
		if (!myLocationEnabled)
			return null;
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The stand-in draws one plain ground for every map type. */
	public void setMapType(int type) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}

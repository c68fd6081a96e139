// Stand-in for Google Maps' Marker (the Maps library is not served here): a pin the map holds, with
// its own id, position, title and icon.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final String id;
	private final MarkerOptions options;
	private final GoogleMap map;

	public Marker(String id, MarkerOptions options, GoogleMap map) {
		this.id = id;
		this.options = options;
		this.map = map;
	}

	public String getId() {
		return id;
	}

	/**
	 * Later changes to its options show here, unlike Google's.
	 */
	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	/** Stand-in only: the icon it was added with, for tests. */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	/** Asks the map's InfoWindowAdapter for this marker's window and shows it. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}

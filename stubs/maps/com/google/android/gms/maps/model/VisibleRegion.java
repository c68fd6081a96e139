// Stand-in for Google Maps' VisibleRegion (the Maps library is not served here): the top-left and
// bottom-right corners of what the map view shows.
package com.google.android.gms.maps.model;

/**
 * Only two corners; Google's VisibleRegion also has nearLeft, farRight and latLngBounds.
 */
public final class VisibleRegion {

	public final LatLng farLeft;
	public final LatLng nearRight;

	public VisibleRegion(LatLng farLeft, LatLng nearRight) {
		this.farLeft = farLeft;
		this.nearRight = nearRight;
	}
}

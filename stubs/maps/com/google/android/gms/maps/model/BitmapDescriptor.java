// Stand-in for Google Maps' BitmapDescriptor (the Maps library is not served here): the drawable a
// marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

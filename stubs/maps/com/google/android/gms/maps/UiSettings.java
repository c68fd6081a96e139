// Stand-in for Google Maps' UiSettings (the Maps library is not served here): the stand-in map
// draws none of the map's own buttons, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}

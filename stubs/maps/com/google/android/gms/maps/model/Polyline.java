// Stand-in for Google Maps' Polyline (the Maps library is not served here): a line the map holds
// until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;
	private final List<Polyline> owner;
	private float width = 10f;
	private boolean visible = true;

	/** owner is the map's list of lines, which remove() takes it out of. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		// No redraw follows, so the line stays on screen until the map next draws, unlike
		// Google's.
		owner.remove(this);
	}
}

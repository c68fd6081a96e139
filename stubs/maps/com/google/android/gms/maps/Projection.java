// Stand-in for Google Maps' Projection (the Maps library is not served here): screen points to
// LatLng by the Web Mercator projection of the camera's view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;
	/** Pixels across the whole world at the camera's zoom: 256 dp at zoom 0. */
	private final double worldSize;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.worldSize = 256 * density * Math.pow(2, camera.zoom);
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target) + point.x - width / 2.0;
		double y = worldY(camera.target) + point.y - height / 2.0;
		// Longitude can pass ±180 here when the view spans the antimeridian, since this LatLng
		// never wraps it.
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize)))), x / worldSize * 360 - 180);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location) - worldX(camera.target) + width / 2.0),
				(int) Math.round(worldY(location) - worldY(camera.target) + height / 2.0));
	}

	private double worldX(LatLng location) {
		return (location.longitude + 180) / 360 * worldSize;
	}

	private double worldY(LatLng location) {
		double latRad = Math.toRadians(location.latitude);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + latRad / 2)) / (2 * Math.PI)) * worldSize;
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, height)));
	}
}

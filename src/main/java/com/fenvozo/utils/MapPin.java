/*
 * Mutable holder for one map marker's data, filled and read through public fields.
 */
package com.fenvozo.utils;

public class MapPin {
	public long id;
	public double lat;
	public double lng;
	public String region;
	public String title;
	public String imageUrl;
	public boolean isHD;
	public int route;
	
}

/*
 * Shared constants for the app: the mobile API endpoint, preference keys, intent extra keys, URL
 * templates for clip images and videos, and the name pattern for downloaded files.
 */
package com.fenvozo.utils;

public final class AConstants {
	
	public static final String API_URL = "http://www.videoportal.example/mobile_app.php";
	
	/**
	 * Keys under which app preferences store the first-startup flag and the favorites.
	 */
	public static final String PREF_STARTUP = "firstStartup";
	public static final String PREF_FAVORITES = "favorites";
	
	/**
	 * Each intent extra key names the type of value it carries (long, String, double), so readers
	 * know which getter to call on the Intent.
	 */
	public static String INTENT_EXTRA_LONG_REGION_ID = "com.fenvozo.intent.extra.long.region.id";
	public static String INTENT_EXTRA_STRING_REGION_NAME = "com.fenvozo.intent.extra.string.region.name";
	
	public static String INTENT_EXTRA_LONG_THEME_ID = "com.fenvozo.intent.extra.long.theme.id";
	public static String INTENT_EXTRA_STRING_THEME_NAME = "com.fenvozo.intent.extra.string.theme.name";
	
	public static String INTENT_EXTRA_LONG_CLIP_ID = "com.fenvozo.intent.extra.long.clip.id";
	public static String INTENT_EXTRA_DOUBLE_LAT = "com.fenvozo.intent.extra.double.lat";
	public static String INTENT_EXTRA_DOUBLE_LNG = "com.fenvozo.intent.extra.double.lng";

	/**
	 * Each URL template has one %s slot to be filled with String.format, giving one URL per clip.
	 */
	public static String URL_CLIPS_IMAGE_SMALL = "http://iapp.videoportal.example/app/clips/%s/posterframes/small.jpg";
	public static String URL_CLIPS_IMAGE_LARGE = "http://iapp.videoportal.example/app/clips/%s/posterframes/large.jpg";
	public static String URL_REGION_THEME_IMAGE_SMALL = "http://iapp.videoportal.example/app/clips/%s/posterframes/small.png";
	
	public static String URL_CLIPS_VIDEO_LARGE = "http://iapp.videoportal.example/app/a_clips/%s/video_large.m4v";
	public static String URL_CLIPS_VIDEO_SMALL = "http://iapp.videoportal.example/app/a_clips/%s/video_small.m4v";
	public static String URL_CLIPS_VIDEO_MOBILE = "http://iapp.videoportal.example/app/a_clips/%s/video_mobile.m4v";
	
	/**
	 * File name pattern with one %s slot, filled the same way as the URL templates.
	 */
	public static String DOWNLOAD_FILE_NAME = "VIDEOPORTAL_%s.m4v"; 
	
	public static String DOWNLOADED = "downloaded";
	
	public static final String SUBSCRIPTION_ARTICLE_ID = "bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4";
	
	public static final int PK_CATEGORY = 2;
	public static final int PK_CLIP = 3;
	public static final int PK_RANKED_CLIP = 4;
	
}

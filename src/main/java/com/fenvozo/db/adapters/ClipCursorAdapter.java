/*
 * Binds one zsvitem row into a list_item_clip view: a region label, the title, the formatted
 * duration, a download marker, a thumbnail loaded through AQuery, and an HD badge. The caller
 * controls the region label and the download marker through the public fields region, regionClips
 * and downloads. The favorites are reread from preferences on every bind.
 */
package com.fenvozo.db.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvozo.db.ZsvitemDB;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClipCursorAdapter extends SimpleCursorAdapter {
	public boolean isFromFavorite = false;

	/**
	 * Holds clip titles with non-word characters stripped, not unique ids; when null, the download
	 * marker is hidden on every row.
	 */
	public Set<String> downloads;
	public Set<String> favorites;

	private SharedPreferences prefs;
	/**
	 * this parameter is used to override showing current region. it is only
	 * used if not null
	 */
	public String region = null;
	/**
	 * Maps ZUNIQUEID to a region label and takes precedence over region and the clip name.
	 */
	public Map<String, String> regionClips;

	/**
	 * The adapter watches its cursor, so a cursor that its loader closes before the next one is
	 * swapped in empties the list instead of being bound.
	 */
	public ClipCursorAdapter(Context context) {
		// The empty from and to arrays leave SimpleCursorAdapter nothing to map, so bindView does
		// all the binding; the cursor stays null until one is swapped in.
		super(context, R.layout.list_item_clip, null, new String[] {},
				new int[] {}, FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ALog.d("binded view FAVRORITE");
		// Rereading on every bind picks up favorites changed elsewhere; an empty set is the
		// default when none are stored.
		prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		favorites = prefs.getStringSet("favorites", new HashSet<String>());
		String favUnique = cursor.getString(cursor
				.getColumnIndex(ZsvitemDB.KEY_ZUNIQUEID));

		String clipName = cursor.getString(cursor
				.getColumnIndex(ZsvitemDB.KEY_ZTITLE));
		// Removes each run of non-word characters, so "Berlin - Mitte!" becomes "BerlinMitte";
		// downloads are matched against this form. ZTITLE must be non-null here.
		clipName = clipName.replaceAll("\\W+", "");
		String columns[] = cursor.getColumnNames();
		for (String col : columns) {
			if (col.equals(ZsvitemDB.KEY_ZTITLE_DE)) {
				ALog.d("result :"
						+ cursor.getString(cursor.getColumnIndex(col)));
			}
		}

		TextView textViewRegion = (TextView) view
				.findViewById(R.id.textViewListItemClipRegion);
		// The label is the regionClips entry for this row's ZUNIQUEID, else region, else the
		// stripped clip name.
		if (regionClips != null) {
			textViewRegion.setText(regionClips.get(cursor.getString(cursor
					.getColumnIndex(ZsvitemDB.KEY_ZUNIQUEID))));

		} else {
			if (region != null) {
				textViewRegion.setText(region);
			} else {
				textViewRegion.setText(clipName);

			}
		}

		TextView textView = (TextView) view
				.findViewById(R.id.textViewListItemClipTitle);
		textView.setText(cursor.getString(cursor
				.getColumnIndex(ZsvitemDB.KEY_ZTITLE)));

		TextView textViewDuration = (TextView) view
				.findViewById(R.id.textViewListItemClipDuration);
		// ZDURATION is in seconds.
		int durationInSeconds = cursor.getInt(cursor
				.getColumnIndex(ZsvitemDB.KEY_ZDURATION));
		textViewDuration.setText(ViewUtils
				.formatDuration(durationInSeconds));
		
		ImageView imageDownload = (ImageView) view
				.findViewById(R.id.download);
		// Both branches set visibility because recycled rows keep the state of their previous row.
		if (downloads != null) {
			if (downloads.contains(clipName)) {
				imageDownload.setVisibility(View.VISIBLE);
			} else {
				imageDownload.setVisibility(View.GONE);
			}
			
		} else {
			imageDownload.setVisibility(View.GONE);
		}

		// The key is ZUNIQUEID + "@" + region, so with region null it ends in "@null".
		if (favorites != null
				&& favorites.contains(favUnique + "@" + region)) {
			ALog.d("show star");
		}
		ImageView imageView = (ImageView) view
				.findViewById(R.id.imageViewListItemClip);
		String imageId = cursor.getString(cursor
				.getColumnIndex(ZsvitemDB.KEY_ZUNIQUEID));
		String url = String.format(AConstants.URL_CLIPS_IMAGE_SMALL, imageId);
		AQuery aq = new AQuery(view);
		// Memory cache off, file cache on, downsampled to a width of 300, with the blank
		// placeholder as fallback.
		aq.id(imageView).image(
				url,
				false,
				true,
				300,
				R.drawable.blank_small_320x180);

		ImageView imageViewHD = (ImageView) view
				.findViewById(R.id.imageViewListItemClipHD);
		// A unique id such as "HD_12" or "hd12" shows the HD badge.
		if (imageId.toLowerCase().startsWith("hd")) {
			imageViewHD.setVisibility(View.VISIBLE);
		} else {
			imageViewHD.setVisibility(View.GONE);
		}

		// Resets the backgrounds that recycled views may still carry.
		imageViewHD.setBackgroundColor(Color.TRANSPARENT);
		view.setBackgroundColor(Color.TRANSPARENT);

	}

}

/*
 * Binds a region or theme row into a caller-chosen layout: the title comes from ZTITLE_DE or
 * ZTITLE_EN, depending on the device language, and the thumbnail URL is built from ZIMGCLIPID.
 * Flags are 0, so unlike the clip adapter it registers no content observer.
 */
package com.fenvozo.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvozo.db.LocalData;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;

public class RegionOrThemeCursorAdapter extends SimpleCursorAdapter {

	public RegionOrThemeCursorAdapter(Context context, int layout) {
		super(context, layout, null, new String[] {}, new int[] {}, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
		ALog.d("id " + id);
		TextView textView = (TextView) view.findViewById(R.id.title);
		if (LocalData.isGerman()) {
			textView.setText(cursor.getString(cursor
					.getColumnIndex("ZTITLE_DE")));
		} else {
			textView.setText(cursor.getString(cursor
					.getColumnIndex("ZTITLE_EN")));
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		String imageId = cursor.getString(cursor
				.getColumnIndex("ZIMGCLIPID"));
		String url = String.format(AConstants.URL_REGION_THEME_IMAGE_SMALL,
				imageId);
		ALog.d("region url " + url);
		AQuery aq = new AQuery(view);
		// Memory cache off, file cache on, target width 800.
		aq.id(imageView).image(url, false, true, 800, 0);

	}
}

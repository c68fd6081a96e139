/*
 * Subclass of SlidingUpPanelLayout that adds only a Context constructor and no behaviour of its
 * own.
 */
package com.fenvozo;

import android.content.Context;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class customSlide extends SlidingUpPanelLayout {

	public customSlide(Context context) {
		super(context);
	}
}

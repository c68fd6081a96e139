/*
 * Shows every adapter row at once, laid end to end from the left in content coordinates, and
 * scrolls them by moving its own scroll offset rather than the rows. A data change, from
 * setAdapter or from the adapter's observer, only sets dataChanged and asks for a new layout. The
 * next onMeasure then rebuilds all rows before it measures them. Each touch goes both to the rows
 * and to a gesture detector, which clamps drags to the content and maps a tap, shifted by the
 * scroll offset, to the row under it.
 */
package com.fenvozo.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's rows side by side, scrolls them sideways and reports a tap on a row to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;

	/**
	 * Both callbacks only mark the rows stale and request layout, so several changes in a row cost
	 * one rebuild, done in onMeasure.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private GestureDetector gestureDetector;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes dispatchTouchEvent report the gesture as handled,
				// so the rest of it keeps arriving here.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps scrollX between 0 and content width minus view width. For example, content
				// 900, view 400, scrollX 480 and a drag of 50 give 500. Content narrower than the
				// view pins the offset at 0.
				scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, getContentWidth() - getWidth())), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// rows of the previous data are not picked
				if (dataChanged)
					return false;
				// Rows sit at content positions, so the tap's view x plus the scroll offset is
				// compared with their edges. The child index equals the adapter position because
				// rows are added in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts at the left edge. Calling onChanged directly rebuilds the rows even
		// when the adapter is null, which leaves none.
		scrollTo(0, 0);
		dataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private int getContentWidth() {
		// Rows are laid out edge to edge from 0, so the last row's right edge is the full content
		// width.
		return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
	}

	/**
	 * Rebuilds the rows after the adapter or its data changed, handing the old row at the same
	 * position back to the adapter for reuse.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			dataChanged = false;
			int count = adapter == null ? 0 : adapter.getCount();
			// The old rows are copied out before removeAllViewsInLayout so they can still be
			// offered as convertView.
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < count; i++) {
				// Reuse is offered only when the adapter has a single view type, so a row is not
				// handed back to build a row of another type.
				View convertView = i < old.length && adapter.getViewTypeCount() == 1 ? old[i] : null;
				View child = adapter.getView(i, convertView, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A positive layout width is measured exactly; match or wrap widths, which are
			// negative, are measured unbounded, at the row's own width.
			int width = child.getLayoutParams().width;
			child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Height is the parent's exact height when it fixes one, else the tallest row's; width
		// follows the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * Every touch also goes to the gesture detector, so a drag or tap on a row's own views still
	 * scrolls or picks the row.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}

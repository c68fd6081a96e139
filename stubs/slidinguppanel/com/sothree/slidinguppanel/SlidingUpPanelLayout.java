// Stand-in for the sliding-up panel library's SlidingUpPanelLayout, whose version with
// setShadowDrawable and expandPane(float) is not served: the first child fills the layout, the
// second is the panel sliding up over it from the bottom edge, as tall as its layout_height asks.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	/**
	 * Where the panel's top edge is, as a share of the sliding range from the top: 0 is fully
	 * expanded with the panel's bottom on the layout's bottom, 1 collapsed down to panelHeight.
	 */
	private float slideOffset = 1f;
	private float anchorPoint;
	private int panelHeight;
	private Drawable shadowDrawable;
	private PanelSlideListener panelSlideListener;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	private View getPanel() {
		return getChildAt(1);
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	public void setAnchorPoint(float anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	/** The height the panel still shows when collapsed. */
	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	/** Dragging the given view moves the panel's top edge with the finger. */
	public void setDragView(View dragView) {
		// Only finger moves are followed here, with no fling or settling to a rest state after
		// release, which the library's drag handling provides.
		dragView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int[] location = new int[2];
					getLocationOnScreen(location);
					float expandedTop = location[1] + getHeight() - getPanel().getMeasuredHeight();
					slideTo(Math.max(0f, Math.min(1f, (event.getRawY() - expandedTop) / getSlideRange())));
				}
				return true;
			}
		});
	}

	/** Shows the panel and slides its top edge to that share of the range, 0 expanding it fully. */
	public boolean expandPane(float slideOffset) {
		getPanel().setVisibility(View.VISIBLE);
		// The panel jumps there at once, where the library animates the slide, and this always
		// returns true.
		slideTo(slideOffset);
		return true;
	}

	public void hidePane() {
		getPanel().setVisibility(View.GONE);
		slideTo(1f);
	}

	public boolean isPaneVisible() {
		return getPanel().getVisibility() == View.VISIBLE;
	}

	public float getSlideOffset() {
		return slideOffset;
	}

	private int getSlideRange() {
		return Math.max(1, getPanel().getMeasuredHeight() - panelHeight);
	}

	private void slideTo(float offset) {
		slideOffset = offset;
		requestLayout();
		invalidate();
		if (panelSlideListener == null)
			return;
		panelSlideListener.onPanelSlide(getPanel(), offset);
		if (offset == 0f)
			panelSlideListener.onPanelExpanded(getPanel());
		else if (offset == 1f)
			panelSlideListener.onPanelCollapsed(getPanel());
		else if (offset == anchorPoint)
			panelSlideListener.onPanelAnchored(getPanel());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// by its layout_height: wrap_content as tall as its content, match_parent the layout's height
		getPanel().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, getPanel().getLayoutParams().height));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		getChildAt(0).layout(0, 0, width, height);
		int panel = getPanel().getMeasuredHeight();
		int top = height - panel + (int) (slideOffset * getSlideRange());
		getPanel().layout(0, top, width, top + panel);
	}

	/** The shadow lies just above the panel's top edge. */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		View panel = getPanel();
		if (shadowDrawable != null && panel != null && panel.getVisibility() == View.VISIBLE) {
			shadowDrawable.setBounds(0, panel.getTop() - shadowDrawable.getIntrinsicHeight(), getWidth(), panel.getTop());
			shadowDrawable.draw(canvas);
		}
	}
}

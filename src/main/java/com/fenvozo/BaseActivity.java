/*
 * Base for the app's screens: wraps each subclass layout in a shared frame with a header that
 * switches between a title and a search field, and a row of footer tabs. setContentView builds the
 * header holder and wires the tabs, so getHeaderHolder, setSearchMode and the footer methods need
 * it to have run first. Search mode is entered from the header search button and left through the
 * remove button or the back key. Every toggle calls the subclass's refreshView. A footer tap
 * launches the tapped screen unless that tab is already checked.
 */
package com.fenvozo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ShopActivity;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Groups the header views; it is built only by initHeaderHolder, and subclasses reach it
	 * through getHeaderHolder.
	 */
	static protected class HeaderHolder {
		public ImageButton buttonSearchShow;

		public TextView textViewTitle;
		AutoCompleteTextView autoCompleteSearch;
		TextView textViewSearchHint;
		ImageButton buttonSearchHide;
		ViewGroup layout;
		ViewGroup layoutTitle;
		ViewGroup layoutSearch;

		private HeaderHolder() {
		}

		/**
		 * Exactly one of the title bar and the search bar is visible at a time.
		 */
		protected void refreshView(boolean isSearchMode) {
			if (isSearchMode) {
				layoutTitle.setVisibility(View.GONE);
				layoutSearch.setVisibility(View.VISIBLE);

			} else {
				layoutTitle.setVisibility(View.VISIBLE);
				layoutSearch.setVisibility(View.GONE);
			}
		}
	}

	private HeaderHolder headerHolder;

	private boolean searchMode;

	private ViewGroup layoutFooter;
	private CheckedTextView checkedMap;
	private CheckedTextView checkedShop;
	private CheckedTextView checkedAccount;

	/**
	 * The checked tab marks the current screen, so tapping it does nothing; the catalog and
	 * favorites tabs are never checked, so they always launch.
	 */
	private View.OnClickListener footerTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CheckedTextView tab = (CheckedTextView) view;
			// Switch to the screen of the tapped tab
			if (!tab.isChecked()) {
				switch (tab.getId()) {

					case R.id.checkedFooterMap:
						ViewUtils.startMapActivity(BaseActivity.this);
						break;
					case R.id.checkedFooterCatalog:
						ViewUtils.startCatalogActivity(BaseActivity.this);
						break;
					case R.id.checkedFooterFavorites:
						ViewUtils.startFavoritesActivity(BaseActivity.this);
						break;
					case R.id.checkedFooterDvd:
						ViewUtils.startShopActivity(BaseActivity.this);
						break;
					case R.id.checkedFooterAccount:
						ViewUtils.startAccountActivity(BaseActivity.this);
						break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ALog.v(this, "onCreate()");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ALog.v(this, "onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.v(this, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ALog.v(this, "onPause()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ALog.v(this, "onDestroy()");
	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode and only closes the screen when search is already off.
		if (searchMode) {
			setSearchMode(false);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void setContentView(int layoutId) {
		// The subclass layout is inflated into the base layout's frame, and the frame is emptied
		// first, so a second call replaces the content and also resets search mode through
		// initHeaderHolder.
		super.setContentView(R.layout.activity_base);

		FrameLayout contentFrame = (FrameLayout) findViewById(R.id.layoutBaseFrame);
		contentFrame.removeAllViews();
		LayoutInflater.from(this).inflate(layoutId, contentFrame);

		initHeaderHolder();
		initFooterTabs();
	}

	public boolean isSearchMode() {
		return searchMode;
	}

	public void setSearchMode(boolean isSearchMode) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchMode = isSearchMode;
		// Leaving search clears the query, drops focus and hides the keyboard; entering focuses
		// the field and shows it.
		if (!searchMode) {
			headerHolder.autoCompleteSearch.setText("");
			headerHolder.autoCompleteSearch.clearFocus();
			imm.hideSoftInputFromWindow(headerHolder.autoCompleteSearch.getWindowToken(), 0);
		} else {
			headerHolder.autoCompleteSearch.requestFocus();
			imm.showSoftInput(headerHolder.autoCompleteSearch, 0);
		}
		headerHolder.refreshView(searchMode);
		// Runs on every call, even when the mode does not change.
		refreshView();
	}

	private void initHeaderHolder() {

		// A freshly built header always starts in title mode.
		searchMode = false;

		headerHolder = new HeaderHolder();
		headerHolder.layout = (ViewGroup) findViewById(R.id.layoutBaseHeader);
		headerHolder.layoutTitle = (ViewGroup) findViewById(R.id.layoutBaseHeaderTitle);
		headerHolder.textViewTitle = (TextView) findViewById(R.id.textViewBaseHeaderTitle);
		headerHolder.buttonSearchShow = (ImageButton) findViewById(R.id.imageButtonBaseHeaderSearch);

		headerHolder.buttonSearchShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setSearchMode(true);
			}
		});

		headerHolder.layoutSearch = (ViewGroup) findViewById(R.id.layoutBaseHeaderSearch);
		headerHolder.autoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteBaseHeaderSearch);

		headerHolder.textViewSearchHint = (TextView) findViewById(R.id.textViewBaseHeaderSearchHint);
		headerHolder.buttonSearchHide = (ImageButton) findViewById(R.id.imageButtonBaseHeaderSearchRemove);
		headerHolder.buttonSearchHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSearchMode(false);
			}
		});

		headerHolder.layout.setVisibility(View.VISIBLE);

		headerHolder.refreshView(searchMode);

	}

	/**
	 * Subclasses reload their content here, after search toggles and wherever they call it
	 * themselves.
	 */
	public abstract void refreshView();

	protected HeaderHolder getHeaderHolder() {
		return headerHolder;
	}

	/**
	 * layoutFooter is set in initFooterTabs, so calling this before setContentView throws
	 * NullPointerException.
	 */
	protected void hideFooterTabs() {
		layoutFooter.setVisibility(View.GONE);
	}

	protected void showFooterTabs() {
		layoutFooter.setVisibility(View.VISIBLE);
	}

	private void initFooterTabs() {
		layoutFooter = (ViewGroup) findViewById(R.id.layoutBaseFooter);
		checkedMap = (CheckedTextView) findViewById(R.id.checkedFooterMap);
		checkedAccount = (CheckedTextView) findViewById(R.id.checkedFooterAccount);
		checkedShop = (CheckedTextView) findViewById(R.id.checkedFooterDvd);

		// All tabs are reset before the current screen's tab is marked.
		checkedMap.setChecked(false);
		checkedAccount.setChecked(false);
		checkedShop.setChecked(false);

		checkedMap.setOnClickListener(footerTabListener);
		checkedAccount.setOnClickListener(footerTabListener);
		checkedShop.setOnClickListener(footerTabListener);
		findViewById(R.id.checkedFooterCatalog).setOnClickListener(footerTabListener);
		findViewById(R.id.checkedFooterFavorites).setOnClickListener(footerTabListener);

		// The first matching screen type is checked; other screens leave all three tabs unchecked.
		if (this instanceof MapActivity) {
			checkedMap.setChecked(true);
		} else if (this instanceof AccountActivity) {
			checkedAccount.setChecked(true);
		} else if (this instanceof ShopActivity) {
			checkedShop.setChecked(true);
		}
	}

}

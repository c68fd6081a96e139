/*
 * Main shop screen, with a list of categories and a swipeable pager of article images. Once a
 * session exists, onNewSession fetches the shop list and splits it: articles of category id -1
 * feed the pager, every category except "ABO" feeds the list, and one fixed article id is left out
 * of both. Tapping a category or an image opens ShopCategoryActivity or ArticleDetailActivity.
 * When the screen is really finished, it clears the cart both locally and on the server.
 */
package com.fenvozo.ui.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.model.Article;
import com.fenvozo.model.Category;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopActivity extends BaseShopActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private static final String KEY_ARTICLE = "article";
	private ListView listView;
	private ViewPager viewPager;
	private View caretLeft;
	private View caretRight;
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change only recreates the screen; the cart stays.
		if (isChangingConfigurations())
			return;
		ALog.d("clear cart");
		ShoppingState.cart = null;
		Api.clearCart(this, ShoppingState.session, new ApiCallback<JSONObject>() {

			public void onResult(JSONObject result) {
			}

			public void onError(int code, String description) {
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is set, so it comes ahead of super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_shop);
		listView = (ListView)findViewById(R.id.categories_list);
		listView.setOnItemClickListener(this);
		caretLeft = findViewById(R.id.caret_left);
		caretRight = findViewById(R.id.caret_right);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(this);
		// Without a session nothing loads here; the list and pager stay empty until onNewSession
		// is called.
		if(ShoppingState.session != null) {
			onNewSession();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onClickLeft(View view) {
		// ViewPager clamps the index, so pressing left on the first page or right on the last one
		// stays where it is.
		viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onClickRight(View view) {
		viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		caretLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		// With 3 pages, position 2 gives 3 - 1 <= 2, so the right caret hides; with no pages, both
		// carets hide at position 0.
		caretRight.setVisibility((viewPager.getAdapter().getCount() - 1 <= position) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	/**
	 * Static and public with a default constructor, so the framework can recreate it; the article
	 * comes back from its arguments each time.
	 */
	public static class ArticleImageFragment extends Fragment implements View.OnClickListener {
		private Article article;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_shop_highlight, container, false);
			article = (Article) getArguments().getSerializable(KEY_ARTICLE);
			ImageView imageView = (ImageView) view.findViewById(R.id.article_image);
			imageView.setOnClickListener(this);
			AQuery aq = new AQuery(getActivity());
			aq.id(imageView).image(article.image_url);
			return view;
		}

		public void onClick(View view) {
			startActivity(ArticleDetailActivity.createIntent(getActivity(), article));
		}
	}

	private class ShopPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Article> articles;

		private ShopPagerAdapter(FragmentManager fm, List<Article> articles) {
			super(fm);
			this.articles = articles;
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new ArticleImageFragment();
			Bundle args = new Bundle();
			args.putSerializable(KEY_ARTICLE, articles.get(i));
			fragment.setArguments(args);
			return fragment;
		}
	}

	public void onItemClick(AdapterView<?> list, View view, int i, long l) {
		Category category = (Category) list.getItemAtPosition(i);
		startActivity(ShopCategoryActivity.createIntent(this, category));
	}
	
	@Override
	protected void onNewSession() {
		Api.shopList(this, ShoppingState.session, new ApiCallbackWithErrorHandling<Category[]>() {
			public void onResult(Category[] result) {
				ArrayList<Category> categories = new ArrayList<Category>();
				List<Article> articles = new ArrayList<Article>();
				// Each category is copied into a new Category holding a filtered article list, so
				// the server result is not modified.
				for (Category cat : result) {
					Category newCat = new Category();
					List<Article> articlesCat = new ArrayList<Article>();
					for(Article arti : cat.articles){
						// Articles of category id -1 go to the pager and also stay in their own
						// category list, unless they have the excluded id.
						if(cat.article_category_id == -1){
							if(!arti.id.equals("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4")){
								articles.add(arti);
							}
						}
						if(!arti.id.equals("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4")){
							articlesCat.add(arti);
						}
					}
					newCat.article_category =  cat.article_category;
					newCat.article_category_id =  cat.article_category_id;
					newCat.articles = articlesCat;
					// The "ABO" category is dropped only from the list; any of its articles with
					// category id -1 still reach the pager.
					if(!newCat.article_category.equals("ABO")){
						categories.add(newCat);
					}
					ALog.d("hidden "+newCat.shop_list_hidden);
				}
				viewPager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager(), articles));
				// setAdapter does not fire onPageSelected, so the caret visibility is set by hand
				// for the first page.
				onPageSelected(0);
				listView.setAdapter(new CategoryAdapter(ShopActivity.this, categories));
			}
		});
	}
	
}

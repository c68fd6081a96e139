/*
 * Lists the articles of one Category passed in through the intent, and opens the article detail
 * screen on tap. The category is read from the intent extras under KEY_CATEGORY, which
 * createIntent fills.
 */
package com.fenvozo.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvozo.model.Article;
import com.fenvozo.model.Category;
import com.fenvozo.tablet.R;

public class ShopCategoryActivity extends BaseShopActivity implements AdapterView.OnItemClickListener {
	private static final String KEY_CATEGORY = "category";
	private Category category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_category);
		// Reads only the intent extras, so createIntent (or an equal extra) is required, or
		// getExtras() is null.
		category = (Category) getIntent().getExtras().getSerializable(KEY_CATEGORY);
		ListView articles = (ListView) findViewById(R.id.articles_list);
		articles.setAdapter(new ArticlesAdapter(this, category.articles));
		articles.setOnItemClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that is used for the intent extra.
		outState.putSerializable(KEY_CATEGORY, category);
	}

	public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
		Article article = (Article) listView.getItemAtPosition(i);
		startActivity(ArticleDetailActivity.createIntent(this, article));
	}

	public static Intent createIntent(Activity activity, Category category) {
		Intent intent = new Intent(activity, ShopCategoryActivity.class);
		intent.putExtra(KEY_CATEGORY, category);
		return intent;
	}
}

/*
 * Supplies read-only cart rows to a list view, each showing an article title and a formatted
 * count-and-price line. Rows are inflated once and then recycled, with a ViewHolder stored in the
 * view tag so that later binds skip the findViewById lookups.
 */
package com.fenvozo.ui.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.model.Cart;
import com.fenvozo.model.CartArticle;
import com.fenvozo.tablet.R;

import java.util.List;

class BillCartContentsAdapter extends BaseAdapter {
  private BaseShopActivity activity;
  private List<CartArticle> articles;
  private LayoutInflater inflater;
  private BaseShopActivity.ApiCallbackWithErrorHandling<Cart> cartRefreshCallback;

  public BillCartContentsAdapter(BaseShopActivity activity,
      List<CartArticle> articles, BaseShopActivity.ApiCallbackWithErrorHandling<Cart> cartRefreshCallback) {
    this.activity = activity;
    this.articles = articles;
    this.cartRefreshCallback = cartRefreshCallback;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return articles.size();
  }

  @Override
  public CartArticle getItem(int position) {
    return articles.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Position doubles as the id, so ids are not stable when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A null convertView means no recycled row is available; otherwise its tag already holds the
    // holder created here.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.tem_checkout_article_cart, parent, false);
      holder = new ViewHolder();

      holder.name = (TextView) convertView.findViewById(R.id.article_title);
      holder.price = (TextView) convertView.findViewById(R.id.article_price);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final CartArticle article = getItem(position);
    holder.name.setText(article.title);
    // The colour is set on every bind, so recycled rows always show black price text.
    holder.price.setTextColor(Color.BLACK);
    // The string resource receives the count first and then the price.
    holder.price.setText(activity.getResources().getString(R.string.article_price,article.count, article.price));

    return convertView;
  }

  private static class ViewHolder {
    public TextView name;
    public TextView price;
  }
}

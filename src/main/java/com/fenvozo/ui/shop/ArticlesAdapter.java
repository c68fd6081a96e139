/*
 * Binds each Article of the given list to an item_article row showing its title, price and image.
 * Positions index the list directly and also serve as item ids, so an id only holds while the list
 * keeps its order.
 */
package com.fenvozo.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvozo.model.Article;
import com.fenvozo.tablet.R;

import java.util.List;

/**
 * The articles of one category with image, title and price; the item is the Article itself.
 */
class ArticlesAdapter extends BaseAdapter {
  private Activity activity;
  private List<Article> articles;
  private LayoutInflater inflater;

  public ArticlesAdapter(Activity activity, List<Article> articles) {
    this.activity = activity;
    this.articles = articles;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return articles.size();
  }

  @Override
  public Article getItem(int position) {
    return articles.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A new row is inflated and its three views looked up once, then kept in a ViewHolder on the
    // row's tag. A reused row reads them back from the tag instead of searching again.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_article, parent, false);
      holder = new ViewHolder();
      holder.title = (TextView) convertView.findViewById(R.id.article_title);
      holder.price = (TextView) convertView.findViewById(R.id.article_price);
      holder.image = (ImageView) convertView.findViewById(R.id.article_image);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Article article = getItem(position);
    holder.title.setText(article.title);
    // The price follows a fixed CHF prefix, with no formatting of its own.
    holder.price.setText("CHF " + article.price);
    // AQuery loads image_url into this row's image view; each bind creates a new AQuery on the
    // activity.
    new AQuery(activity).id(holder.image).image(article.image_url);
    return convertView;
  }

  private static class ViewHolder {
    public TextView title;
    public TextView price;
    public ImageView image;
  }
}

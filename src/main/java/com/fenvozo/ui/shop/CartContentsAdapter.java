/*
 * Supplies editable cart rows to the cart list, each showing title, count and price, with a remove
 * button. Pressing remove asks the server to drop that article, then reloads the cart and hands it
 * to the callback given at construction. In CartActivity that callback stores the cart and
 * rebuilds the screen. Without a callback the button is hidden, giving a read-only list.
 */
package com.fenvozo.ui.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvozo.api.Api;
import com.fenvozo.model.Cart;
import com.fenvozo.model.CartArticle;
import com.fenvozo.tablet.R;

import java.util.List;

class CartContentsAdapter extends BaseAdapter {
  private BaseShopActivity activity;
  private List<CartArticle> articles;
  private LayoutInflater inflater;
  private BaseShopActivity.ApiCallbackWithErrorHandling<Cart> cartRefreshCallback;

  public CartContentsAdapter(BaseShopActivity activity, List<CartArticle> articles, BaseShopActivity.ApiCallbackWithErrorHandling<Cart> cartRefreshCallback) {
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
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      // Rows are recycled through the ViewHolder stored in the tag, which saves lookups on later
      // binds.
      convertView = inflater.inflate(R.layout.item_checkout_article, parent, false);
      holder = new ViewHolder();

      holder.name = (TextView) convertView.findViewById(R.id.article_title);
      holder.price = (TextView) convertView.findViewById(R.id.article_price);
      holder.remove = (ImageButton) convertView.findViewById(R.id.article_remove);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final CartArticle article = getItem(position);
    holder.name.setText(article.title);
    holder.price.setText(activity.getResources().getString(R.string.article_price,article.count, article.price));
    // The callback is fixed for the adapter's life, so every row either hides the button or wires
    // it, and recycled rows never mix the two states.
    if (cartRefreshCallback == null) {
      holder.remove.setVisibility(View.GONE);
    } else {
      // A new listener is set on each bind, so a recycled row removes the article it currently
      // shows, not the one it showed before.
      holder.remove.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // activity.new is needed because the error-handling callback is an inner class of the
          // activity. An invalid-session error renews the session instead of reloading the cart.
          Api.removeFromCart(activity, ShoppingState.session, article, activity.new ApiCallbackWithErrorHandling<Void>() {
            @Override
            public void onResult(Void result) {
              Api.showCart(activity, ShoppingState.session, cartRefreshCallback);
            }
          });
        }
      });
    }

    return convertView;
  }

  private static class ViewHolder {
    public TextView name;
    public TextView price;
    public ImageButton remove;
  }
}

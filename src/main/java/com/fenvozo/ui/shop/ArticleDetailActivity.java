/*
 * Shows one article and lets the user buy it. onCreate reads the serialized article and an
 * optional forAbo flag from the launching intent and fills the views. onPurchaseClick adds the
 * article to the server cart. refreshCart then reloads the cart into ShoppingState and closes this
 * screen, opening checkout when forAbo is set and the cart otherwise. Both server calls use the
 * base class error callback, so a failure shows a toast or renews the session instead of
 * continuing.
 */
package com.fenvozo.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvozo.api.Api;
import com.fenvozo.model.Article;
import com.fenvozo.model.Cart;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.ALog;

public class ArticleDetailActivity extends BaseShopActivity {

  private boolean isForAbo;
  private static final String KEY_ARTICLE = "article";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_shop_article_detail);

    // Expects extras containing the article, as built by createIntent. forAbo stays false when
    // absent, and createIntent never sets it.
    Bundle extras = getIntent().getExtras();
    article = (Article) extras.getSerializable(KEY_ARTICLE);
    if(extras.containsKey("forAbo")){
      isForAbo = extras.getBoolean("forAbo");
    }

    ImageView image = (ImageView) findViewById(R.id.article_image);
    TextView title = (TextView) findViewById(R.id.article_title);
    TextView abstract_ = (TextView) findViewById(R.id.article_abstract);
    TextView price = (TextView) findViewById(R.id.article_price);
    TextView description = (TextView) findViewById(R.id.article_description);

    title.setText(article.title);
    abstract_.setText(article.abstract_);
    price.setText("CHF " + article.price);
    description.setText(article.description);
    new AQuery(this).id(image).image(article.image_url);
  }

  /**
   * Set once in onCreate and reused by the purchase request.
   */
  private Article article;

  public void onPurchaseClick(View v) {
    Api.addToCart(this, ShoppingState.session,article, new BaseShopActivity.ApiCallbackWithErrorHandling<Void>() {
      @Override
      public void onResult(Void result) {
        refreshCart();
      }
    });
  }

  private void refreshCart() {
    Api.showCart(this, ShoppingState.session, new BaseShopActivity.ApiCallbackWithErrorHandling<Cart>() {
      @Override
      public void onResult(Cart result) {
        ShoppingState.cart = result;
        // finish runs before startActivity, so going back from the next screen skips this article
        // page.
        finish();
        if(isForAbo){
          ALog.d("calling for abo");
          Intent checkoutActivity = new Intent(ArticleDetailActivity.this, CheckoutActivity.class);
          checkoutActivity.putExtra("showSuccess",false);
          checkoutActivity.putExtra("forAbo",true);
          startActivity(checkoutActivity);
        } else {
          Intent cartActivity = new Intent(ArticleDetailActivity.this, CartActivity.class);
          startActivity(cartActivity);
        }
      }
    });
  }

  public static Intent createIntent(Activity activity, Article article) {
    Intent intent = new Intent(activity, ArticleDetailActivity.class);
    intent.putExtra(KEY_ARTICLE, article);
    return intent;
  }
}

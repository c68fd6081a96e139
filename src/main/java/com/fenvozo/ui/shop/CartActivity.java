/*
 * Cart screen: lists the articles in ShoppingState.cart under a header with the article count,
 * shows the total, and enables checkout only for a non-empty cart. Removing a row triggers a cart
 * reload whose callback stores the new cart and calls initViews again, which rebuilds the adapter.
 * Checkout passes the cart and the forAbo flag on to CheckoutActivity.
 */
package com.fenvozo.ui.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.model.Cart;
import com.fenvozo.tablet.R;

public class CartActivity extends BaseShopActivity {

	protected ListView articles;
	protected TextView count;
	protected TextView total;
	protected TextView shopTxt;
	protected Button nextStep;
	private boolean isForAbo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_cart);
		
		// This is the same view the base banner updates, so both show the article count.
		shopTxt = (TextView)findViewById(R.id.basket_article_count);

		nextStep = (Button) findViewById(R.id.button_confirm);

		total = (TextView) findViewById(R.id.articles_total);
		articles = (ListView) findViewById(R.id.articles_list);

		View header = LayoutInflater.from(this).inflate(
				R.layout.item_checkout_article_header, null);
		
		count = (TextView) header.findViewById(R.id.article_count);
		// The header is added before any adapter is set, which older ListView versions require.
		articles.addHeaderView(header);

		isForAbo = getIntent().getBooleanExtra("forAbo", false);
		
		initViews();
	}

	protected void refreshBt() {
		
	}
	
	/**
	 * Needs ShoppingState.cart to be loaded. A new adapter is created on each call, so the list
	 * shows the cart just stored.
	 */
	protected void initViews() {
		shopTxt.setText(String.valueOf(ShoppingState.getArticleCount()));		
		count.setText(getResources().getString(R.string.article_count,
				ShoppingState.getArticleCount()));
		
		if (ShoppingState.getArticleCount()==0) {
			nextStep.setEnabled(false);
			
		}else {
			nextStep.setEnabled(true);
		}
		total.setText(getResources().getString(R.string.total_price,
				ShoppingState.cart.total_price));
		articles.setAdapter(new CartContentsAdapter(this,
				ShoppingState.cart.articles,
				new BaseShopActivity.ApiCallbackWithErrorHandling<Cart>() {
					@Override
					public void onResult(Cart cart) {
						ShoppingState.cart = cart;
						initViews();
					}
				}));

	}
	
	public void onInfoClick(final View v) {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
        infoDialog.setTitle("Shipping info");
        infoDialog.setMessage(R.string.info_shipping);
        infoDialog.show();
	}
	public void onContinueClick(final View v) {
		
		// Closing returns to the previous screen in the back stack.
		finish();
	}
	public void onCheckoutClick(View v) {
		final Intent checkoutActivity = new Intent(this, CheckoutActivity.class);

		 checkoutActivity.putExtra("cart", ShoppingState.cart);
		 checkoutActivity.putExtra("forAbo", isForAbo);


		startActivity(checkoutActivity);
	}

}

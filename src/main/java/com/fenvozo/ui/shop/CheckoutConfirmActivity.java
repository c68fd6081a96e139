/*
 * Shows a prepared order for final confirmation, then runs checkout and payment. initViews reads
 * the OrderPrepare and option extras from the intent and fills in the inherited list and totals.
 * onCheckoutClick sends the stored address and account email to Api.checkOut and opens the
 * returned payment URL in a WebView dialog. Page loads in that dialog are matched against
 * URL_SUCCESS and URL_CANCEL to leave the screen. webViewDialog and isAlreadyShow are shared
 * between showPaymentPage and its WebViewClient callback.
 */
package com.fenvozo.ui.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.FenvozoApp;
import com.fenvozo.api.Api;
import com.fenvozo.model.Order;
import com.fenvozo.model.OrderPrepare;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.util.List;

public class CheckoutConfirmActivity extends CartActivity {

	private static final String KEY_ORDER = "order";
	private Integer payIdx;
	private String country_id;
	private TextView shipping;
    private Button continueBt;
    private AlertDialog webViewDialog;
    /**
     * Set once the success page has been handled, so showFinal runs at most once even if that page
     * finishes loading again.
     */
    private boolean isAlreadyShow = false;
    private boolean isForAbo = false;
    private String payment_option_id = "";
    private OrderPrepare order;
    /**
     * Passed to Api.checkOut and then matched by substring in onPageFinished, so these values must
     * match what the payment page redirects to.
     */
    private static final String URL_SUCCESS = "http://www.store.example/checkout/thank_you";
    private static final String URL_CANCEL = "http://www.store.example/checkout/cancel";


	
	@Override
	public void onResume() {
		super.onResume();
		
		ALog.d("on resume");
		if(isAlreadyShow){
			ALog.d("back from shop");
		}
	}
	
	
	
	@Override
	protected void initViews() {
		Bundle params = getIntent().getExtras();
	    // Missing extras fall back to defaults: false here, -1 for payIdx and null for country_id.
	    // createIntent adds only the order, so callers must add "forAbo", "payment" and "pays"
	    // themselves.
	    isForAbo = params.getBoolean("forAbo");
	    payIdx = params.getInt("payment",-1);
	    country_id = params.getString("pays", null);
	    order = (OrderPrepare) params.getSerializable(KEY_ORDER);
	    View footer = LayoutInflater.from(this).inflate(R.layout.item_checkout_article_header, null);
	    TextView shippingTxt = (TextView) findViewById(R.id.articles_ship);
	    shippingTxt.setText(getResources().getString(R.string.shipment_costs_total));
	    shipping = (TextView) footer.findViewById(R.id.article_count); 
	    LinearLayout shipmentCntner =  (LinearLayout) footer.findViewById(R.id.linear); 
	    View separator = new View(this); 
	    separator.setBackgroundColor(Color.GREEN);
	    separator.invalidate();
	    separator.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
	    shipmentCntner.addView(separator, 0);
	    articles.addFooterView(footer);
		this.count.setText(getResources().getString(R.string.article_count, order.total_count));
		 String shippingText = "";
	    // The discount line appears only when total_discount is above zero; with a discount of 0
	    // the footer shows just the shipment costs.
	    if(order.total_discount > 0){
	    	shippingText = getResources().getString(R.string.discount, order.total_discount); 
	    }
		if(shippingText.length() > 0){
			shippingText = shippingText + getResources().getString(R.string.shipment_costs,order.total_shipping);
		}else{
			shippingText = getResources().getString(R.string.shipment_costs, order.total_shipping);
		}
		// Html.fromHtml lets the string resources carry markup.
		shipping.setText(Html.fromHtml(shippingText));
		total.setText(getResources().getString(R.string.price, order.total_sum_total));
		articles.setAdapter(new CartContentsAdapter(this, order.articles,null));
		 Button _btnConfirm = (Button) findViewById(R.id.button_confirm);
		 _btnConfirm.setText(R.string.confirm);
	     	continueBt = (Button) findViewById(R.id.button_continue);
	        continueBt.setVisibility(View.INVISIBLE);
	        LinearLayout vl = (LinearLayout) findViewById(R.id.actionBt);
	        // Removed from the layout rather than only hidden, so the confirm button is the only
	        // action and is centred.
	        vl.removeView(continueBt);
	        Button confirmBt = (Button) findViewById(R.id.button_confirm);
	        confirmBt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        // INVISIBLE still keeps the space of the shipping row, so the layout does not shift.
	        if(isForAbo){
	        	shippingTxt.setVisibility(View.INVISIBLE);
	        	shipping.setVisibility(View.INVISIBLE);
	        }
	}

	public void onCheckoutClick(View view) {
		// getArticleCount returns 0 when the cart is null, so a second click after a successful
		// checkout does nothing.
		if(ShoppingState.getArticleCount() != 0){
			ALog.d("checkout click"); 
			// Reads the preference file named after CheckoutActivity, so the address comes from
			// what that screen stored; salutation defaults to true and the other fields to null.
			SharedPreferences pref = getSharedPreferences(CheckoutActivity.class.getName(), MODE_PRIVATE);
			boolean salutation = pref.getBoolean("salutation", true);
			String firstname = pref.getString("firstname", null);
			String lastname = pref.getString("lastname", null);
			String address = pref.getString("address", null);
			String zip = pref.getString("zip", null);
			String city = pref.getString("city", null);
			 FenvozoApp.instance.getLocalData().getAuthGmailAccount();
			 String selectedAccount = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
		    List<String> accounts = FenvozoApp.instance.getLocalData().getAvailableAccounts();
		    // No stored account, or one that is no longer available, triggers an account change
		    // before the email is read again below.
		    if (selectedAccount == null || !accounts.contains(selectedAccount)) {
		       ViewUtils.changeAccount(this, true);
		   }
		    String email = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
		    ALog.d("checkout email " +email);
		    this.payment_option_id = pref.getString("payment_option_id", "");
	         
			Api.checkOut(this, ShoppingState.session, salutation, firstname, lastname, address, zip, city, country_id,email,this.payment_option_id,URL_SUCCESS,URL_CANCEL, new ApiCallbackWithErrorHandling<Order>() {
				public void onResult(Order order) {
					// Clearing the local cart here makes the count check above fail until a new
					// cart is set.
					ShoppingState.cart = null;
					showPaymentPage(order.url);
				}
			});
		}
		
	}
	/**
	 * Always returns to the account or shop screen first; the extra success screen opens only for
	 * payIdx 1 with country "167". payIdx is unboxed here, so initViews must have run first.
	 */
	public void  showFinal(){
		if(isForAbo){
			ViewUtils.startAccountActivity(this);
		}else{
		 	ViewUtils.startShopActivity(this);
		}
		 if(payIdx == 1 && "167".equals(this.country_id)){
		    	Intent intent = new Intent(this, CheckoutActivity.class);
		    	intent.putExtra(KEY_ORDER, order);
		    	intent.putExtra("showSuccess", true);
		    	startActivity(intent);
		    }
	}
	protected void showPaymentPage(String url){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final WebView webView = new WebView(this);
		webView.setEnabled(true);
		webView.setFocusable(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        ALog.d("URL ===>"+url);
		        // Cancel is checked before success, so a URL containing both is treated as a
		        // cancel.
		        if(url.contains(URL_CANCEL)){
		        	// webViewDialog is assigned below by alert.show(), which runs before any page
		        	// load can finish.
		        	webViewDialog.dismiss();
		        	if(isForAbo){
		    			ViewUtils.startAccountActivity(CheckoutConfirmActivity.this);
		    		}else{
		    		 	ViewUtils.startShopActivity(CheckoutConfirmActivity.this);
		    		}
		        }else if(url.contains(URL_SUCCESS) && !isAlreadyShow){
		        	webViewDialog.dismiss();
		        	showFinal();
		            isAlreadyShow = true;
		        }
		    }
		});
		final LinearLayout webContainer = new LinearLayout(this);
		// hidden EditText that lets the soft keyboard open inside the dialog
		final EditText hack = new EditText(this);
		hack.setVisibility(View.GONE);
		webView.loadUrl(url);
		webContainer.setOrientation(LinearLayout.VERTICAL);
		webContainer.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webContainer.addView(hack, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ALog.d("===> isForAbo <====="+webView.isFocused());
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		alert.setView(webContainer);
		webViewDialog = alert.show();
		webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
		// dismiss() in onPageFinished does not fire this listener, so only a user cancel (back key
		// or outside tap) lands here, with the same navigation as the cancel URL.
		webViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(isForAbo){
	    			ViewUtils.startAccountActivity(CheckoutConfirmActivity.this);
	    		}else{
	    		 	ViewUtils.startShopActivity(CheckoutConfirmActivity.this);
	    		}
				
			}
		});
	}
	
	/**
	 * Puts only the order; every other extra read in initViews takes its default unless the caller
	 * adds it.
	 */
	public static Intent createIntent(Activity activity, OrderPrepare order) {
		Intent intent = new Intent(activity, CheckoutConfirmActivity.class);
		intent.putExtra(KEY_ORDER, order);
		return intent;
	}

}

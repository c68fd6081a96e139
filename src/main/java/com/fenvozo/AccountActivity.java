/*
 * Account screen: shows the selected account, signs up with it through Api, shows the expiry date
 * of the latest subscription and finds the subscription article in the shop list so it can be
 * renewed. If no account is set, a non-cancelable dialog first sends the user to account
 * selection. Both network results arrive through ApiCallback, and errors are ignored. refreshView
 * runs from onCreate and again whenever BaseActivity toggles search mode.
 */
package com.fenvozo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.db.adapters.ClipCursorAdapter;
import com.fenvozo.model.Article;
import com.fenvozo.model.Category;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ArticleDetailActivity;
import com.fenvozo.ui.shop.ShoppingState;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountActivity extends BaseActivity {

	private ListView listView;

	private TextView mailAccount;

	private TextView expirationDate;

	private ClipCursorAdapter cursoradapter;

	private Button buttonAccountSelect;

	private Button buttonAccountRegister;

	/**
	 * Stays null until a shop-list callback finds the subscription article, and until then
	 * onRenewClick does nothing.
	 */
	private com.fenvozo.model.Article abo;

	/**
	 * 604,800,000 ms, computed in int arithmetic, which still fits below the int maximum.
	 */
	public static final long MILLIS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;

	private Button goToShop;

	/**
	 * Integer division truncates toward zero: 20 days gives 2, 13 days gives 1, and a past expiry
	 * gives zero or a negative count.
	 */
	public static int getDeltaInWeeks(Date latterDate, Date earlierDate) {
		return (int) ((latterDate.getTime() - earlierDate.getTime()) / MILLIS_PER_WEEK);
	}

	public void onRenewClick(View view) {
		if (abo != null) {
			// Opens the article detail with forAbo set, so that screen can treat it as a
			// subscription renewal.
			Intent intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("article", abo);
			intent.putExtra("forAbo", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_account);

		mailAccount = (TextView) findViewById(R.id.mailAccount);
		refreshView();
		expirationDate = (TextView) findViewById(R.id.validDateUntil);

		goToShop = (Button) findViewById(R.id.shopBt);

		// hide the header search button
		getHeaderHolder().buttonSearchShow.setVisibility(View.INVISIBLE);

	}

	@Override
	public void refreshView() {

		// With no stored account the dialog below is shown, but the code after it still runs with
		// the null account.
		String curCurAccount = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
		if (curCurAccount == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.select_account);
			builder.setTitle(R.string.subscription);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.close_bt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					String curCurrentAccount = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
					List<String> curCurAccounts = FenvozoApp.instance.getLocalData().getAvailableAccounts();
					// On close, account selection is forced again when the account is still unset
					// or no longer among the available accounts.
					if (curCurrentAccount == null || !curCurAccounts.contains(curCurrentAccount)) {

						ViewUtils.changeAccount(AccountActivity.this, true);
					} else {
						dialog.cancel();
					}

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		mailAccount.setText(FenvozoApp.instance.getLocalData().getAuthGmailAccount());

		Api.signup(this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {

			@Override
			public void onResult(Session session) {
				ShoppingState.setSession(session);
				// The last entry in the list is taken as the current subscription.
				if (session.subscriptions.size() > 0) {
					Session.Subscription subscription = session.subscriptions.get(session.subscriptions.size() - 1);

					ALog.d("subscriptions " + subscription.valid_until);

					SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy");
					Date now = new Date();
					// Weeks until expiry, captured for the shop-list callback below.
					final int number = AccountActivity.getDeltaInWeeks(subscription.valid_until, now);
					expirationDate.setText(String.format(getResources().getString(R.string.expire_in), format1.format(subscription.valid_until)));
					// The button is made visible just before the check, so the shop list is always
					// requested in this branch.
					goToShop.setVisibility(View.VISIBLE);
					if (goToShop.getVisibility() == View.VISIBLE) {
						Api.shopList(AccountActivity.this, ShoppingState.session, new ApiCallback<Category[]>() {

							@Override
							public void onResult(Category[] categories) {

								for (Category cat : categories) {
									ALog.d("article type " + cat.article_category);
									if (cat.article_category.equals("ABO")) {

										for (Article art : cat.articles) {
											// The subscription article is matched by a fixed
											// identifier inside the ABO category.
											if (art.id.equals("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4")) {
												abo = art;
												// The renew button stays visible only when expiry is
												// at most two whole weeks away or already past.
												if (number <= 2) {
													goToShop.setVisibility(View.VISIBLE);
												} else {
													goToShop.setVisibility(View.INVISIBLE);
												}
											}
										}
									}
								}

							}

							@Override
							public void onError(int code, String message) {

							}
						});

					}
				} else {
					// With no subscription the renew button is shown as soon as the subscription
					// article is found.
					Api.shopList(AccountActivity.this, ShoppingState.session, new ApiCallback<Category[]>() {

						@Override
						public void onResult(Category[] categories) {

							for (Category cat : categories) {
								if (cat.article_category.equals("ABO")) {

									for (Article art : cat.articles) {
										if (art.id.equals("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4")) {
											abo = art;
											expirationDate.setText(R.string.no_subscription);
											goToShop.setVisibility(View.VISIBLE);

										}
									}
								}
							}

						}

						@Override
						public void onError(int code, String message) {

						}
					});
				}

			}

			// Signup errors are ignored and the view keeps its earlier contents.
			@Override
			public void onError(int code, String message) {

			}

		});

	}

}

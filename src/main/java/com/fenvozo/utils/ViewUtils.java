/*
 * Navigation and dialog helpers for activities. Each start method launches its screen with
 * FLAG_ACTIVITY_CLEAR_TOP and then finishes the caller unless the caller is MapActivity.
 * changeAccount builds on showDialogListView: the user picks a stored account, and a changed
 * choice is saved and then acted on according to the calling activity's type. formatDuration turns
 * seconds into a minutes-and-seconds label.
 */
package com.fenvozo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvozo.AccountActivity;
import com.fenvozo.CatalogActivity;
import com.fenvozo.FavoritesActivity;
import com.fenvozo.MainActivity;
import com.fenvozo.MainActivityAds;
import com.fenvozo.MapActivity;
import com.fenvozo.FenvozoApp;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.CheckoutActivity;
import com.fenvozo.ui.shop.ShopActivity;

import java.util.List;

public class ViewUtils {

	public static void startMapActivity(Activity activity) {
		Intent intent = new Intent(activity, MapActivity.class);
		// With CLEAR_TOP, if MapActivity is already in the task, the activities above it are
		// removed and that instance is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	/**
	 * Same launch-and-finish pattern as startMapActivity, targeting MainActivityAds.
	 */
	public static void startAds(Activity activity) {
		Intent intent = new Intent(activity, MainActivityAds.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	public static void startCatalogActivity(Activity activity) {
		Intent intent = new Intent(activity, CatalogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	public static void startFavoritesActivity(Activity activity) {
		Intent intent = new Intent(activity, FavoritesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	public static void startAccountActivity(Activity activity) {
		Intent intent = new Intent(activity, AccountActivity.class);
		// addFlags here and setFlags above give the same result, because a new Intent starts with
		// no flags.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	public static void startShopActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Don't finish the map activity
		if (!(activity instanceof MapActivity))
			activity.finish();
	}

	/**
	 * Truncating division splits the value: 125 gives 2 and 5, shown as 2' 5" with no zero
	 * padding. -65 gives -1' -5".
	 */
	public static String formatDuration(int seconds) {
		int mins = seconds / 60;
		int secs = seconds % 60;

		return mins + "\' " + secs + "\"";
	}

	/**
	 * onCancelFinishActivity is passed on to showDialogListView, so dismissing the picker can also
	 * close the caller.
	 */
	public static void changeAccount(final Activity activityContext, final boolean onCancelFinishActivity) {
		final List<String> accounts = FenvozoApp.instance.getLocalData().getAvailableAccounts();

		showDialogListView(activityContext, activityContext.getString(R.string.select_account), accounts.toArray(new String[] {}), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that was converted to the dialog's array, so
				// the two stay aligned.
				String selectedAccount = accounts.get(position);
				// The null check comes first so that a first-ever selection doesn't call equals on
				// null. Choosing the current account again does nothing but close the dialog.
				// Callers of other types only have the account stored.
				if (FenvozoApp.instance.getLocalData().getAuthGmailAccount() == null || (!FenvozoApp.instance.getLocalData().getAuthGmailAccount().equals(selectedAccount))) {
					FenvozoApp.instance.getLocalData().setAuthGmailAccount(selectedAccount);
					if (activityContext instanceof MainActivity)
						startMapActivity(activityContext);
					else if (activityContext instanceof AccountActivity)
						((AccountActivity) activityContext).refreshView();
					else if(activityContext instanceof CheckoutActivity){
						((CheckoutActivity)activityContext).reloadCheckout();
					}
				}
			}

		}, onCancelFinishActivity);
	}

	/**
	 * Returns the dialog already shown. Picking an item calls the given listener and then
	 * dismisses. Dismiss does not trigger the cancel listener, so the finishActivity option only
	 * applies to back or Cancel.
	 */
	public static AlertDialog showDialogListView(final Activity activityContext, String displayText, String[] itemValues, final AdapterView.OnItemClickListener onItemClickListener, final boolean finishActivity) {

		ListAdapter listAdapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_list_item_1, itemValues);

		ListView listView = new ListView(activityContext);
		listView.setAdapter(listAdapter);
		listView.setBackgroundColor(activityContext.getResources().getColor(R.color.colorBgApp));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
		dialogBuilder.setTitle(displayText);
		dialogBuilder.setView(listView);
		// The back key cancels the dialog, and so does the Cancel button through dialog.cancel().
		// Both therefore reach this listener and get the same finish-or-dismiss choice.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (finishActivity)
					activityContext.finish();
				else
					dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// The dialog is created before the item listener is attached, so that the listener can
		// capture it and dismiss it.
		final AlertDialog dialog = dialogBuilder.create();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller's handler runs before the dismiss, while the dialog is still showing.
				onItemClickListener.onItemClick(parent, view, position, id);

				dialog.dismiss();
			}
		});
		dialog.show();

		return dialog;
	}

}

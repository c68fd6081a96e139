/*
 * Stores and reads the chosen Google account name in the default shared preferences, lists the
 * names of Google-type accounts known to AccountManager, and tells whether the device language is
 * German; apart from the static isGerman, every method works through the Context passed in at
 * construction.
 */
package com.fenvozo.db;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalData {

	public final static String PREFERENCE_KEY_GOOGLE_ACCOUNT = "google_account";
	public final static String PREFERENCE_KEY_LOCALE_GERMAN = "locale_german";

	private Context context;

	public LocalData(Context context) {
		this.context = context;
	}

	/**
	 * commit writes synchronously, so a following getAuthGmailAccount sees the new value.
	 */
	public void setAuthGmailAccount(String gmail) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREFERENCE_KEY_GOOGLE_ACCOUNT, gmail).commit();
	}

	/**
	 * Returns null until an account has been saved.
	 */
	public String getAuthGmailAccount() {
		String gmail = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						PREFERENCE_KEY_GOOGLE_ACCOUNT, null);
		return gmail;
	}
	
	/**
	 * Compares the three-letter ISO code, so German counts in any region.
	 */
	public static boolean isGerman() {
		boolean isGerman = Locale.getDefault().getISO3Language()
				.equalsIgnoreCase("deu");
		return isGerman;
	}

	public List<String> getAvailableAccounts() {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("com.google");
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < accounts.length; i++) {
			nameList.add(accounts[i].name);
		}
		return nameList;
	}

}

package com.fenvozo;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.BitmapAjaxCallback;
import com.fenvozo.ui.shop.ShoppingState;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * The host's part in tests: the stand-in servers, the device's accounts, waiting for the app's
 * background work and starting the activities it asks for.
 */
public class TestSupport {

	public static final String ACCOUNT = "walter@example.com";

	/** A pixel of the stand-in's placeholder poster frames (stubs/server/data/media/app/clips), as decoded. */
	public static final int POSTER_FRAME = 0xff5b77db;

	/**
	 * Starts the stand-in servers with fresh state, and drops the app's session and AQuery's
	 * pending image requests, whose looper an earlier test took with it.
	 */
	public static ShopServer server() {
		ShopServer server = ShopServer.start();
		server.reset();
		ShoppingState.setSession(null);
		// Called by name through reflection, so it fails only at run time if AQuery has no such
		// static method.
		ReflectionHelpers.callStaticMethod(BitmapAjaxCallback.class, "clearTasks");
		return server;
	}

	public static void addGoogleAccount(String name) {
		// "com.google" is the account type AccountManager lists Google accounts under.
		shadowOf(AccountManager.get(FenvozoApp.instance)).addAccount(new Account(name, "com.google"));
	}

	/** Stores the account as the app's chosen one and adds it to the device. */
	public static void signIn(String name) {
		addGoogleAccount(name);
		FenvozoApp.instance.getLocalData().setAuthGmailAccount(name);
	}

	/** Runs the main looper until the condition holds, letting background work finish; fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is checked only after the condition fails, so a condition that already
		// holds returns without idling the looper once.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper run for a while, so that pending answers arrive. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// A zero or negative millis still idles the looper once below; an interrupt returns at
		// once, without that last idle.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one of the given class, and starts it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
	}

	/** Waits for the activity to ask for another one of the given class; other requests are passed over. */
	public static Intent nextIntent(final Activity from, final Class<? extends Activity> type) {
		// One-element array, so the anonymous Callable can hand out the intent it found.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent intent;
				// Drains the started intents in order; those of another class or without a
				// component are lost to later callers.
				while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
						found[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}
}

/*
 * Robolectric tests of MainActivity's three start paths, each preparing the server and the account
 * through TestSupport before the activity runs setup. A signed-in account with banner data goes to
 * the ads screen, which gets a Bitmap "img" extra and then starts the map. An empty banner "1"
 * sends the start straight to the map. An account that is stored locally but not signed in gets a
 * session id without a user id.
 */
package com.fenvozo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvozo.ui.shop.ShoppingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, sign-up or session, banner "1", ads screen, map. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void knownAccountWithBannerShowsAdsThenMap() {
		TestSupport.server();
		TestSupport.signIn(TestSupport.ACCOUNT);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent ads = TestSupport.nextIntent(main, MainActivityAds.class);
		assertNotNull((Bitmap) ads.getParcelableExtra("img"));
		// The session is held in the static ShoppingState.session, so the user id set during start
		// can be read here.
		assertNotNull(ShoppingState.session.user_id);

		// The ads screen is built from the Intent MainActivity sent, so it receives the same image
		// extra.
		MainActivityAds adsScreen = Robolectric.buildActivity(MainActivityAds.class, ads).setup().get();
		TestSupport.nextIntent(adsScreen, MapActivity.class);
	}

	@Test
	public void knownAccountWithoutBannerOpensMap() {
		// Emptying banner "1" is the only difference from the first test, and it removes the ads
		// screen from the path.
		TestSupport.server().setBanner("1", "");
		TestSupport.signIn(TestSupport.ACCOUNT);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.nextIntent(main, MapActivity.class);
	}

	@Test
	public void unknownAccountInitialisesSessionAndOpensMap() {
		TestSupport.server();
		// stored but no longer on the device: not known
		FenvozoApp.instance.getLocalData().setAuthGmailAccount(TestSupport.ACCOUNT);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.nextIntent(main, MapActivity.class);
		// A session is still created, but with no user id, because the stored account is not
		// signed in.
		assertNotNull(ShoppingState.session.session_id);
		assertNull(ShoppingState.session.user_id);
	}
}

/*
 * Tests the account screen against the shop server, which is reset before each test. One test has
 * no stored account and picks the single device account through two dialogs in turn. The other
 * buys a one-year subscription through the detail, checkout and confirmation screens, reusing
 * CheckoutTest's helpers. It then marks the order paid on the server and reopens the account
 * screen to check the expiry line and when the shop button shows.
 */
package com.fenvozo.ui.shop;

import static com.fenvozo.TestSupport.next;
import static com.fenvozo.TestSupport.waitFor;
import static com.fenvozo.ui.shop.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvozo.AccountActivity;
import com.fenvozo.TestSupport;
import com.fenvozo.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import shopserver.ShopServer;

/**
 * The account screen: the chosen account and the subscription, bought and renewed through the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	private ShopServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// The cart is static in ShoppingState and outlives each test in the same JVM, so it is
		// cleared here.
		ShoppingState.cart = null;
	}

	/** Opens the account screen and waits until its subscription line is filled in. */
	private static AccountActivity account() {
		final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The subscription line is filled only after the server answers. Waiting on it means the
		// assertions that follow see the loaded state and not the empty layout.
		waitFor(() -> text(account, R.id.validDateUntil).length() > 0);
		return account;
	}

	@Test
	public void withoutStoredAccountAsksForOne() {
		TestSupport.addGoogleAccount(TestSupport.ACCOUNT);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(account.getString(R.string.select_account), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens a second dialog, the account list. The test waits for a new
		// latest dialog instead of assuming it appears at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		ListView accounts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Position 0 is the only account added to the device in this test.
		accounts.performItemClick(null, 0, 0);
		assertEquals(TestSupport.ACCOUNT, text(account, R.id.mailAccount));
	}

	@Test
	public void subscriptionIsBoughtFromAccountAndShownWithRenewal() {
		TestSupport.signIn(TestSupport.ACCOUNT);
		AccountActivity account = account();
		assertEquals(TestSupport.ACCOUNT, text(account, R.id.mailAccount));
		assertEquals(account.getString(R.string.no_subscription), text(account, R.id.validDateUntil));
		View shop = account.findViewById(R.id.shopBt);
		assertEquals(View.VISIBLE, shop.getVisibility());

		shop.performClick();
		ArticleDetailActivity detail = next(account, ArticleDetailActivity.class);
		assertEquals("Subscription, one year", text(detail, R.id.article_title));
		detail.findViewById(R.id.button_buy).performClick();
		CheckoutActivity form = next(detail, CheckoutActivity.class);
		final Spinner payment = (Spinner) form.findViewById(R.id.spinner_payment);
		// The payment choices load from the server. For this article they settle at two entries,
		// where the one-DVD cart in CheckoutTest shows three for the default country.
		waitFor(() -> payment.getCount() == 2);
		CheckoutTest.checkout(form, "");
		CheckoutConfirmActivity confirm = next(form, CheckoutConfirmActivity.class);
		CheckoutTest.pay(confirm);
		// Cancelling the payment dialog makes the confirmation screen ask for the account screen,
		// which the next line waits for.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		next(confirm, AccountActivity.class);

		// The server was reset in setUp, so this purchase is its first and only order.
		String order = server.orders().get(0);
		server.markPaid(order);
		account = account();
		// The expected expiry is one year from the start of today, formatted day.month.year. For
		// example, a purchase made on 5 March shows 05.03 of the following year.
		Date until = Date.from(LocalDate.now().plusYears(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		assertEquals(account.getString(R.string.expire_in, new SimpleDateFormat("dd.MM.yyyy").format(until)), text(account, R.id.validDateUntil));
		final View renew = account.findViewById(R.id.shopBt);
		waitFor(() -> renew.getVisibility() == View.INVISIBLE);

		// Dating the payment a year minus ten days back puts the expiry ten days from now. The
		// shop button showing again means renewal is offered this close to the end.
		server.markPaid(order, LocalDate.now().minusYears(1).plusDays(10));
		final View renewSoon = account().findViewById(R.id.shopBt);
		waitFor(() -> renewSoon.getVisibility() == View.VISIBLE);
	}
}

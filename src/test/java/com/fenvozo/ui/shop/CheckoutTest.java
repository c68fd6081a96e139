/*
 * Runs checkout against the shop server, reset before each test. The static helpers form,
 * checkout, tapCheckout and pay drive the screens in order and are reused by AccountActivityTest.
 * form gets a one-article cart through ShopTest.buy, and checkout fills and submits the form. pay
 * confirms and returns the WebView of the payment dialog. The tests end the payment by calling the
 * web view client's onPageFinished with a thank-you or cancel address, after marking the order
 * paid on the server where needed.
 */
package com.fenvozo.ui.shop;

import static com.fenvozo.TestSupport.next;
import static com.fenvozo.TestSupport.waitFor;
import static com.fenvozo.ui.shop.ShopTest.buy;
import static com.fenvozo.ui.shop.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvozo.TestSupport;
import com.fenvozo.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopserver.ShopServer;

/**
 * Checkout against the server stand-in: the form, the confirmation, the payment page and the invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	private ShopServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		ShoppingState.cart = null;
	}

	/** Opens the checkout form from a cart holding one Pilatus DVD. */
	static CheckoutActivity form() {
		// Category row 2, article row 1 is the article at CHF 19.90 that ShopTest checks, bought
		// once.
		CartActivity cart = buy(2, 1);
		cart.findViewById(R.id.button_confirm).performClick();
		return next(cart, CheckoutActivity.class);
	}

	/** Fills in the buyer, accepts the terms and taps the form's checkout button. */
	static void checkout(CheckoutActivity form, String voucher) {
		// The two arrays are parallel: field i gets value i. The voucher goes last, into the
		// voucher field.
		int[] fields = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_address_, R.id.edit_zip_code, R.id.edit_city, R.id.vaucher_code};
		String[] values = {"Walter", "Muster", "Bahnhofstrasse 1", "8001", "Zürich", voucher};
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		((CheckBox) form.findViewById(R.id.cgv)).setChecked(true);
		tapCheckout(form);
	}

	static void tapCheckout(CheckoutActivity form) {
		// The checkout button is found by layout position: the last child of the terms checkbox's
		// grandparent. Moving either view in the layout breaks this lookup.
		ViewGroup box = (ViewGroup) form.findViewById(R.id.cgv).getParent().getParent();
		box.getChildAt(box.getChildCount() - 1).performClick();
	}

	/** Confirms the order and answers the payment page's web view. */
	static WebView pay(CheckoutConfirmActivity confirm) {
		confirm.findViewById(R.id.button_confirm).performClick();
		// The payment dialog appears only after the server answers the confirmation, so the test
		// waits until it is both present and showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The payment page is the first child of the dialog's custom view.
		return (WebView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
	}

	private static String alertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Answers null while no dialog has been shown. String.valueOf turns the CharSequence title
		// into a comparable String.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void formOffersBillForSwitzerlandChecksTermsFieldsVoucherAndKeepsEntries() {
		TestSupport.signIn(TestSupport.ACCOUNT);
		final CheckoutActivity form = form();
		final Spinner country = (Spinner) form.findViewById(R.id.spinner_country);
		final Spinner payment = (Spinner) form.findViewById(R.id.spinner_payment);
		// Country position 0 gives three payment choices and position 1 gives two. Switching there
		// and back checks that the list is rebuilt on each change.
		waitFor(() -> payment.getCount() == 3);
		country.setSelection(1);
		waitFor(() -> payment.getCount() == 2);
		country.setSelection(0);
		waitFor(() -> payment.getCount() == 3);

		// With the terms unchecked, the first tap shows the terms alert before any field is
		// checked.
		tapCheckout(form);
		assertEquals(form.getString(R.string.alert_cgv), alertTitle());
		((CheckBox) form.findViewById(R.id.cgv)).setChecked(true);
		tapCheckout(form);
		// With the terms accepted but the fields empty, the form answers with an error toast.
		waitFor(() -> form.getString(R.string.error_form_checkout).equals(ShadowToast.getTextOfLatestToast()));

		checkout(form, "NOPE");
		// An unknown voucher code brings up an alert titled with the voucher string, and no
		// confirmation screen follows.
		waitFor(() -> form.getString(R.string.vaucher_title).equals(alertTitle()));
		checkout(form, "ALPS10");
		CheckoutConfirmActivity confirm = next(form, CheckoutConfirmActivity.class);
		ListView lines = (ListView) confirm.findViewById(R.id.articles_list);
		assertEquals("1 articles", confirm.count.getText().toString());
		// 19.90 less the 1.99 discount (a tenth of 19.90) plus 5.00 shipping gives 22.91.
		assertEquals("CHF 22.91", text(confirm, R.id.articles_total));
		// The last row of the confirmation list holds the discount and shipping lines, not an
		// article.
		String shipping = text(lines.getAdapter().getView(lines.getCount() - 1, null, lines), R.id.article_count);
		assertEquals("Discount: CHF 1.99\nShipping: CHF 5.00", shipping);

		// A new form built from the same intent still shows the earlier entries, so they are saved
		// outside the activity. The payment choice is back at the first entry.
		CheckoutActivity again = Robolectric.buildActivity(CheckoutActivity.class, form.getIntent()).setup().get();
		assertEquals("Muster", text(again, R.id.edit_last_name));
		assertEquals("8001", text(again, R.id.edit_zip_code));
		assertEquals(0, ((Spinner) again.findViewById(R.id.spinner_payment)).getSelectedItemPosition());
	}

	@Test
	public void checkoutWithoutKnownAccountAsksForOne() {
		TestSupport.addGoogleAccount(TestSupport.ACCOUNT);
		CheckoutActivity form = form();
		checkout(form, "");
		// With an account on the device but none chosen, checkout shows the account list.
		ListView accounts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(TestSupport.ACCOUNT, accounts.getItemAtPosition(0));
		accounts.performItemClick(null, 0, 0);
		next(form, CheckoutConfirmActivity.class);
	}

	@Test
	public void confirmSendsSavedDetailsAndSuccessShowsInvoice() {
		TestSupport.signIn(TestSupport.ACCOUNT);
		CheckoutActivity form = form();
		checkout(form, "");
		CheckoutConfirmActivity confirm = next(form, CheckoutConfirmActivity.class);
		WebView page = pay(confirm);
		String order = server.orders().get(0);
		// The payment page opens on the server's order id, and the cart is already cleared at this
		// point.
		assertEquals("http://www.shop.example/pay?order=" + order, shadowOf(page).getLastLoadedUrl());
		assertNull(ShoppingState.cart);

		server.markPaid(order);
		// Calling the client directly makes the web view report the thank-you address as loaded.
		// The order is marked paid just before this call.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.store.example/checkout/thank_you");
		CheckoutActivity invoice = next(confirm, CheckoutActivity.class);
		// The confirmation screen also asked for the shop. next took the invoice intent off the
		// queue, so the shop intent is the one read here.
		assertEquals(ShopActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(invoice, R.id.invoice_order_date));
		// The invoice address is built from the form's fields, with country position 0 shown as
		// Switzerland.
		assertEquals("Mr\nWalter Muster\nBahnhofstrasse 1\n8001 Zürich\nSwitzerland", text(invoice, R.id.invoice_bill_to));
		assertEquals(invoice.getString(R.string.pay1), text(invoice, R.id.invoice_payment_method));
		assertEquals("19.90 CHF", text(invoice, R.id.invoice_total));
		assertEquals("5.00 CHF", text(invoice, R.id.invoice_shipping_cost));
		// 19.90 for the article plus 5.00 shipping gives 24.90.
		assertEquals("24.90 CHF", text(invoice, R.id.invoice_amount));
	}

	@Test
	public void paidOrderFromAbroadClosesPaymentPageAndReturnsToShop() {
		TestSupport.signIn(TestSupport.ACCOUNT);
		CheckoutActivity form = form();
		final Spinner payment = (Spinner) form.findViewById(R.id.spinner_payment);
		((Spinner) form.findViewById(R.id.spinner_country)).setSelection(1);
		waitFor(() -> payment.getCount() == 2);
		checkout(form, "");
		CheckoutConfirmActivity confirm = next(form, CheckoutConfirmActivity.class);
		WebView page = pay(confirm);
		server.markPaid(server.orders().get(0));
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.store.example/checkout/thank_you");
		// For country position 1, a paid order goes straight back to the shop with no invoice, and
		// the payment dialog is dismissed.
		next(confirm, ShopActivity.class);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void cancelledPaymentReturnsToShop() {
		TestSupport.signIn(TestSupport.ACCOUNT);
		CheckoutActivity form = form();
		checkout(form, "");
		CheckoutConfirmActivity confirm = next(form, CheckoutConfirmActivity.class);
		WebView page = pay(confirm);
		// The cancel address sends the user back to the shop and finishes the confirmation screen.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.store.example/checkout/cancel");
		next(confirm, ShopActivity.class);
		assertTrue(confirm.isFinishing());
	}
}

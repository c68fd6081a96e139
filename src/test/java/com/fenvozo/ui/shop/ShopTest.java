/*
 * Tests the shop screens against the server, reset before each test, with an account signed in and
 * the static cart cleared. openShop waits for the category list. tapRow clicks a list row through
 * its adapter, and text reads a TextView. buy chains these through the category, detail and cart
 * screens, and CheckoutTest also uses it. The tests check the highlight pager, the category and
 * article lists, and the cart banner across pause, recreate and destroy. They also check cart
 * lines, totals and removal.
 */
package com.fenvozo.ui.shop;

import static com.fenvozo.TestSupport.next;
import static com.fenvozo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.TestSupport;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.model.Cart;
import com.fenvozo.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The shop against the server stand-in: highlights, categories, an article, buying and the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.signIn(TestSupport.ACCOUNT);
		// The cart is static in ShoppingState, so one from an earlier test would show up in the
		// banner and the counts.
		ShoppingState.cart = null;
	}

	/** Opens the shop and waits for its category list. */
	static ActivityController<ShopActivity> openShop() {
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
		final ListView categories = (ListView) controller.get().findViewById(R.id.categories_list);
		// The category adapter is set only after the server answers, so waiting for it means the
		// list is loaded.
		waitFor(() -> categories.getAdapter() != null);
		return controller;
	}

	/** Taps the row of the list (its header counted) and answers the row's view. */
	static View tapRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Buys an article through the shop's own screens and answers the cart that opens. */
	static CartActivity buy(int category, int article) {
		// Each call opens a new shop activity, but the bought article goes into the shared
		// ShoppingState cart. Repeated calls therefore add to one cart.
		ShopActivity shop = openShop().get();
		tapRow(shop, R.id.categories_list, category);
		ShopCategoryActivity list = next(shop, ShopCategoryActivity.class);
		tapRow(list, R.id.articles_list, article);
		ArticleDetailActivity detail = next(list, ArticleDetailActivity.class);
		detail.findViewById(R.id.button_buy).performClick();
		return next(detail, CartActivity.class);
	}

	@Test
	public void shopShowsHighlightPagerAndCategoriesWithoutAbo() {
		ShopActivity shop = openShop().get();
		ViewPager pager = (ViewPager) shop.findViewById(R.id.view_pager);
		View left = shop.findViewById(R.id.caret_left);
		View right = shop.findViewById(R.id.caret_right);
		// Three highlight pages: the left caret is gone on the first page and the right caret on
		// the last. The clicks go from page 0 to 2 and back to 1.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, left.getVisibility());
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(1, pager.getCurrentItem());

		ListView categories = (ListView) shop.findViewById(R.id.categories_list);
		assertEquals(3, categories.getCount());
		String[] names = {"Highlights", "Regions of Switzerland", "Mountain railways"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(categories.getAdapter().getView(i, null, categories), R.id.category_name));
	}

	@Test
	public void categoryListsArticlesAndDetailShowsOne() {
		ShopActivity shop = openShop().get();
		tapRow(shop, R.id.categories_list, 2);
		ShopCategoryActivity category = next(shop, ShopCategoryActivity.class);
		// Category row 2 lists two articles, and row 1 among them is the one checked here.
		assertEquals(2, ((ListView) category.findViewById(R.id.articles_list)).getCount());
		View row = tapRow(category, R.id.articles_list, 1);
		assertEquals("Pilatus railway", text(row, R.id.article_title));
		assertEquals("CHF 19.90", text(row, R.id.article_price));

		ArticleDetailActivity detail = next(category, ArticleDetailActivity.class);
		assertEquals("Pilatus railway", text(detail, R.id.article_title));
		assertEquals("The steepest cogwheel railway in the world.", text(detail, R.id.article_abstract));
		assertEquals("CHF 19.90", text(detail, R.id.article_price));
		assertEquals("Up Mount Pilatus above Lucerne on the steepest cogwheel railway in the world.", text(detail, R.id.article_description));
	}

	@Test
	public void purchaseOpensCartBannerCountsKeepsCartOnRotationAndLeavingShopClearsIt() {
		ActivityController<ShopActivity> controller = openShop();
		ShopActivity shop = controller.get();
		View banner = shop.findViewById(R.id.basket_banner);
		assertEquals(View.GONE, banner.getVisibility());

		CartActivity cart = buy(2, 1);
		assertEquals("1 articles", cart.count.getText().toString());
		// The banner stays gone until the shop resumes, so the pause and resume make it read the
		// cart again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("1", text(shop, R.id.basket_article_count));
		banner.performClick();
		next(shop, CartActivity.class);
		// Recreating the activity, as on rotation, keeps the article in the cart.
		controller.recreate();
		assertEquals(1, ShoppingState.getArticleCount());

		// Destroying the shop clears the local cart and, as showCart confirms, the server's cart
		// as well. onError does nothing, so a failed request leaves waitFor to time out.
		controller.pause().stop().destroy();
		assertEquals(0, ShoppingState.getArticleCount());
		final Cart[] onServer = new Cart[1];
		Api.showCart(shop, ShoppingState.session, new ApiCallback<Cart>() {
			public void onResult(Cart result) {
				onServer[0] = result;
			}

			public void onError(int code, String message) {
			}
		});
		waitFor(() -> onServer[0] != null);
		assertTrue(onServer[0].articles.isEmpty());
	}

	@Test
	public void cartShowsLinesAndTotalRemovesAndInforms() {
		// The article at 19.90 is bought once and the article at 29.90 twice: 19.90 + 2 × 29.90 =
		// 79.70.
		buy(2, 1);
		buy(1, 0);
		final CartActivity cart = buy(1, 0);
		ListView lines = (ListView) cart.findViewById(R.id.articles_list);
		assertEquals("3 articles", cart.count.getText().toString());
		View pilatus = lines.getAdapter().getView(1, null, lines);
		assertEquals("Pilatus railway", text(pilatus, R.id.article_title));
		assertEquals("1 × CHF 19.90", text(pilatus, R.id.article_price));
		assertEquals("2 × CHF 29.90", text(lines.getAdapter().getView(2, null, lines), R.id.article_price));
		assertEquals("Total: CHF 79.70", text(cart, R.id.articles_total));
		assertTrue(cart.findViewById(R.id.button_confirm).isEnabled());

		pilatus.findViewById(R.id.article_remove).performClick();
		// Removing the single 19.90 line leaves 79.70 − 19.90 = 59.80 and one line fewer. The
		// answer arrives later, so the test waits for the new total.
		waitFor(() -> text(cart, R.id.articles_total).equals("Total: CHF 59.80"));
		assertEquals(2, lines.getCount());
		// The 29.90 line now at row 1 holds two units and goes in one removal, leaving the cart
		// empty and the confirm button disabled.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.article_remove).performClick();
		waitFor(() -> !cart.findViewById(R.id.button_confirm).isEnabled());
		assertEquals("0 articles", cart.count.getText().toString());

		// The shipping info only shows a dialog and leaves the cart open. Continue finishes the
		// cart screen.
		cart.findViewById(R.id.articles_ship).performClick();
		assertEquals(cart.getString(R.string.info_shipping), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(cart.isFinishing());
		cart.findViewById(R.id.button_continue).performClick();
		assertTrue(cart.isFinishing());
	}
}

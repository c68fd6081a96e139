package com.fenvozo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.fenvozo.TestSupport;
import com.fenvozo.model.Cart;
import com.fenvozo.model.OrderPrepare;
import com.fenvozo.model.Session;
import com.fenvozo.ui.shop.ShoppingState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.function.Consumer;

/**
 * The shop's API as the screens use it: sign-up and the paths of an answer through JsonAjaxCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The session is static in ShoppingState, so it is cleared after each test to keep the next
	 * one signed out.
	 */
	@After
	public void forgetSession() {
		ShoppingState.setSession(null);
	}

	@Test
	public void signUpSendsMd5OfEmailAndItsSessionServes() throws Exception {
		TestSupport.server();
		// registered on the shop's site before: one with the md5 of the address, one with another password
		register("anna@example.com", "6b56db1f84a3997b902509d3fbf0a306");
		register("otto@example.com", "secret");

		Answer<Session> anna = call(cb -> Api.signup(context, "anna@example.com", cb));
		ShoppingState.setSession(anna.result);
		assertTrue(ShoppingState.isSessionValid());
		Answer<Cart> cart = call(cb -> Api.showCart(context, ShoppingState.session, cb));
		assertEquals(0, cart.result.articles.size());

		Answer<Session> otto = call(cb -> Api.signup(context, "otto@example.com", cb));
		// Otto's stored password differs from the md5 the app sends, so the shop refuses the
		// sign-up.
		assertEquals(Api.ERROR_INVALID_PASSWORD, otto.code);
		assertEquals("The password does not match this email address", otto.message);
	}

	@Test
	public void answersReachTheCallerByEachPath() throws Exception {
		TestSupport.server();
		// a result
		Answer<Session> init = call(cb -> Api.init(context, cb));
		// The server was just reset, so a new session holds no subscriptions.
		assertTrue(init.result.subscriptions.isEmpty());

		// an error_code answer without text of its own: the code's entry, then each field error
		Answer<OrderPrepare> prepare = call(cb -> Api.checkOutPrepare(context, init.result, true, "Walter", "",
				"Bahnhofstrasse 1", "8001", "Zürich", "167", "walter@example.com", "2", "", cb));
		assertEquals(Api.ERROR_INVALID_CHECK_OUT_DATA, prepare.code);
		assertEquals("Invalid Check Out Data\nPlease enter your last name\nYour cart is empty", prepare.message);

		// an answer that isn't JSON
		Answer<Session> xml = fetchAsSession("http://media.example/app/a_clips/hdmatterhorn01/overlays.xml");
		assertEquals(Api.ERROR_RESPONSE, xml.code);

		// no answer: the beacon host does not resolve here
		Answer<JSONObject> none = call(cb -> Api.getValues(context, cb));
		assertEquals(Api.ERROR_REQUEST, none.code);
	}

	/**
	 * done is volatile and written last, so once the polling thread sees it, the result, code and
	 * message written before it are visible too.
	 */
	private static class Answer<T> implements ApiCallback<T> {
		T result;
		int code;
		String message;
		volatile boolean done;

		public void onResult(T result) {
			this.result = result;
			done = true;
		}

		public void onError(int code, String message) {
			this.code = code;
			this.message = message;
			done = true;
		}
	}

	/**
	 * Either callback ends the wait; if neither comes, waitFor fails after 20 s.
	 */
	private static <T> Answer<T> call(Consumer<ApiCallback<T>> request) {
		final Answer<T> answer = new Answer<>();
		request.accept(answer);
		TestSupport.waitFor(() -> answer.done);
		return answer;
	}

	/** Fetches url with the JsonAjaxCallback that Api reads a Session with. */
	@SuppressWarnings("unchecked")
	private Answer<Session> fetchAsSession(String url) throws Exception {
		// Walks Api's anonymous classes Api$1, Api$2, … and takes the first whose parseResult
		// answers a Session, so their order in Api decides which one is used.
		for (int i = 1; ; i++) {
			Class<?> type = Class.forName(Api.class.getName() + "$" + i);
			if (type.getDeclaredMethod("parseResult", String.class).getReturnType() == Session.class) {
				// The callback is the one argument passed to this constructor.
				Constructor<?> constructor = type.getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				final Answer<Session> answer = new Answer<>();
				new AQuery(context).ajax(url, String.class, (AjaxCallback<String>) constructor.newInstance(answer));
				TestSupport.waitFor(() -> answer.done);
				return answer;
			}
		}
	}

	/** Signs a user up with a password of its own, as the shop's web site does. */
	private static void register(String email, String pass) throws Exception {
		// Only the @ is escaped as %40; every other character of email and pass goes into the
		// query as it is.
		try (InputStream in = new URL("http://www.shop.example/mobile_app.php?action=signup&source=android&email="
				+ email.replace("@", "%40") + "&pass=" + pass).openStream()) {
			in.readAllBytes();
		}
	}
}

/*
 * Stand-in for the shop's server (www.shop.example/mobile_app.php) and the media hosts
 * (media.example, and iapp.videoportal.example for the clips' images), which can't be had here. Started in-process by the tests and the start
 * launcher; listens on port 80 of the address that www.shop.example resolves to (stubs/hosts).
 * Its data sits in stubs/server/data; every order stays unpaid until a test calls markPaid.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ShopServer {

	static final String SUBSCRIPTION_ARTICLE_ID = "bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4";
	private static final String PAY_URL = "http://www.shop.example/pay?order=";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final List<String> SALUTATIONS = Arrays.asList("1", "2");
	private static final List<String> PAYMENT_OPTIONS = Arrays.asList("1", "2", "4");
	private static final List<String> SESSION_ACTIONS = Arrays.asList("get_banner", "movie_detail", "shop_list",
			"add_to_cart", "remove_from_cart", "show_cart", "shop_cart_clear", "check_out_prepare", "check_out",
			"movie_download");

	private static ShopServer instance;

	private final Catalogue catalogue = new Catalogue();
	private final Map<String, Visit> sessions = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, String> banners = new HashMap<>();
	private final List<String> downloads = new ArrayList<>();
	private int lastId = 1000;

	/** A session: its user (null after init), cart (article id to count) and accepted voucher. */
	private static class Visit {
		final String id = UUID.randomUUID().toString().replace("-", "");
		User user;
		final Map<String, Integer> cart = new LinkedHashMap<>();
		String voucher;
	}

	private static class User {
		String id, email, pass;
	}

	private static class Order {
		String id, urlSuccess, urlCancel;
		User user;
		final Map<String, Integer> lines = new LinkedHashMap<>();
		BigDecimal total;
		LocalDate paidOn;
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized ShopServer start() {
		if (instance == null) {
			ShopServer server = new ShopServer();
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.shop.example"), 80), 0);
				http.createContext("/", server::handle);
				http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "shop-server");
					t.setDaemon(true);
					return t;
				}));
				http.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			instance = server;
		}
		return instance;
	}

	/** Drops sessions, users, carts, orders, downloads and banner overrides. */
	public synchronized void reset() {
		sessions.clear();
		users.clear();
		orders.clear();
		banners.clear();
		downloads.clear();
	}

	/** A test's own call: banner position answers src ("" for none); null goes back to the data file. */
	public synchronized void setBanner(String position, String src) {
		if (src == null)
			banners.remove(position);
		else
			banners.put(position, src);
	}

	/** A test's own call, the payment service's part: marks the order paid. */
	public synchronized void markPaid(String orderId) {
		markPaid(orderId, LocalDate.now());
	}

	/** As markPaid(orderId), paid on the given day (a subscription runs a year from it). */
	public synchronized void markPaid(String orderId, LocalDate paidOn) {
		Order order = orders.get(orderId);
		if (order == null)
			throw new IllegalArgumentException("no order " + orderId);
		order.paidOn = paidOn;
	}

	/** A test's own call: the ids of the orders placed since reset, oldest first. */
	public synchronized List<String> orders() {
		return new ArrayList<>(orders.keySet());
	}

	/** A test's own call: the movie ids that movie_download recorded since reset, oldest first. */
	public synchronized List<String> downloads() {
		return new ArrayList<>(downloads);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
			if (path.equals("/mobile_app.php"))
				send(exchange, 200, "application/json; charset=utf-8", answer(params).toString().getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/pay"))
				payPage(exchange, first(params, "order"));
			else {
				File file = catalogue.media(path);
				if (file == null)
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "text/xml; charset=utf-8",
							Files.readAllBytes(file.toPath()));
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized JsonElement answer(Map<String, List<String>> p) {
		String action = first(p, "action");
		if ("init".equals(action))
			return session(newVisit(null));
		if ("signup".equals(action))
			return signup(first(p, "email"), first(p, "pass"), first(p, "source"));
		if (!SESSION_ACTIONS.contains(action))
			return error(6, "Unknown action: " + action);
		Visit visit = sessions.get(first(p, "session_id"));
		if (visit == null)
			return error(1, "Your session has expired, please start a new one");
		String articleId = first(p, "article_id");
		switch (action) {
		case "get_banner":
			return banner(first(p, "position"));
		case "movie_detail":
			if (p.containsKey("movie_id"))
				return movieDetail(first(p, "movie_id"));
			// movie_id[] repeated, perhaps not at all
			JsonObject details = new JsonObject();
			for (String id : p.getOrDefault("movie_id[]", new ArrayList<>()))
				details.add(id, movieDetail(id));
			return details;
		case "shop_list":
			return catalogue.categories.deepCopy();
		case "add_to_cart":
			if (!catalogue.articles.containsKey(articleId))
				return error(7, "This article is not available");
			visit.cart.merge(articleId, 1, Integer::sum);
			return cart(visit);
		case "remove_from_cart":
			if (visit.cart.remove(articleId) == null)
				return error(7, "This article is not in your cart");
			return cart(visit);
		case "show_cart":
			return cart(visit);
		case "shop_cart_clear":
			visit.cart.clear();
			visit.voucher = null;
			return cart(visit);
		case "check_out_prepare":
			return checkOutPrepare(visit, p);
		case "check_out":
			return checkOut(visit, p);
		default: // movie_download
			downloads.add(first(p, "movie_id"));
			JsonObject download = new JsonObject();
			download.addProperty("movie_id", first(p, "movie_id"));
			return download;
		}
	}

	private JsonElement signup(String email, String pass, String source) {
		if (email == null || !EMAIL.matcher(email).matches())
			return error(2, "Please enter a valid email address");
		if (pass == null || pass.isEmpty())
			return error(3, "Please enter a password");
		if (!"android".equals(source))
			return error(5, "Unknown source: " + source);
		User user = users.get(email);
		if (user == null) {
			user = new User();
			user.id = String.valueOf(++lastId);
			user.email = email;
			user.pass = pass;
			users.put(email, user);
		} else if (!user.pass.equals(pass)) {
			return error(4, "The password does not match this email address");
		}
		return session(newVisit(user));
	}

	private Visit newVisit(User user) {
		Visit visit = new Visit();
		visit.user = user;
		sessions.put(visit.id, visit);
		return visit;
	}

	/** The session with the user's paid subscriptions, each valid a year from its payment. */
	private JsonObject session(Visit visit) {
		JsonObject session = new JsonObject();
		session.addProperty("session_id", visit.id);
		JsonArray subscriptions = new JsonArray();
		if (visit.user != null) {
			session.addProperty("user_id", visit.user.id);
			orders.values().stream()
					.filter(o -> o.user == visit.user && o.paidOn != null && o.lines.containsKey(SUBSCRIPTION_ARTICLE_ID))
					.sorted(Comparator.comparing(o -> o.paidOn))
					.forEach(o -> {
						JsonObject subscription = new JsonObject();
						subscription.addProperty("article_id", SUBSCRIPTION_ARTICLE_ID);
						subscription.addProperty("valid_until", o.paidOn.plusYears(1).toString());
						subscriptions.add(subscription);
					});
		}
		session.add("articles", subscriptions);
		return session;
	}

	private JsonObject banner(String position) {
		String src = banners.get(position);
		if (src == null)
			src = position != null && catalogue.banners.containsKey(position) ? Catalogue.MEDIA_URL + catalogue.banners.getProperty(position) : "";
		JsonObject banner = new JsonObject();
		banner.addProperty("src", src);
		return banner;
	}

	private JsonObject movieDetail(String id) {
		JsonArray regions = new JsonArray();
		if (catalogue.regions.containsKey(id)) {
			JsonObject region = new JsonObject();
			region.addProperty("name", catalogue.regions.getProperty(id));
			regions.add(region);
		}
		JsonObject detail = new JsonObject();
		detail.add("region", regions);
		return detail;
	}

	private JsonArray lines(Map<String, Integer> cart) {
		JsonArray lines = new JsonArray();
		cart.forEach((id, count) -> {
			JsonObject article = catalogue.articles.get(id);
			JsonObject line = new JsonObject();
			line.addProperty("id", id);
			line.addProperty("title", article.get("title").getAsString());
			line.addProperty("price", article.get("price").getAsBigDecimal());
			line.addProperty("count", count);
			lines.add(line);
		});
		return lines;
	}

	private BigDecimal sum(Map<String, Integer> cart) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map.Entry<String, Integer> line : cart.entrySet())
			sum = sum.add(catalogue.articles.get(line.getKey()).get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(line.getValue())));
		return sum;
	}

	private JsonObject cart(Visit visit) {
		JsonObject cart = new JsonObject();
		cart.add("articles", lines(visit.cart));
		cart.addProperty("total_price", sum(visit.cart));
		return cart;
	}

	/** Totals of the session's cart for delivery to the country, with its voucher. */
	private JsonObject totals(Visit visit, String countryId) {
		BigDecimal sum = sum(visit.cart);
		BigDecimal shipping = BigDecimal.ZERO;
		for (String id : visit.cart.keySet())
			if (catalogue.shipped.get(id))
				shipping = catalogue.homeCountryId.equals(countryId) ? catalogue.shippingHome : catalogue.shippingAbroad;
		BigDecimal discount = visit.voucher == null ? BigDecimal.ZERO
				: sum.multiply(catalogue.vouchers.get(visit.voucher)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		JsonObject totals = new JsonObject();
		totals.add("articles", lines(visit.cart));
		totals.addProperty("total_sum", sum);
		totals.addProperty("total_shipping", shipping);
		totals.addProperty("total_discount", discount);
		totals.addProperty("total_sum_total", sum.add(shipping).subtract(discount));
		totals.addProperty("total_count", visit.cart.values().stream().mapToInt(Integer::intValue).sum());
		return totals;
	}

	/** Error 8 with one entry per faulty field, as ApiError.ErrorPair reads them; null when all is well. */
	private JsonObject checkOutErrors(Visit visit, Map<String, List<String>> p) {
		String email = first(p, "contact_email");
		String payment = first(p, "payment_option_id");
		JsonArray errors = new JsonArray();
		check(errors, "contact_salutation_id", SALUTATIONS.contains(first(p, "contact_salutation_id")), "Please choose Mr or Mrs");
		check(errors, "contact_firstname", filled(p, "contact_firstname"), "Please enter your first name");
		check(errors, "contact_surename", filled(p, "contact_surename"), "Please enter your last name");
		check(errors, "contact_address", filled(p, "contact_address"), "Please enter your address");
		check(errors, "contact_zip", filled(p, "contact_zip"), "Please enter your zip code");
		check(errors, "contact_city", filled(p, "contact_city"), "Please enter your city");
		check(errors, "contact_country_id", filled(p, "contact_country_id"), "Please choose your country");
		check(errors, "contact_email", email != null && EMAIL.matcher(email).matches(), "Please enter a valid email address");
		check(errors, "contact_email_confirmation", Objects.equals(email, first(p, "contact_email_confirmation")), "The email addresses do not match");
		check(errors, "payment_option_id", PAYMENT_OPTIONS.contains(payment)
				&& (!"1".equals(payment) || catalogue.homeCountryId.equals(first(p, "contact_country_id"))), "Please choose a payment option offered in your country");
		check(errors, "terms_and_conditions", "1".equals(first(p, "terms_and_conditions")), "Please accept the terms and conditions");
		check(errors, "count", !visit.cart.isEmpty(), "Your cart is empty");
		if (errors.size() == 0)
			return null;
		JsonObject error = new JsonObject();
		error.addProperty("error_code", 8);
		error.add("errors", errors);
		return error;
	}

	private JsonObject checkOutPrepare(Visit visit, Map<String, List<String>> p) {
		JsonObject error = checkOutErrors(visit, p);
		if (error != null)
			return error;
		String code = first(p, "voucher_code");
		visit.voucher = catalogue.vouchers.containsKey(code) ? code : null;
		JsonObject totals = totals(visit, first(p, "contact_country_id"));
		totals.addProperty("voucher_status", code == null ? 0 : visit.voucher != null ? 1 : 2);
		return totals;
	}

	/** Places the order, unpaid, and empties the cart; the answer leads to this server's payment page. */
	private JsonObject checkOut(Visit visit, Map<String, List<String>> p) {
		JsonObject error = checkOutErrors(visit, p);
		if (error != null)
			return error;
		Order order = new Order();
		order.id = String.valueOf(++lastId);
		order.user = visit.user != null ? visit.user : users.get(first(p, "contact_email"));
		order.lines.putAll(visit.cart);
		order.total = totals(visit, first(p, "contact_country_id")).get("total_sum_total").getAsBigDecimal();
		order.urlSuccess = first(p, "url_success");
		order.urlCancel = first(p, "url_cancel");
		orders.put(order.id, order);
		visit.cart.clear();
		visit.voucher = null;
		JsonObject answer = new JsonObject();
		answer.addProperty("order_id", order.id);
		answer.addProperty("url", PAY_URL + order.id);
		return answer;
	}

	/**
	 * The payment page of an order: it states the amount and leads back to the app's cancel URL, or
	 * once paid (paying is the payment service's part) to its success URL.
	 */
	private void payPage(HttpExchange exchange, String orderId) throws IOException {
		Order order;
		synchronized (this) {
			order = orders.get(orderId);
		}
		if (order == null) {
			send(exchange, 404, "text/plain", "No such order".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String page = "<html><body><h1>Payment</h1><p>Order " + order.id + ": CHF " + order.total + "</p>"
				+ (order.paidOn != null ? "<p>Paid.</p>" + link(order.urlSuccess, "Continue") : "<p>Not paid yet.</p>" + link(order.urlCancel, "Cancel"))
				+ "</body></html>";
		send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String link(String url, String text) {
		return url == null ? "" : "<p><a href=\"" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\">" + text + "</a></p>";
	}

	private static void check(JsonArray errors, String field, boolean ok, String message) {
		if (!ok) {
			JsonObject pair = new JsonObject();
			pair.addProperty(field, message);
			errors.add(pair);
		}
	}

	private static boolean filled(Map<String, List<String>> p, String key) {
		String value = first(p, key);
		return value != null && !value.trim().isEmpty();
	}

	private static JsonObject error(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error_code", code);
		error.addProperty("error_message", message);
		return error;
	}

	private static String first(Map<String, List<String>> p, String key) {
		List<String> values = p.get(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static Map<String, List<String>> params(String query) {
		Map<String, List<String>> params = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

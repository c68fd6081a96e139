/*
 * Part of the shop server stand-in: the data it serves, read from the plain files in
 * stubs/server/data (shop.json, clips.properties, banners.properties, media/).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

class Catalogue {

	static final String MEDIA_URL = "http://media.example";

	final File dir;

	/** shop_list's answer: the categories with their articles in full. */
	final JsonArray categories = new JsonArray();

	/** Every article by id (highlights included once). */
	final Map<String, JsonObject> articles = new LinkedHashMap<>();

	/** Whether each article is shipped (all but those of the "ABO" category). */
	final Map<String, Boolean> shipped = new LinkedHashMap<>();

	/** Voucher code to discount in percent. */
	final Map<String, BigDecimal> vouchers = new LinkedHashMap<>();

	final BigDecimal shippingHome;
	final BigDecimal shippingAbroad;
	final String homeCountryId;

	/** Clip id to region name. */
	final Properties regions;

	/** Banner position to the path of its image on the media host. */
	final Properties banners;

	/** Reads the data directory: the system property shopserver.data, else stubs/server/data. */
	Catalogue() {
		dir = new File(System.getProperty("shopserver.data", "stubs/server/data")).getAbsoluteFile();
		try {
			regions = properties("clips.properties");
			banners = properties("banners.properties");
			JsonObject shop;
			try (Reader in = Files.newBufferedReader(new File(dir, "shop.json").toPath(), StandardCharsets.UTF_8)) {
				shop = JsonParser.parseReader(in).getAsJsonObject();
			}
			JsonObject shipping = shop.getAsJsonObject("shipping");
			homeCountryId = shipping.get("home_country_id").getAsString();
			shippingHome = shipping.get("home").getAsBigDecimal();
			shippingAbroad = shipping.get("abroad").getAsBigDecimal();
			for (Map.Entry<String, JsonElement> v : shop.getAsJsonObject("vouchers").entrySet())
				vouchers.put(v.getKey(), v.getValue().getAsBigDecimal());
			JsonArray highlights = null;
			for (JsonElement c : shop.getAsJsonArray("categories")) {
				JsonObject category = c.getAsJsonObject();
				if (category.has("highlights")) {
					highlights = category.getAsJsonArray("highlights");
					category.remove("highlights");
					category.add("articles", new JsonArray());
				}
				for (JsonElement a : category.getAsJsonArray("articles")) {
					JsonObject article = a.getAsJsonObject();
					article.add("article_category_id", category.get("article_category_id"));
					article.add("article_category", category.get("article_category"));
					article.addProperty("image", MEDIA_URL + article.get("image").getAsString());
					articles.put(article.get("id").getAsString(), article);
					shipped.put(article.get("id").getAsString(), !"ABO".equals(category.get("article_category").getAsString()));
				}
				categories.add(category);
			}
			// the highlight category lists articles of the other categories by id
			for (JsonElement c : categories) {
				if (c.getAsJsonObject().get("article_category_id").getAsInt() == -1 && highlights != null)
					for (JsonElement id : highlights)
						c.getAsJsonObject().getAsJsonArray("articles").add(articles.get(id.getAsString()));
			}
		} catch (IOException e) {
			throw new IllegalStateException("shop server data not readable in " + dir, e);
		}
	}

	private Properties properties(String name) throws IOException {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/** A file of the media host, or null when the path names none. */
	File media(String path) {
		File root = new File(dir, "media");
		File file = new File(root, path).toPath().normalize().toFile();
		return file.toPath().startsWith(root.toPath()) && file.isFile() ? file : null;
	}
}

/*
 * Wraps the shop's HTTP API as static, fire-and-forget calls: each method builds a GET query
 * string from name-value pairs, appends it to a fixed endpoint and starts the request through
 * AQuery. The response string goes to a JsonAjaxCallback, which sends a missing body or an error
 * object to ApiCallback.onError and otherwise passes the body to that call's parseResult override,
 * which uses Gson for model classes and org.json for a raw JSONObject. Every method except
 * getValues, signup and init reads session.session_id, so callers need a Session from init or
 * signup first. No method returns data; results arrive only through the callback.
 */
package com.fenvozo.api;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.db.LocalData;
import com.fenvozo.model.ApiError;
import com.fenvozo.model.Article;
import com.fenvozo.model.Cart;
import com.fenvozo.model.CartArticle;
import com.fenvozo.model.Category;
import com.fenvozo.model.Order;
import com.fenvozo.model.OrderPrepare;
import com.fenvozo.model.Session;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * Parameter values sent by the calls below; the language value is picked on each call from
     * LocalData.isGerman(), so "de" when it returns true and "en" otherwise.
     */
    private static final String VALUE_SOURCE_ANDROID = "android";
    private static final String VALUE_LANG_DE = "de";
    private static final String VALUE_LANG_EN = "en";
    /**
     * Sent as terms_and_conditions by both checkout calls, so every checkout request declares the
     * terms accepted.
     */
    private static final String VALUE_CHECKED = "1";
    /**
     * Salutation ids: checkOutPrepare and checkOut send "1" when male is true and "2" when it is
     * false.
     */
    private static final String VALUE_MALE = "1";
    private static final String VALUE_FEMALE = "2";
    private static final String VALUE_ACTION_CHECK_OUT_PREPARE = "check_out_prepare";
    private static final String VALUE_ACTION_CHECK_OUT = "check_out";
    private static final String VALUE_ACTION_ADD_TO_CART = "add_to_cart";
    private static final String VALUE_ACTION_REMOVE_FROM_CART = "remove_from_cart";
    private static final String VALUE_ACTION_SHOW_CART = "show_cart";
    private static final String VALUE_ACTION_SIGNUP = "signup";
    private static final String VALUE_ACTION_SHOP_LIST = "shop_list";

    /**
     * Query parameter names, except KEY_ADD_DOWNLOAD, KEY_GET_BANNER, KEY_CLEAR_CART and
     * KEY_MOVIE_DETAILS, which are sent as values of the action parameter.
     */
    private static final String KEY_PASS = "pass";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_VAUCHER = "voucher_code";
    private static final String KEY_LANG_ID = "lang_id";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_ACTION = "action";
    private static final String KEY_CONTACT_SALUTATION_ID = "contact_salutation_id";
    private static final String KEY_CONTACT_FIRSTNAME = "contact_firstname";
    private static final String KEY_CONTACT_SURENAME = "contact_surename";
    private static final String KEY_CONTACT_ADDRESS = "contact_address";
    private static final String KEY_CONTACT_ZIP = "contact_zip";
    private static final String KEY_CONTACT_CITY = "contact_city";
    private static final String KEY_CONTACT_COUNTRY_ID = "contact_country_id";
    private static final String KEY_CONTACT_EMAIL = "contact_email";
    private static final String KEY_CONTACT_EMAIL_CONFIRMATION = "contact_email_confirmation";
    private static final String KEY_TERMS_AND_CONDITIONS = "terms_and_conditions";
    private static final String KEY_PAYMENT_OPTION_ID = "payment_option_id";
    private static final String KEY_ARTICLE_ID = "article_id";

    private static final String KEY_ADD_DOWNLOAD ="movie_download";
    private static final String KEY_GET_BANNER = "get_banner";
    private static final String KEY_CLEAR_CART = "shop_cart_clear";

    private static final String KEY_URL_SUCCESS = "url_success";
    private static final String KEY_URL_CANCEL = "url_cancel";
    private static final String KEY_MOVIE_DETAILS = "movie_detail";

    /**
     * Negative codes are produced locally by JsonAjaxCallback: -1 when no body arrived, -2 when
     * the body could not be read even as an ApiError.
     */
    public static final int ERROR_REQUEST = -1;
    public static final int ERROR_RESPONSE = -2;

    /**
     * The positive codes are not produced in this class; error_code values from the server reach
     * onError unchanged, and these constants let callers compare against them.
     */
    public static final int ERROR_INVALID_SESSION_PARAMETER = 1;
    public static final int ERROR_INVALID_EMAIL_ADDRESS = 2;
    public static final int ERROR_EMPTY_PASSWORD = 3;
    public static final int ERROR_INVALID_PASSWORD = 4;
    public static final int ERROR_INVALID_SOURCE = 5;
    public static final int ERROR_INVALID_ACTION = 6;
    public static final int ERROR_INVALID_ARTICLE = 7;
    public static final int ERROR_INVALID_CHECK_OUT_DATA = 8;

    private static final String VALUE_INIT = "init";

    /**
     * Fetches a fixed JSON document from a separate host and sends no query parameters and no
     * session.
     */
    public static void getValues(Context context, ApiCallback<JSONObject> callback) {
        String uri ="http://beacon.example/app/zoom.json";

        ALog.v(uri);
        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(callback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });
    }

    /**
     * Sends the movie_download action with the session and the given movie id, and returns the
     * server's reply as a raw JSONObject.
     */
    public static void addDownload(Context context,Session session,String movie,
                                  ApiCallback<JSONObject> callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, KEY_ADD_DOWNLOAD));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair("movie_id", movie));

        // format percent-encodes each name and value as UTF-8 and joins the pairs with &, keeping
        // list order; for example, movie "7" with session id "ab12" gives
        // action=movie_download&session_id=ab12&movie_id=7, and a space in a value becomes +.
        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(callback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });
    }


    /**
     * Obtains a Session, either by signing up with an email or, when email is null, by falling
     * back to init.
     */
    public static void signup(Context context, String email, ApiCallback<Session> callback) {
        ALog.d("Calling signup API");
        // A null email skips the signup request and makes the init request instead; the same
        // callback receives that Session.
        if (email == null) {
            init(context, callback);
        } else {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_SIGNUP));
            params.add(new BasicNameValuePair(KEY_LANG_ID, LocalData.isGerman() ? VALUE_LANG_DE : VALUE_LANG_EN));
            params.add(new BasicNameValuePair(KEY_EMAIL, email));
            // The pass value is derived from the email by StringUtil.md5, so no password is taken
            // from the caller and the same email always sends the same pass.
            params.add(new BasicNameValuePair(KEY_PASS, StringUtil.md5(email)));
            params.add(new BasicNameValuePair(KEY_SOURCE, VALUE_SOURCE_ANDROID));

            String queryString = URLEncodedUtils.format(params, "utf-8");

            String uri = "http://www.shop.example/mobile_app.php?" + queryString;
            ALog.v(uri);

            AQuery aq = new AQuery(context);
            aq.ajax(uri, String.class, new JsonAjaxCallback<Session>(callback) {
                @Override
                protected Session parseResult(String result) {
                    // Session is parsed with the yyyy-MM-dd date pattern, matching init; the other
                    // model calls use a default Gson without this pattern.
                    return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(result, Session.class);
                }
            });
        }
    }
    /**
     * Sends the shop_cart_clear action for the session and returns the reply as a raw JSONObject.
     */
    public static void clearCart(Context context, Session session, ApiCallback<JSONObject> apiCallback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, KEY_CLEAR_CART));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(apiCallback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });
    }
    /**
     * Requests the banner for positionIdx, sent unchanged as the position parameter, and returns
     * the reply as a raw JSONObject.
     */
    public static void getBanner(Context context, Session session,String positionIdx, ApiCallback<JSONObject> apiCallback) {
        ALog.d("Calling add_to_cart API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, KEY_GET_BANNER));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair("position", positionIdx));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v("URI BANNER"+uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(apiCallback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });


    }

    /**
     * Requests details for several movies in one call by repeating the movie_id[] parameter once
     * per id.
     */
    public static void getMovieDetails(Context context, Session session,ArrayList<String> movieId, ApiCallback<JSONObject> apiCallback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, KEY_MOVIE_DETAILS));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        // For ids ["7", "9"] the query gains movie_id%5B%5D=7&movie_id%5B%5D=9, because format
        // also encodes the brackets; an empty list sends only action and session_id.
        for (String movie : movieId) {
            params.add(new BasicNameValuePair("movie_id[]", movie));
        }

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(apiCallback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });

    }
    /**
     * Single-movie overload: sends one plain movie_id parameter without brackets.
     */
    public static void getMovieDetails(Context context, Session session,String movieId, ApiCallback<JSONObject> apiCallback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, KEY_MOVIE_DETAILS));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair("movie_id", movieId));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<JSONObject>(apiCallback) {
            @Override
            protected JSONObject parseResult(String result) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                return response;
            }
        });

    }
    /**
     * Adds the article's id to the session's cart; the body is not parsed.
     */
    public static void addToCart(Context context, Session session, Article article, ApiCallback<Void> callback) {
        ALog.d("Calling add_to_cart API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_ADD_TO_CART));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair(KEY_ARTICLE_ID, article.id));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        // No parseResult override, so the base method returns null and any non-error reply reaches
        // onResult(null); only a null body or an error_code reply reaches onError.
        aq.ajax(uri, String.class, new JsonAjaxCallback<Void>(callback));
    }

    /**
     * Removes a cart entry by the CartArticle's id; the reply is handled the same way as in
     * addToCart.
     */
    public static void removeFromCart(Context context, Session session, CartArticle article, ApiCallback<Void> callback) {
        ALog.d("Calling remove_from_cart API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_REMOVE_FROM_CART));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair(KEY_ARTICLE_ID, article.id));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<Void>(callback));
    }

    /**
     * Loads the session's cart in the chosen language and maps the whole reply onto Cart.
     */
    public static void showCart(Context context, Session session, ApiCallback<Cart> callback) {
        ALog.d("Calling show_cart API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_SHOW_CART));
        params.add(new BasicNameValuePair(KEY_LANG_ID, LocalData.isGerman() ? VALUE_LANG_DE : VALUE_LANG_EN));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<Cart>(callback) {
            @Override
            protected Cart parseResult(String result) {
                return new Gson().fromJson(result, Cart.class);
            }
        });
    }

    /**
     * Sends the contact and payment data for a checkout preview and maps the reply onto
     * OrderPrepare; the salutation and terms values are filled in from the constants above.
     */
    public static void checkOutPrepare(Context context, Session session, boolean male, String firstname,
                                       String surename, String address, String zip,
                                       String city, String country_id, String email, String payment_option_id,
                                       String vaucher, ApiCallback<OrderPrepare> callback) {
        ALog.d("Calling check_out_prepare API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_CHECK_OUT_PREPARE));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair(KEY_CONTACT_SALUTATION_ID, male ? VALUE_MALE : VALUE_FEMALE));
        params.add(new BasicNameValuePair(KEY_CONTACT_FIRSTNAME, firstname));
        params.add(new BasicNameValuePair(KEY_CONTACT_SURENAME, surename));
        params.add(new BasicNameValuePair(KEY_CONTACT_ADDRESS, address));
        params.add(new BasicNameValuePair(KEY_CONTACT_ZIP, zip));
        params.add(new BasicNameValuePair(KEY_CONTACT_CITY, city));
        params.add(new BasicNameValuePair(KEY_CONTACT_COUNTRY_ID, country_id));
        params.add(new BasicNameValuePair(KEY_CONTACT_EMAIL, email));
        // The same email is sent as both the email and its confirmation, so the two always match.
        params.add(new BasicNameValuePair(KEY_CONTACT_EMAIL_CONFIRMATION, email));

        params.add(new BasicNameValuePair(KEY_PAYMENT_OPTION_ID, payment_option_id));
        params.add(new BasicNameValuePair(KEY_TERMS_AND_CONDITIONS, VALUE_CHECKED));
        // vaucher must not be null, as length() is called on it; an empty string leaves the
        // voucher_code parameter out, while any other value is sent.
        if (vaucher.length() > 0) {
            params.add(new BasicNameValuePair(KEY_VAUCHER, vaucher));
        }

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<OrderPrepare>(callback) {
            @Override
            protected OrderPrepare parseResult(String result) {
                return new Gson().fromJson(result, OrderPrepare.class);
            }
        });
    }

    /**
     * Places the order with the same contact and payment parameters as checkOutPrepare, plus the
     * two return URLs, without a voucher, and maps the reply onto Order.
     */
    public static void checkOut(Context context, Session session, boolean male, String firstname,
                                String surename, String address, String zip,
                                String city, String country_id, String email, String payment_option_id,
                                String urlSuccess, String urlCancel,ApiCallback<Order> callback) {
        ALog.d("Calling check_out API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_CHECK_OUT));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));
        params.add(new BasicNameValuePair(KEY_CONTACT_SALUTATION_ID, male ? VALUE_MALE : VALUE_FEMALE));
        params.add(new BasicNameValuePair(KEY_CONTACT_FIRSTNAME, firstname));
        params.add(new BasicNameValuePair(KEY_CONTACT_SURENAME, surename));
        params.add(new BasicNameValuePair(KEY_CONTACT_ADDRESS, address));
        params.add(new BasicNameValuePair(KEY_CONTACT_ZIP, zip));
        params.add(new BasicNameValuePair(KEY_CONTACT_CITY, city));
        params.add(new BasicNameValuePair(KEY_CONTACT_COUNTRY_ID, country_id));
        params.add(new BasicNameValuePair(KEY_CONTACT_EMAIL, email));
        params.add(new BasicNameValuePair(KEY_CONTACT_EMAIL_CONFIRMATION, email));
        params.add(new BasicNameValuePair(KEY_PAYMENT_OPTION_ID, payment_option_id));
        params.add(new BasicNameValuePair(KEY_TERMS_AND_CONDITIONS, VALUE_CHECKED));
        // The URLs travel as encoded query values, so characters such as ? and & inside them are
        // percent-encoded rather than splitting the query.
        params.add(new BasicNameValuePair(KEY_URL_SUCCESS, urlSuccess));
        params.add(new BasicNameValuePair(KEY_URL_CANCEL, urlCancel));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<Order>(callback) {
            @Override
            protected Order parseResult(String result) {
                return new Gson().fromJson(result, Order.class);
            }
        });
    }

    /**
     * Starts a session with only the init action and a language; no session_id is sent, and the
     * Session in the reply supplies the session_id that the other calls need.
     */
    public static void init(Context context, ApiCallback<Session> callback) {
        ALog.d("Calling init API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_INIT));
        params.add(new BasicNameValuePair(KEY_LANG_ID, LocalData.isGerman() ? VALUE_LANG_DE : VALUE_LANG_EN));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<Session>(callback) {
            @Override
            protected Session parseResult(String result) {
                return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(result, Session.class);
            }
        });
    }

    /**
     * Loads the shop's categories; the reply must be a top-level JSON array, which Gson maps onto
     * Category[].
     */
    public static void shopList(Context context, Session session, ApiCallback<Category[]> callback) {
        ALog.d("Calling shop_list API");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(KEY_ACTION, VALUE_ACTION_SHOP_LIST));
        params.add(new BasicNameValuePair(KEY_LANG_ID, LocalData.isGerman() ? VALUE_LANG_DE : VALUE_LANG_EN));
        params.add(new BasicNameValuePair(KEY_SESSION_ID, session.session_id));

        String queryString = URLEncodedUtils.format(params, "utf-8");
        String uri = "http://www.shop.example/mobile_app.php?" + queryString;
        ALog.v(uri);

        AQuery aq = new AQuery(context);
        aq.ajax(uri, String.class, new JsonAjaxCallback<Category[]>(callback) {
            @Override
            protected Category[] parseResult(String result) {
                return new Gson().fromJson(result, Category[].class);
            }
        });
    }

    /**
     * Bridges AQuery's string callback to ApiCallback: subclasses override parseResult to turn the
     * body into T, and this class decides between onResult and onError.
     */
    private static class JsonAjaxCallback<T> extends AjaxCallback<String> {
        private ApiCallback<T> callback;

        public JsonAjaxCallback(ApiCallback<T> callback) {
            this.callback = callback;
            // Turns off AQuery's file cache for this request, so each call fetches a fresh reply.
            fileCache(false);
        }

        @Override
        public void callback(String url, String json, AjaxStatus status) {
            ALog.d("API result : " + json);
            // A null body means the request produced no content, so the AjaxStatus message is
            // reported with ERROR_REQUEST.
            if (json == null) {
                callback.onError(ERROR_REQUEST, status.getMessage());
            } else {
                // Only a body that begins exactly with {"error_code" counts as an error here; an
                // error object with other leading characters or key order goes to parseResult like
                // any other body.
                if (json.startsWith("{\"error_code\"")) {
                    checkError(callback, json, null);
                } else {
                    try {
                        // Only JsonSyntaxException from parseResult is caught and handed to
                        // checkError; other exceptions are not caught here.
                        callback.onResult(parseResult(json));
                    } catch (JsonSyntaxException ex) {
                        checkError(callback, json, ex);
                    }
                }
            }
        }

        /**
         * Default for calls that ignore the body, such as addToCart and removeFromCart: it returns
         * null for every body and never throws.
         */
        protected T parseResult(String result) throws JsonSyntaxException {
            return null;
        }

        /**
         * Reads the body as an ApiError and reports its error_code and message; for example,
         * {"error_code":4,...} reaches onError with code 4, which equals ERROR_INVALID_PASSWORD.
         */
        private void checkError(ApiCallback<T> callback, String result, Exception ex) {
            ALog.w("Invalid API result : " + result, ex);
            try {
                ApiError error = new Gson().fromJson(result, ApiError.class);
                callback.onError(error.error_code, error.getMessage());
            } catch (JsonSyntaxException e) {
                // When the body cannot be read even as an ApiError, ERROR_RESPONSE is reported
                // with the message of the first parse failure if there was one, otherwise with the
                // ApiError parse failure's message.
                callback.onError(ERROR_RESPONSE, ex != null ? ex.getLocalizedMessage() : e.getLocalizedMessage());
            }
        }
    }
}

/*
 * Drives ClipActivity under Robolectric against the shop server that TestSupport provides. Each
 * test opens a clip as the lists do, by the row id the content provider gives for its unique id.
 * It then taps views and checks texts, visibility, the video players, the favourites preferences,
 * the activities started and what the server recorded. open() keeps the controller of the last
 * activity it built, so a test can recreate that activity. Api calls go through call(), which
 * blocks until the callback answers.
 */
package com.fenvozo;

import static com.fenvozo.TestSupport.ACCOUNT;
import static com.fenvozo.TestSupport.signIn;
import static com.fenvozo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.util.Constants;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.model.Article;
import com.fenvozo.model.Order;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ArticleDetailActivity;
import com.fenvozo.ui.shop.ShopActivity;
import com.fenvozo.ui.shop.ShoppingState;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.AFileUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Consumer;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

	/**
	 * The address the player is expected to stream hdmatterhorn01 from while no downloaded file
	 * exists.
	 */
	private static final String STREAM = "http://iapp.videoportal.example/app/a_clips/hdmatterhorn01/video_small.m4v";

	private ShopServer server;
	private Context app;
	/** The controller of the activity open() opened last. */
	private ActivityController<ClipActivity> controller;

	@Before
	public void setUp() {
		// The same server also marks orders paid and reports the clips downloaded, which the
		// download tests check.
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the clip as the lists do, by its row id and region name, and waits for its route. */
	private ClipActivity open(String uniqueId, String region) {
		// Only _id is projected; it is the id the lists put in the clip extra. The unique id must
		// exist, since the cursor is read without checking moveToFirst.
		Cursor c = app.getContentResolver().query(ZsvitemContentProvider.CONTENT_URI, new String[] { "_id" },
				"ZUNIQUEID = ?", new String[] { uniqueId }, null);
		c.moveToFirst();
		Intent intent = new Intent(app, ClipActivity.class)
				.putExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, c.getLong(0)).putExtra("region_name", region);
		c.close();
		controller = Robolectric.buildActivity(ClipActivity.class, intent).setup();
		ClipActivity activity = controller.get();
		// The title is filled only once the activity's data has been loaded, so every test starts
		// from a populated screen.
		waitFor(() -> text(activity, R.id.textViewClipTitle).length() > 0);
		return activity;
	}

	private static String text(ClipActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(ClipActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void tap(ClipActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** What a touch on the player does: shows its controls. */
	private static void showControls(VideoView video) {
		((MediaController) ReflectionHelpers.getField(video, "mMediaController")).show();
	}

	private SharedPreferences favorites() {
		return app.getSharedPreferences("favorites", Context.MODE_PRIVATE);
	}

	private static int starOf(Button button) {
		// Index 1 of the compound drawables is the top one. The same helper reads the download
		// button's icon.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Calls the app's Api and waits for its answer. */
	private static <T> T call(Consumer<ApiCallback<T>> request) {
		// answer[0] takes the result and answer[1] takes "ok" or the error message. A non-null
		// answer[1] ends the wait, and an error fails the assert with its message. A null result
		// still counts as ok.
		final Object[] answer = new Object[2];
		request.accept(new ApiCallback<T>() {
			public void onResult(T result) {
				answer[0] = result;
				answer[1] = "ok";
			}

			public void onError(int code, String message) {
				answer[1] = message;
			}
		});
		waitFor(() -> answer[1] != null);
		assertEquals("ok", answer[1]);
		// The array holds Object, so the result is cast back to T unchecked.
		@SuppressWarnings("unchecked")
		T result = (T) answer[0];
		return result;
	}

	@Test
	@Config(qualifiers = "de")
	public void opensClipOfItsRouteAndMovesAlongIt() {
		ClipActivity activity = open("hdmatterhorn01", "Wallis");

		assertEquals("Matterhorn", text(activity, R.id.textViewClipTitle).trim());
		assertEquals("Der Matterhorngipfel aus der Luft.\n\nDuration: 3' 5\"\n",
				text(activity, R.id.textViewClipDescriptionFragment));
		assertEquals("http://iapp.videoportal.example/app/clips/hdmatterhorn01/posterframes/large.jpg",
				activity.findViewById(R.id.imageViewClipVideo).getTag(Constants.TAG_URL));
		// the poster frame fades in over the blank one
		ImageView poster = activity.findViewById(R.id.imageViewClipVideo);
		// Layer 1 of the TransitionDrawable is the image that fades in; its first pixel is
		// compared with the bitmap TestSupport serves.
		waitFor(() -> poster.getDrawable() instanceof TransitionDrawable);
		Drawable loaded = ((TransitionDrawable) poster.getDrawable()).getDrawable(1);
		assertEquals(TestSupport.POSTER_FRAME, ((BitmapDrawable) loaded).getBitmap().getPixel(0, 0));
		// route 1 in the loader's order: aletsch03, hdmatterhorn01, zermatt02
		assertEquals("Aletsch Glacier", text(activity, R.id.LeftTitle));
		assertEquals("Zermatt", text(activity, R.id.rightTitle));

		// Zermatt is the last clip of the route, so after stepping forward there is no right
		// neighbour. Stepping back shows the right panel again.
		tap(activity, R.id.imageViewClipSmallNext);
		assertEquals("Zermatt", text(activity, R.id.textViewClipTitle).trim());
		assertTrue(text(activity, R.id.textViewClipDescriptionFragment).startsWith("Das autofreie Dorf"));
		assertEquals("Matterhorn", text(activity, R.id.LeftTitle));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.rightPanel));

		tap(activity, R.id.imageViewClipSmallPrevious);
		assertEquals("Matterhorn", text(activity, R.id.textViewClipTitle).trim());
		assertEquals(View.VISIBLE, visibility(activity, R.id.rightPanel));

		// after a rotation the loader hands its cursor over again, and the route is read anew
		open("hdmatterhorn01", "Wallis");
		activity = controller.recreate().get();
		// Idling the main looper lets the recreated activity take the cursor its loader hands over
		// before the titles are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aletsch Glacier", text(activity, R.id.LeftTitle));

		// a clip of no route shows neither
		activity = open("luzern01", "Zentralschweiz");
		assertEquals(View.INVISIBLE, visibility(activity, R.id.leftPanel));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.rightPanel));
	}

	@Test
	public void playsStopsGoesFullScreenAndBackWithCaptions() throws Exception {
		// the captions a first opening, offline, could not fetch come with the next one
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			open("hdmatterhorn01", "Valais");
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		ClipActivity activity = open("hdmatterhorn01", "Valais");
		VideoView video = activity.findViewById(R.id.videoSurface);
		ShadowVideoView player = shadowOf(video);

		// Playing streams the clip and hides the poster image.
		tap(activity, R.id.imageButtonClipPlay);
		assertEquals(STREAM, player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.GONE, visibility(activity, R.id.imageViewClipVideo));
		// The caption title depends on the playback time. At 25000 ms it is the Matterhorn line,
		// and at 45000 ms in full screen it is another.
		video.seekTo(25000);
		showControls(video);
		assertEquals("Matterhorn, 4478 m", text(activity, R.id.textViewClipPlayTitle));
		assertEquals(View.VISIBLE, visibility(activity, R.id.textViewClipPlayTitle));

		// Full screen starts a second VideoView on the same stream and pauses the small one.
		// Returning carries the full-screen position, 45000, back to the small player and resumes
		// it.
		tap(activity, R.id.fullScreen);
		VideoView full = activity.findViewById(R.id.videoSurfaceFullScreen);
		assertEquals(STREAM, shadowOf(full).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(full).getCurrentVideoState());
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, visibility(activity, R.id.fullScreenPanel));
		full.seekTo(45000);
		showControls(full);
		assertEquals("Gornergrat railway", text(activity, R.id.textViewClipPlayTitleFullScreen));
		assertEquals(View.VISIBLE, visibility(activity, R.id.fullScreenToSmall));
		tap(activity, R.id.fullScreenToSmall);
		assertEquals(View.GONE, visibility(activity, R.id.fullScreenPanel));
		assertEquals(45000, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		tap(activity, R.id.btStop);
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, visibility(activity, R.id.imageButtonClipPlay));

		// once downloaded, the clip plays from its file
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Matterhorn.m4v");
		assertTrue(file.createNewFile());
		tap(activity, R.id.imageButtonClipPlay);
		assertEquals(Uri.fromFile(file).toString(), player.getVideoURIString());

		// played to its end in full screen, it shows the next clip of the route
		tap(activity, R.id.fullScreen);
		// The completion listener is called directly, with no player, as if the clip had ended.
		shadowOf(full).getOnCompletionListener().onCompletion(null);
		assertEquals("Zermatt", text(activity, R.id.textViewClipTitle).trim());
		assertEquals("Matterhorn", text(activity, R.id.LeftTitle));
	}

	@Test
	public void favoriteTogglesWithDialogAndStar() {
		ClipActivity activity = open("hdstmoritz01", "Grisons");
		Button star = activity.findViewById(R.id.buttonClipFavorites);
		assertEquals(R.drawable.ic_star_empty, starOf(star));

		star.performClick();
		assertEquals(activity.getString(R.string.favorite_added), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A favourite is stored as uniqueId@region. Removing it leaves an empty set rather than no
		// set.
		assertEquals(Collections.singleton("hdstmoritz01@Grisons"), favorites().getStringSet("favorites", null));
		assertEquals(R.drawable.ic_star_filled, starOf(star));

		star.performClick();
		assertEquals(activity.getString(R.string.favorite_removed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(favorites().getStringSet("favorites", null).isEmpty());
		assertEquals(R.drawable.ic_star_empty, starOf(star));
	}

	@Test
	public void recommendSharesTheTextAndCloseReturns() {
		ClipActivity activity = open("lugano01", "Ticino");
		tap(activity, R.id.buttonRecommend);
		// Sharing opens a chooser that wraps an ACTION_SEND intent carrying the recommend text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.text_recommend_mail), send.getStringExtra(Intent.EXTRA_TEXT));

		tap(activity, R.id.btClose);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subscriberDownloadsHdClip() {
		// Signing up gives a session, and the subscription article is put in its cart and checked
		// out. markPaid then turns that order into a paid subscription on the server.
		signIn(ACCOUNT);
		// the subscription is bought through the app's Api and paid through the stand-in
		Session session = call(cb -> Api.signup(app, ACCOUNT, cb));
		Article subscription = new Article();
		subscription.id = AConstants.SUBSCRIPTION_ARTICLE_ID;
		// The typed lambda parameter fixes T as Void, since nothing is assigned from which to
		// infer it.
		call((ApiCallback<Void> cb) -> Api.addToCart(app, session, subscription, cb));
		Order order = call(cb -> Api.checkOut(app, session, true, "Walter", "Muster", "Dorfstrasse 1", "3920", "Zermatt",
				"167", ACCOUNT, "2", "http://ok.example", "http://cancel.example", cb));
		server.markPaid(order.order_id);

		ClipActivity activity = open("hdmatterhorn01", "Valais");
		// The session is waited for so that the tap finds one instead of signing up first.
		waitFor(() -> ShoppingState.session != null);
		Button download = activity.findViewById(R.id.buttonClipDownload);
		download.performClick();

		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one request is queued, for the large video, saved as the clip's title with .m4v
		// in the public downloads.
		assertEquals(1, manager.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals("http://iapp.videoportal.example/app/a_clips/hdmatterhorn01/video_large.m4v", request.getUri().toString());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Matterhorn.m4v")), request.getDestination());
		// Downloads are keyed by title and favourites by uniqueId@region, and a download adds the
		// clip to both.
		assertEquals(Collections.singleton("Matterhorn"), favorites().getStringSet(AConstants.DOWNLOADED, null));
		assertEquals(Collections.singleton("hdmatterhorn01@Valais"), favorites().getStringSet("favorites", null));
		assertFalse(download.isEnabled());
		assertEquals(R.drawable.ic_download_80, starOf(download));
		// The server records the download asynchronously, hence the wait.
		waitFor(() -> server.downloads().equals(Collections.singletonList("hdmatterhorn01")));

		// taking it off the favourites keeps it marked downloaded
		tap(activity, R.id.buttonClipFavorites);
		assertTrue(favorites().getStringSet("favorites", null).isEmpty());
		assertEquals(Collections.singleton("Matterhorn"), favorites().getStringSet(AConstants.DOWNLOADED, null));
	}

	@Test
	public void downloadWithoutSubscriptionLeadsToTheSubscriptionArticle() {
		signIn(ACCOUNT);
		// with the banner already shown there is no session yet: the tap signs up first
		app.getSharedPreferences("catalog_ban_small", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban_small", true).commit();
		ClipActivity activity = open("hdstmoritz01", "Grisons");
		tap(activity, R.id.buttonClipDownload);
		// The subscription dialog only appears after the sign-up the tap started has answered.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.subscription_message), shadowOf(dialog).getMessage());
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		// The positive button opens the subscription article and finishes the clip screen, and the
		// server has recorded no download.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ArticleDetailActivity detail = TestSupport.next(activity, ArticleDetailActivity.class);
		assertEquals(AConstants.SUBSCRIPTION_ARTICLE_ID, ((Article) detail.getIntent().getSerializableExtra("article")).id);
		assertTrue(activity.isFinishing());
		assertTrue(server.downloads().isEmpty());
	}

	@Test
	public void cachesTheDataOfAUrlWithoutADot() throws Exception {
		// The URL's last segment has no dot, and the bytes must still round-trip through the cache
		// file.
		AFileUtils.writeWebFileToCache(app, "http://localhost/banner", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(AFileUtils.getFileFromCache(app, "http://localhost/banner").toPath()));
	}

	/** Waits for the banner the server gives that position to slide in at the bottom of the clip screen. */
	private static void waitForBanner(ClipActivity activity, String src) {
		SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
		ImageButton banner = activity.findViewById(R.id.img_bg);
		waitFor(() -> {
			// Each check first advances the main looper by 500 ms, so the slide and the image load
			// can progress between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return panel.isPaneVisible() && panel.getSlideOffset() == 0f && banner.getDrawable() instanceof BitmapDrawable;
		});
		assertEquals(src, banner.getTag(Constants.TAG_URL));
		// The banner must sit at the bottom edge. For example, a panel 800 high and a banner 120
		// high put toto's top at 680.
		assertEquals(panel.getHeight() - banner.getHeight(), activity.findViewById(R.id.toto).getTop());
	}

	/** A finger's tap on the middle of the view, dispatched through the window. */
	private static void tapOnScreen(ClipActivity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's centre in window coordinates is used. The down at 0 ms and the up at 50 ms
		// make a short tap, sent through the decor view so that real hit testing picks the view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click the touch posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannersSlideInInTurnAtTheBottomAndOpenTheShop() {
		ClipActivity activity = open("hdstmoritz01", "Grisons");
		waitForBanner(activity, "http://media.example/banners/clip_a.png");
		tapOnScreen(activity, R.id.img_bg);
		// The first banner hides the pane and opens the shop, and it starts nothing else.
		assertFalse(((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).isPaneVisible());
		TestSupport.next(activity, ShopActivity.class);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Each opening gets the next banner in turn: the second shows clip_b, which leads to the
		// subscription article, and the third returns to clip_a.
		activity = open("hdstmoritz01", "Grisons");
		waitForBanner(activity, "http://media.example/banners/clip_b.png");
		tapOnScreen(activity, R.id.img_bg);
		ArticleDetailActivity detail = TestSupport.next(activity, ArticleDetailActivity.class);
		assertEquals(AConstants.SUBSCRIPTION_ARTICLE_ID, ((Article) detail.getIntent().getSerializableExtra("article")).id);

		// the screen above the banner still answers
		activity = open("hdstmoritz01", "Grisons");
		waitForBanner(activity, "http://media.example/banners/clip_a.png");
		// Tapping the close button through the window shows that the banner does not cover the
		// screen above it.
		tapOnScreen(activity, R.id.btClose);
		assertTrue(activity.isFinishing());
	}
}

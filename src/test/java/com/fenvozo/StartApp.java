/*
 * Walks the app from its launcher intent through each activity it goes on to start, on a
 * Robolectric device with extra-large landscape qualifiers, then prints the visible text of the
 * last screen and renders it to a PNG. The server is reset and an account added before launch. The
 * loop polls the current activity for an intent naming a component and builds each one as the new
 * current screen. The last screen is measured, laid out at 1280 by 800 and drawn into a bitmap.
 */
package com.fenvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as a tablet would: the host's part only. Run with
 * {@code mvn test -Dtest=StartApp}; it prints the screen that shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		TestSupport.addGoogleAccount(TestSupport.ACCOUNT);

		// Sends the same action and category as a home-screen launch, so MainActivity starts as it
		// would from the launcher.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Intent next;
		// each activity the app asks for is started, until none is asked for within ten seconds
		while ((next = waitForStart(screen, 10000)) != null) {
			// The class is loaded by name from the intent; asSubclass throws ClassCastException if
			// the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		// When no more activities are asked for, the main looper still runs for two seconds so
		// that late server answers can fill in the screen before it is printed.
		TestSupport.settle(2000);

		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
		// Exact measure specs force the decor view to 1280 by 800 whatever size it had. Without
		// measure and layout, draw would use stale or zero bounds and the PNG could come out
		// empty.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file.getAbsolutePath());
	}

	/**
	 * Polls the activity's started-activity queue about every 50 ms, running the main looper in
	 * between. Intents without a component are taken off the queue and dropped. Returns null once
	 * millis have passed, which ends the loop in start.
	 */
	private static Intent waitForStart(Activity from, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null)
				return intent;
			TestSupport.settle(50);
		}
		return null;
	}

	/**
	 * Depth-first walk that skips invisible and gone views together with their whole subtree.
	 * Buttons and edit fields are TextView subclasses, so their text is printed too.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

/*
 * After each resume, a background AsyncTask waits three seconds and then verifyAccount runs on the
 * UI thread. A stored account that appears in the available accounts leads to a preferences reset
 * and checkAds. checkAds signs up, keeps the session in ShoppingState and fetches banner "1",
 * whose image is downloaded and sent to MainActivityAds. Every error path, and an empty banner
 * source, opens the map. Without a matching account, Api.init runs and the map opens whether or
 * not it succeeds.
 */
package com.fenvozo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ShoppingState;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen: waits three seconds, then either marks first startup, resets the banner flags and
 * checks the ads for a known account, or initialises a session and opens the map.
 */
public class MainActivity extends Activity {


	/**
	 * Reads the whole asset into a UTF-8 string, using available() as the buffer size and one read
	 * call; returns null on IOException.
	 */
	private String loadJSONFromAsset() {
	    String json = null;
	    try {

	        InputStream is = getAssets().open("file_name.json");

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");


	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_large);
		ALog.d(this, "onCreate()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.v(this, "onResume()");
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// wait() requires holding the monitor of the AsyncTask object; with no notify it
				// simply returns after 3000 ms.
				synchronized (this) {
					try {
						wait(3 * 1000);
					} catch (InterruptedException e) {
						ALog.e(e);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread once the delay ends, so the API calls and activity starts
				// happen there.
				verifyAccount();
				
			}
		};
		// Called on each resume, so returning to this screen starts the three-second delay again.
		asyncTask.execute();
	}

	/**
	 * Signs up with the stored account, then decides between the ads screen and the map based on
	 * banner "1".
	 */
	private void checkAds(){
		
        // fetch the image banner through the api
		
		Api.signup(MainActivity.this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {
			@Override
			public void onResult(final Session result) {
				  // The session is stored before the banner request so that later screens have it
				  // even if the banner fails.
				  ShoppingState.setSession(result);
				  
					Api.getBanner(MainActivity.this, result, "1"/*String banner id*/, new ApiCallback<JSONObject>() {
						@Override
						public void onResult(final JSONObject result) {
							
							try {
								// When the banner has no image or it can't be loaded, the map opens.
								if(result.getString("src").length() > 0){
									try {
										 // Fetches the image over HttpURLConnection and decodes
										 // it; an IOException from any of these calls ends up in
										 // the map fallback below.
										 URL url = new URL(result.getString("src"));
										   HttpURLConnection connection = (HttpURLConnection) url
										       .openConnection();
										   connection.setDoInput(true);
										   connection.connect();
										   InputStream input = connection.getInputStream();
										   Bitmap myBitmap = BitmapFactory.decodeStream(input);
										   input.close();
										   connection.disconnect();
										   
									        Intent intent = new Intent(MainActivity.this, MainActivityAds.class);
									        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above
									        // an existing MainActivityAds instance in the task.
									        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									        intent.putExtra("img",myBitmap ); // we need to pass the bitmap in intent
									        MainActivity.this.startActivity(intent);
									        
									 
									} catch (IOException e) {
									   e.printStackTrace();
									   ALog.d("getBmpFromUrl error: ", e.getMessage());
									   ViewUtils.startMapActivity(MainActivity.this);
									}
									
								}else{
									ViewUtils.startMapActivity(MainActivity.this);
								}
								
							}
							catch (JSONException e) {

								ALog.d("exception ");
								ViewUtils.startMapActivity(MainActivity.this);
							}
							
						}
						
						@Override
						public void onError(final int error, final String messageError) {
							ViewUtils.startMapActivity(MainActivity.this);
						}
					});
			}
			
			@Override
			public final void onError(final int error, final String messageError) {
				ViewUtils.startMapActivity(MainActivity.this);

			}
		});
	}
	
	/**
	 * An account counts as known only if one is stored and it is still among the device's
	 * available accounts.
	 */
	private void verifyAccount() {
		ALog.v(this, "verifyAccount()");
		
		List<String> accounts = FenvozoApp.instance.getLocalData().getAvailableAccounts();
		String selectedAccount = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
		
		if (selectedAccount != null && accounts.contains(selectedAccount)) {
				SharedPreferences settings = getSharedPreferences("firstStartup", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Writes firstStartup = true with a synchronous commit before the banner flags are
				// reset.
				editor.putBoolean("firstStartup", true);

				editor.commit();
				
				// Each catalog_ban* flag lives in its own preferences file of the same name, and
				// each is set to false with its own commit.
				getSharedPreferences("catalog_ban", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban", false).commit();
				getSharedPreferences("catalog_ban_small", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban_small", false).commit();
				getSharedPreferences("catalog_ban_1", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban_1", false).commit();
				getSharedPreferences("catalog_ban_2", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban_2", false).commit();
				getSharedPreferences("catalog_ban_3", Context.MODE_PRIVATE).edit().putBoolean("catalog_ban_3", false).commit();
				checkAds();
		} else {
			// Without a known account, Api.init still provides a session, and the map opens on
			// both success and error.
			Api.init(this, new ApiCallback<Session>() {
				
				@Override
				public void onResult(Session session) {
					ALog.d("INIT result " + session);
					ShoppingState.setSession(session);
					ViewUtils.startMapActivity(MainActivity.this);
				}
				
				@Override
				public void onError(int error, String message) {
					ALog.d("INIT error " + message);
					ViewUtils.startMapActivity(MainActivity.this);
				}
			});
		}
	}

}

/*
 * Displays the ads layout, then waits three seconds on a background AsyncTask and opens the map
 * from onPostExecute on the UI thread; the wait restarts on each resume.
 */
package com.fenvozo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenvozo.tablet.R;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

public class MainActivityAds extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_ads);
		ALog.d(this, "onCreate()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALog.v(this, "onResume()");
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The monitor is the AsyncTask instance, which wait() needs; nothing notifies it,
				// so it times out.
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
				verifyAccount();
				
			}
		};
		asyncTask.execute();
	}

	
	
	/**
	 * Only opens the map screen; no account check happens here.
	 */
	private void verifyAccount() {
		ViewUtils.startMapActivity(MainActivityAds.this);
	}

}

/*
 * Shows one clip from the local content provider, plays it inline or full screen, steps to
 * neighbouring clips of the same route, and handles favorites, HD downloads and a promotional
 * banner. onCreate loads the chosen clip by id through initClip, then starts a loader for every
 * clip sharing its route; cursorLoaded fills routeClips and selectedIndex, and refreshView draws
 * the title, description and previous/next panels. Timed captions come from a per-clip overlays
 * XML file, kept in internal storage after the first network fetch, and both media controllers'
 * show() pick the caption for the current position from them. Favorites and downloads live as
 * string sets in the "favorites" preferences and are rewritten whole on each change, while
 * stopPosition carries the playback position across pause/resume and between the two video views.
 */
package com.fenvozo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.db.LocalData;
import com.fenvozo.db.ZsvitemContentProvider;
import com.fenvozo.db.ZsvitemDB;
import com.fenvozo.model.Article;
import com.fenvozo.model.Category;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;
import com.fenvozo.ui.shop.ArticleDetailActivity;
import com.fenvozo.ui.shop.ShoppingState;
import com.fenvozo.utils.AConstants;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClipActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Item id of the "FullScreen" entry that onCreateOptionsMenu adds to the options menu.
	 */
	private static final int INSERT_ID = 0;
	/**
	 * Bundle key that carries the selected clip's route number from onCreate into onCreateLoader.
	 */
	private static final String BUNDLE_INT_ROUTE = "route";
	/**
	 * Plain holder for one row of the clip table, filled by populateClip; the image and video URLs
	 * are all built from uniqueId.
	 */
	static class Clip {
		public long id;
		public String title;
		public double lat;
		public double lng;
		public String text;
		public String videoUrl;
		public String imageUrlSmall ;
		public String imageUrlLarge;
		public String duration;
		/**
		 * Clips with equal route values are loaded together by the loader and form the
		 * previous/next sequence.
		 */
		public int route;
		/**
		 * Keys the cached overlay file, the favorite entry (uniqueId@region) and every media URL
		 * of the clip.
		 */
		public String uniqueId;
		public String videoHDUrl;
	}

	/**
	 * The clip being shown; refreshView, refreshFavoriteButton and initoverlays all read it, so it
	 * must be replaced before they are called.
	 */
	private Clip selectedClip;
	/**
	 * Every clip of the current route in ZUNIQUEID ascending order; stays empty until the loader
	 * delivers its cursor.
	 */
	private ArrayList<Clip> routeClips;
	/**
	 * Position of selectedClip in routeClips, set by cursorLoaded and moved by the previous/next
	 * listeners and the full-screen completion handler.
	 */
	private int selectedIndex;

	private TextView textViewTitle;
	private TextView leftTxt;
	private TextView rightTxt;
	private ViewGroup layoutDescription;
	private ViewGroup layoutFooter;
	private Button buttonClipDownload;

	private RelativeLayout leftPanel;
	private RelativeLayout rightPanel;

	private ImageView imageViewVideo;
	private VideoView videoView;
	private ImageButton buttonPlay;
	private TextView textViewDescription;
	private Button favoriteButton;
	private ImageButton btStop;
	private ImageButton buttonToggle ;
	private ImageButton btClose;
	/**
	 * Taken from the "region_name" intent extra and appended to favorite keys, so the same clip
	 * opened under two regions gives two separate favorite entries.
	 */
	private String region;
	private Set<String> favorites;
	/**
	 * Holds sanitised clip titles, the same stem used for the .m4v file name in the public
	 * Downloads folder.
	 */
	private Set<String> downloads;
	private SharedPreferences prefs;
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume; reset to 0 by
	 * every stop path so the next resume starts from the beginning.
	 */
	private int stopPosition;
	private ImageView imageViewSmallPrevious;
	private ImageView imageViewSmallNext;
	/**
	 * Set to true in checkAds when the session has no subscriptions; the full-screen prepared
	 * handler shows the subscription dialog only while it is true.
	 */
	private boolean hasubscribe = false;

	private RelativeLayout fullScreenPanel;
	private VideoView fullScreenVideo;
	private ImageButton fullScreenToSmall;
	private TextView textViewClipPlayTitleFullScreen;

	/**
	 * Resets the player to its stopped state, then advances to the next clip and reloads overlays,
	 * texts and buttons. refreshView attaches this listener only when a next clip exists, which
	 * keeps selectedIndex + 1 inside routeClips.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.stopPlayback();
			stopPosition = 0;
			videoView.seekTo(0);
			btStop.setVisibility(View.GONE);
			buttonPlay.setVisibility(View.VISIBLE);
			imageViewVideo.setVisibility(View.VISIBLE);
			buttonToggle.setVisibility(View.INVISIBLE);
			videoView.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
			selectedIndex++;
			selectedClip = routeClips.get(selectedIndex);

			videoView.stopPlayback();
			imageViewVideo.setVisibility(View.VISIBLE);
			buttonPlay.setVisibility(View.VISIBLE);
			videoView.setBackgroundColor(Color.BLACK);
			// initoverlays must run after selectedClip changes because it reads the new uniqueId;
			// refreshView and refreshFavoriteButton likewise read the new clip.
			initoverlays();
			refreshView();
			refreshFavoriteButton();
		}
	};

	/**
	 * Mirror of nextClickListener that steps back one clip; it is attached only when selectedIndex
	 * > 0, so the decrement never goes below zero.
	 */
	private View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoView.stopPlayback();
			stopPosition = 0;
			videoView.seekTo(0);
			btStop.setVisibility(View.GONE);
			buttonPlay.setVisibility(View.VISIBLE);
			imageViewVideo.setVisibility(View.VISIBLE);
			buttonToggle.setVisibility(View.INVISIBLE);
			videoView.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
			selectedIndex--;
			selectedClip = routeClips.get(selectedIndex);

			videoView.stopPlayback();
			imageViewVideo.setVisibility(View.VISIBLE);
			buttonPlay.setVisibility(View.VISIBLE);
			videoView.setBackgroundColor(Color.BLACK);
			initoverlays();
			refreshView();
			refreshFavoriteButton();
		}
	};



	
	//Pause the video if another activity is called
	@Override
	public void onPause() {
		super.onPause();
		// The position must be read before pause so onResume can seek back to it.
		stopPosition = videoView.getCurrentPosition();
		videoView.pause();
	};
	//Resume the video
	@Override
	public void onResume(){
	    super.onResume();
	    // Runs on every resume, seeking to stopPosition and starting playback whether or not the
	    // user had pressed play.
	    videoView.seekTo(stopPosition);
	    videoView.start(); 
	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    // Adds one menu item with id INSERT_ID and the title "FullScreen".
	    menu.add(Menu.NONE, INSERT_ID, Menu.NONE, "FullScreen");  
	    
	    return true;
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 ALog.d(this, "onCreate()");
		 // A window feature has to be requested before setContentView, otherwise Android throws an
		 // exception.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE );
		 setContentView(R.layout.clip_activity_large);
		 setTheme(R.style.AppTheme);
		 btStop = (ImageButton)findViewById(R.id.btStop);
		 btClose = (ImageButton)findViewById(R.id.btClose);
		 btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		 });
		 btStop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Standard stop sequence, repeated in the clip listeners and completion
					// handlers: stop, rewind stopPosition to 0, bring back the poster image and
					// play button, and hide the full-screen toggle since nothing plays.
					videoView.stopPlayback();
					stopPosition = 0;
					videoView.seekTo(0);
					btStop.setVisibility(View.GONE);
					buttonPlay.setVisibility(View.VISIBLE);
					imageViewVideo.setVisibility(View.VISIBLE);
					buttonToggle.setVisibility(View.INVISIBLE);
					videoView.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
				}
			});

		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
		 fullScreenPanel = (RelativeLayout) findViewById(R.id.fullScreenPanel);

		 fullScreenVideo = (VideoView) findViewById(R.id.videoSurfaceFullScreen);
		 textViewClipPlayTitleFullScreen = (TextView) findViewById(R.id.textViewClipPlayTitleFullScreen);
		ALog.d("text view "+textViewClipPlayTitleFullScreen);
		 fullScreenToSmall = (ImageButton) findViewById(R.id.fullScreenToSmall);
		 // Leaves full screen and hands the position back to the inline view: pause, copy the
		 // current position into videoView, and only then stop the full-screen player, because the
		 // position is read from the live player.
		 fullScreenToSmall.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 fullScreenVideo.setBackgroundColor(Color.BLACK);
				 // Restores the half-transparent black backdrop (alpha 0x99) that full screen
				 // replaced with solid black.
				 backgroundLayout.setBackgroundColor(Color.parseColor("#99000000"));
				 fullScreenVideo.pause();
				 videoView.seekTo(fullScreenVideo.getCurrentPosition());
				 fullScreenVideo.stopPlayback();

				 fullScreenToSmall.setVisibility(View.GONE);
				 fullScreenVideo.setVisibility(View.GONE);
				 fullScreenPanel.setVisibility(View.GONE);
				 videoView.setVisibility(View.VISIBLE);
				 videoView.start();
			 }
		 });
		 buttonToggle = (ImageButton) findViewById(R.id.fullScreen);
		 buttonToggle.setVisibility(View.INVISIBLE);
		
		 
		  // Opens full screen, playing the downloaded HD file when one exists for this clip and
		  // otherwise streaming videoUrl.
		  buttonToggle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					fullScreenVideo.setBackgroundColor(Color.BLACK);
					// Removes every run of non-word characters, e.g. "Lake Walk, Part 2!" becomes
					// "LakeWalkPart2"; downloadHDVideo saves under the same name, so the two must
					// stay in step.
					String targetFileName = selectedClip.title.replaceAll("\\W+", "");
					String path = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
					String[] ss = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DOWNLOADS).list();
					for(String str : ss)
						ALog.d("file "+str);
					File f = new File(path+"/"+targetFileName+".m4v");
					ALog.d("check file :"+path+"/"+targetFileName+".m4v");
					if(f.exists()){
						// setReadable(true) runs as part of building this log message, so removing
						// the log line also removes that call.
						ALog.d("exist ?"+f.exists()+"is readable ? "+f.setReadable(true));
						fullScreenVideo.setVideoURI(Uri.fromFile(f));
					}else{
						fullScreenVideo.setVideoURI(Uri.parse(selectedClip.videoUrl));
					}


					videoView.setBackgroundColor(Color.BLACK);
					backgroundLayout.setBackgroundColor(Color.BLACK);
					fullScreenPanel.setBackgroundColor(Color.BLACK);
					// One second after preparation, and only if the video is still playing, shows
					// the subscription dialog when hasubscribe is set and clears the black
					// background.
					fullScreenVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (fullScreenVideo.isPlaying()) {
										if (hasubscribe) {
											AlertDialog.Builder builder1 = new AlertDialog.Builder(ClipActivity.this);
											builder1.setMessage(R.string.subscription_message_fullscreenmovie);
											builder1.setTitle(R.string.title_hd);
											builder1.setPositiveButton(R.string.more_infos, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													showShop(true);
												}
											});
											builder1.setNegativeButton(R.string.close, null);
											AlertDialog alert11 = builder1.create();
											alert11.show();
										}
										fullScreenVideo.setBackgroundColor(android.R.color.transparent);
									}
								}
							}, 1000);
						}});
					// When the full-screen video ends: return to the inline view, reset to the
					// stopped state, and advance to the next clip if one exists. The inline
					// completion handler, by contrast, never advances.
					fullScreenVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							fullScreenVideo.setBackgroundColor(Color.BLACK);
							backgroundLayout.setBackgroundColor(Color.parseColor("#99000000"));
							fullScreenVideo.pause();
							videoView.seekTo(fullScreenVideo.getCurrentPosition());
							fullScreenVideo.stopPlayback();

							fullScreenToSmall.setVisibility(View.GONE);
							fullScreenVideo.setVisibility(View.GONE);
							fullScreenPanel.setVisibility(View.GONE);
							videoView.setVisibility(View.VISIBLE);
							stopPosition = 0;
							videoView.seekTo(0);
							btStop.setVisibility(View.GONE);
							buttonPlay.setVisibility(View.VISIBLE);
							imageViewVideo.setVisibility(View.VISIBLE);
							buttonToggle.setVisibility(View.INVISIBLE);
							videoView.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
							// move on to the next clip of the route, if there is one
							if (selectedIndex < routeClips.size() - 1) {
								selectedIndex++;
								selectedClip = routeClips.get(selectedIndex);
								initoverlays();
								refreshView();
								refreshFavoriteButton();
							}

							// After a possible advance the inline view is stopped again with
							// poster and play button shown, so the new clip waits for a tap
							// instead of starting on its own.
							videoView.stopPlayback();
							imageViewVideo.setVisibility(View.VISIBLE);
							buttonPlay.setVisibility(View.VISIBLE);
							videoView.setBackgroundColor(Color.BLACK);
						}});
					// VideoView keeps a seek requested before preparation and applies it once the
					// player is ready, so the full-screen view resumes at the inline position.
					fullScreenVideo.start();
					fullScreenVideo.seekTo(videoView.getCurrentPosition());
					// The inline view is hidden and paused so only one of the two players runs at
					// a time.
					videoView.setVisibility(View.INVISIBLE);
					videoView.pause();
					
					fullScreenPanel.setBackgroundColor(Color.BLACK);
					fullScreenVideo.setVisibility(View.VISIBLE);
					fullScreenPanel.setVisibility(View.VISIBLE);
					// - assigning the parent FrameLayout to focus 
					fullScreenPanel.requestFocus();

					// Controller for the full-screen view: hide() also hides the caption and the
					// back-to-small button, and show() brings them back with the caption that fits
					// the current position.
					fullScreenVideo.setMediaController(new MediaController(ClipActivity.this){
						@Override
						public void hide() {
							super.hide();

							if (textViewClipPlayTitleFullScreen.getVisibility() == View.VISIBLE) {
								textViewClipPlayTitleFullScreen.setVisibility(View.INVISIBLE);
							}
							if (fullScreenToSmall.getVisibility() == View.VISIBLE) {
								fullScreenToSmall.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void show() {
							// Keeps the controller visible for 7000 ms instead of the default
							// timeout.
							super.show(7000);
							setPadding(0, 0, 0, 0);
							int idx = 0;
							// Each entry is "seconds/caption"; idx counts entries already reached.
							// Example with ["0/Start","12.5/Bridge","30/Summit"]: at 20000 ms
							// positionSeconds is 20, two entries are reached, idx = 2 and "Bridge"
							// is shown. Integer seconds mean 12.9 s counts as 12, which is still
							// before 12.5. This picks the latest reached caption only if the
							// entries are in ascending time order, as read from the XML.
							for (String s : overlays) {
								String[] datas = s.split("/");

								final int positionSeconds = fullScreenVideo.getCurrentPosition() / 1000;
								ALog.d("duration "+ positionSeconds);
								if (positionSeconds >= (Float.parseFloat(datas[0]))) {
									idx++;
								}
							}
							if (!overlays.isEmpty()) {
								String data = "";
								// If no entry has been reached yet, the first caption is shown
								// anyway.
								if (idx == 0) {
									data = overlays.get(0);
								} else {
									data = overlays.get(idx - 1);
								}


								// Takes only the text between the first and second slash, so a
								// caption that itself contains "/" is cut at that slash.
								textViewClipPlayTitleFullScreen.setText(data.split("/")[1]);
							}
							if (textViewClipPlayTitleFullScreen.getVisibility() == View.INVISIBLE) {
								textViewClipPlayTitleFullScreen.setVisibility(View.VISIBLE);
							}
							// Brings back the back-to-small button whether hide() left it
							// INVISIBLE or the exit handler set it to GONE.
							if (fullScreenToSmall.getVisibility() == View.INVISIBLE || fullScreenToSmall.getVisibility() == View.GONE) {
								fullScreenToSmall.setVisibility(View.VISIBLE);
							}
						}
					});

					}
			});
		 leftPanel = (RelativeLayout) findViewById(R.id.leftPanel);
		 rightPanel = (RelativeLayout) findViewById(R.id.rightPanel);
		 // A single preferences file holds both the favorites set and the downloads set; each
		 // write clears it and puts both back.
		 prefs = getSharedPreferences("favorites", MODE_PRIVATE);
		 // An empty set is the default when the key has never been written.
		 favorites = prefs.getStringSet("favorites", new HashSet<String>());
		 downloads = prefs.getStringSet(AConstants.DOWNLOADED, new HashSet<String>());
		 textViewTitle = (TextView) findViewById(R.id.textViewClipTitle);
		 textViewClipPlayTitle = (TextView) findViewById(R.id.textViewClipPlayTitle);
		 textViewClipPlayTitle.setVisibility(View.INVISIBLE);
		 leftTxt = (TextView) findViewById(R.id.LeftTitle);
		 rightTxt = (TextView) findViewById(R.id.rightTitle);
		 layoutDescription = (ViewGroup) findViewById(R.id.layoutClipDescription) ;
		 layoutFooter = (ViewGroup) findViewById(R.id.layoutClipFooter) ;
		 imageViewVideo = (ImageView) findViewById(R.id.imageViewClipVideo) ;
		 
			routeClips = new ArrayList<Clip>();
			// -1 is used when the intent carries no clip id.
			long clipId = getIntent().getLongExtra(AConstants.INTENT_EXTRA_LONG_CLIP_ID, -1);
			region = getIntent().getStringExtra("region_name");
			// isHd is fixed to false here, so the HD badge below is always hidden.
			isHd = false;
			ALog.d("is hd " + isHd);
			 hdImg = (ImageView) findViewById(R.id.isHd);
			if(isHd){
				hdImg.setVisibility(View.VISIBLE);
			}else {
				hdImg.setVisibility(View.INVISIBLE);
			}
			// Must run before the loader bundle is built, because that bundle reads
			// selectedClip.route.
			initClip(clipId);
		 buttonClipDownload = (Button) findViewById(R.id.buttonClipDownload) ;
		 videoView = (VideoView) findViewById(R.id.videoSurface) ; 
		 videoView.requestFocus();
		 // When the inline video ends, reset to the stopped state and stay on the same clip.
		 videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPosition = 0;
				videoView.seekTo(0);
				btStop.setVisibility(View.GONE);
				buttonPlay.setVisibility(View.VISIBLE);
				imageViewVideo.setVisibility(View.VISIBLE);
				buttonToggle.setVisibility(View.INVISIBLE);
				videoView.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
			}
		});
		 // Registers this activity for surface callbacks; the implementations at the end of the
		 // class only log or do nothing.
		 SurfaceHolder holder = videoView.getHolder();
		 holder.addCallback(this);
		 // Controller for the inline view: returning true from onTouchEvent consumes every touch
		 // on the controller, and show()/hide() control the inline caption.
		 videoView.setMediaController(new MediaController(ClipActivity.this){
			 @Override
			 public boolean onTouchEvent(MotionEvent event) {
				 return true;
			 }

			 @Override
			 public void hide() {
				 super.hide();

				 textViewClipPlayTitle.setVisibility(View.GONE);
			 }

			 @Override
			 public void show() {
				 super.show(7000);
				 int idx = 0;
				 setPadding(0, 0, 0, 0);
				 for (String s : overlays) {
					 String[] datas = s.split("/");

					 final int positionSeconds = videoView.getCurrentPosition() / 1000;
					 ALog.d("duration "+ positionSeconds);
					 if (positionSeconds >= (Float.parseFloat(datas[0]))) {
						 idx++;
					 }
				 }
				 // With no overlays the caption is left hidden; unlike the full-screen controller,
				 // which still shows the caption and button, this returns before touching them.
				 if (overlays.isEmpty()) {
					 return;
				 }
				 String data = "";
				 if (idx == 0) {
					 data = overlays.get(0);
				 } else {
					 data = overlays.get(idx - 1);
				 }
				 ALog.d("data " + data + " idx " + idx);


				 ALog.d(" idx " + idx + " " + data.split("/")[1]);

				 textViewClipPlayTitle.setText(data.split("/")[1]);

				 textViewClipPlayTitle.setVisibility(View.VISIBLE);

			 }
		 });
		 // Preparing the inline video always hides the full-screen panel, and after 1000 ms clears
		 // the background if the video is playing.
		 videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        public void onPrepared(final MediaPlayer mp){
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ALog.d("run");
							if (videoView.isPlaying()) {
								videoView.setBackgroundColor(android.R.color.transparent);
							}
						}
					}, 1000);
		            ALog.d("=====> on prepared");
					fullScreenPanel.setVisibility(View.GONE);
		        }});
		 buttonPlay = (ImageButton) findViewById(R.id.imageButtonClipPlay) ;
		 buttonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// playVideo prefers a downloaded local file over this URL.
				playVideo(selectedClip.videoUrl);
			}
		});
		 imageViewSmallPrevious = (ImageView) findViewById(R.id.imageViewClipSmallPrevious) ;
		 imageViewSmallPrevious.bringToFront();
		 ALog.d("---> image "+imageViewSmallPrevious);
		 imageViewSmallNext = (ImageView) findViewById(R.id.imageViewClipSmallNext) ;
		 textViewDescription = (TextView) findViewById(R.id.textViewClipDescriptionFragment) ;
		 favoriteButton = (Button) findViewById(R.id.buttonClipFavorites) ;
		 buttonBanner = (ImageButton) findViewById(R.id.img_bg);
		 // On ACTION_UP the sliding pane closes and the shop opens as a banner tap
		 // (isFromFooterButton false); returning false lets the button go on with its own touch
		 // handling.
		 buttonBanner.setOnTouchListener(new View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View view, MotionEvent motionEvent) {
				 if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					 layout.hidePane();
					 showShop(false);
				 }
				 return false;
			 }
		 });

			// The touch listener above reads layout only when touched, so assigning it after the
			// listener was created is enough.
			layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		 layout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay(). getMetrics(dm);

			// Anchor point 0 and panel height 0 keep the banner pane fully hidden until checkAds
			// expands it.
			layout.setAnchorPoint(0);
		layout.setPanelHeight(0);
		View dragged = findViewById(R.id.toto);

		layout.setDragView(dragged);

			 // Every callback only logs; the panel's slide state drives no other behaviour.
			 layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
				@Override
				public void onPanelSlide(View panel, float slideOffset) {
					if (slideOffset > 0.6) {
						ALog.d("hide ");
					}
				}

				@Override
				public void onPanelExpanded(View panel) {
					ALog.d("show");
				}

				@Override
				public void onPanelCollapsed(View panel) {
					ALog.d("collapsed");
				}

				@Override
				public void onPanelAnchored(View panel) {
					ALog.d("Anchored");
				}
			});

		 // Route of the selected clip, read back in onCreateLoader to select its sibling clips.
		 Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_INT_ROUTE, selectedClip.route);

		 //init loaders
			getLoaderManager().initLoader(0, bundle, loaderCallBacks);
			// Shows the title, description and footer and clears full-screen mode; the flag is set
			// again at the end of onCreate.
			checkOrientation();
			refreshFavoriteButton();
		 buttonBanner = (ImageButton) findViewById(R.id.img_bg);
		 aq = new AQuery(this);

			// show the catalog banner unless it was already shown
			prefsPub = getSharedPreferences("catalog_ban_small", MODE_PRIVATE);
			// The banner request runs only when the "catalog_ban_small" flag is false or has never
			// been stored.
			boolean alreadyShowed = prefsPub.getBoolean("catalog_ban_small", false);
			if (!alreadyShowed) {
				checkAds();
		 	}
		// Needs selectedClip.uniqueId, so it must come after initClip.
		initoverlays();
		refreshFavoriteButton();
		// Leaves the window full screen after creation; checkOrientation clears it again on the
		// next configuration change.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Rebuilds overlays for selectedClip from <uniqueId>.xml in internal storage. If that file is
	 * missing, the XML is fetched over the network, parsed, and saved there so later calls read
	 * the local copy. Any exception is only printed, leaving overlays with whatever entries were
	 * added before it, possibly none.
	 */
	private void initoverlays() {
		overlays = new ArrayList<String>();
		try {
			File file = new File(getFilesDir() + File.separator + selectedClip.uniqueId+".xml");
			ALog.d("path "+file.getAbsolutePath());
			if(!file.exists()){
				// Allows every operation, including network access, on the current thread, because
				// the fetch below runs synchronously on whatever thread calls this method.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				DocumentBuilderFactory dbf
						= DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbf.newDocumentBuilder();

				Document doc = builder.parse(
						new URL("http://media.example/app/a_clips/"+ selectedClip.uniqueId +"/overlays.xml").openConnection().getInputStream());
				doc.getDocumentElement().normalize();

				XPath xpath = XPathFactory.newInstance().newXPath();
				// Selects every overlay element under an overlays element; each one becomes "time
				// attribute/text content".
				NodeList overlayNodes = (NodeList) xpath.evaluate("//overlays/overlay", doc, XPathConstants.NODESET);
				for (int i = 0; i < overlayNodes.getLength(); i++) {
					Node childNode = overlayNodes.item(i);
					// An overlay without a time attribute makes getNamedItem return null, and the
					// resulting exception is caught below, ending the loop early.
					overlays.add(childNode.getAttributes().getNamedItem("time").getNodeValue() + "/" + childNode.getTextContent());
				}
				// Re-serialises the parsed document with indentation, and the else branch parses
				// this saved copy in exactly the same way.
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer t = tf.newTransformer();
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				StringWriter sw = new StringWriter();
				t.transform(new DOMSource(doc), new StreamResult(sw));
				byte[] stringByte = sw.toString().getBytes();
				file.createNewFile();
				ALog.d("==> writed new file<");
				OutputStream fo = new FileOutputStream(file);
				fo.write(stringByte);

				fo.close();

			}else{
				ALog.d("read new file");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(file);

				doc.getDocumentElement().normalize();

				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList overlayNodes = (NodeList) xpath.evaluate("//overlays/overlay", doc, XPathConstants.NODESET);
				for (int i = 0; i < overlayNodes.getLength(); i++) {
					Node childNode = overlayNodes.item(i);
					overlays.add(childNode.getAttributes().getNamedItem("time").getNodeValue() + "/" + childNode.getTextContent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private SharedPreferences prefsPub;

	private LinearLayout layoutOfPopup;

	/**
	 * Signs in, stores the session in ShoppingState, picks a banner variant, fetches the banner
	 * and, if it has an image, slides the pane open 2000 ms later. A sign-in error is shown as a
	 * toast; a banner error is ignored.
	 */
	private void checkAds() {
		 Api.signup(this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {

				@Override
				public void onResult(Session result) {
					ShoppingState.setSession(result);
					Session.Subscription sub = null;
					if(result.subscriptions.size() > 0){
						// Only the last subscription in the list is considered.
						sub  = result.subscriptions.get(result.subscriptions.size()-1);
					}else{
						hasubscribe = true;
					}

					// The value read is the one sent to getBanner, and the stored value flips for
					// the next call. Example without a subscription: read "5", send "5", store
					// "6"; next time read "6", send "6", store "5". With a subscription the stored
					// value is always reset to "5". showShop reads the same key.
					String rand = prefsPub.getString("catalog_ban_small_random", "5");
					if(rand.equals("5") && sub == null) {
						prefsPub.edit().putString("catalog_ban_small_random", "6").commit();
					}else{
						prefsPub.edit().putString("catalog_ban_small_random", "5").commit();
					}
					Api.getBanner(ClipActivity.this, result,rand, new ApiCallback<JSONObject>() {

						@Override
						public void onResult(JSONObject result) {
							catalogObject = result;
							try {
								// An empty "src" means no banner, so the image is not loaded and
								// the pane stays closed.
								if(catalogObject.getString("src").length()>0) {
									try {
										// Loads into the banner button without memory cache, with
										// file cache, at target width 340 and no fallback image.
										aq.id(buttonBanner).image(catalogObject.getString("src"), false, true, 340, 0);
										final Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												DisplayMetrics dm = new DisplayMetrics();
												getWindowManager().getDefaultDisplay().getMetrics(dm);
												// Opens the sliding pane fully once the delay has
												// passed, giving the image time to start loading
												// first.
												layout.expandPane(0);
											}
										}, 2000);
									} catch (JSONException e) {
										ALog.d("exception ");
									}
								}
							} catch (JSONException e) {
								ALog.d("exception ");
							}
						}

						@Override
						public void onError(int code, String message) {
						}
					});
				}

				@Override
				public void onError(int code, String message) {
					Toast.makeText(ClipActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
	}

		private  SlidingUpPanelLayout layout;
		private ImageButton buttonBanner;
		private AQuery aq;
		/**
		 * Static, so the last banner JSON is shared by every instance of this activity.
		 */
		private  static JSONObject catalogObject;
	private ImageView hdImg;
	private boolean isHd;
	private LinearLayout backgroundLayout;
	/**
	 * Caption entries in "seconds/caption" form, rebuilt by initoverlays for each clip.
	 */
	private ArrayList<String> overlays;

	/**
	 * Switches the controls to the playing state, then plays the downloaded .m4v named after the
	 * sanitised title if it exists, or else streams url.
	 */
	private void playVideo(String url) {
		 ALog.d(this, "playVideo() url = " + url);
		 btStop.setVisibility(View.VISIBLE);
		 buttonPlay.setVisibility(View.GONE);
		 imageViewVideo.setVisibility(View.GONE);
		 buttonToggle.setVisibility(View.VISIBLE);
		String targetFileName = selectedClip.title.replaceAll("\\W+", "");
		String path = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		String[] ss = Environment.getExternalStoragePublicDirectory(  Environment.DIRECTORY_DOWNLOADS).list();
		for(String str : ss)
			ALog.d("file "+str);
		File f = new File(path+"/"+targetFileName+".m4v");
		ALog.d("check file :"+path+"/"+targetFileName+".m4v");
		if(f.exists()){
			ALog.d("exist ?"+f.exists()+"is readable ? "+f.setReadable(true));
			videoView.setVideoURI(Uri.fromFile(f));

		}else{
			ALog.d("not exist");
			videoView.setVideoURI(Uri.parse(url));
		}
		
		// VideoView begins playback only once the URI has been prepared, so start can be called
		// right after setting it.
		videoView.start();
	 }	
	 
	 /**
	  * Toggles the uniqueId@region entry in favorites, shows a confirmation dialog, then persists.
	  * clear() followed by putting both sets back means any other key in this preferences file is
	  * dropped.
	  */
	 public void onFavoriteClick(View v) {

		 if (favorites.contains(selectedClip.uniqueId+"@"+region)) {

			 favorites.remove(selectedClip.uniqueId+"@"+region );
			 //Building an alert dialog
			 AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			 builder1.setMessage(R.string.favorite_removed);
			 builder1.setTitle(R.string.favorite);
			 builder1.setCancelable(true);
			 builder1.setPositiveButton(R.string.close_bt, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					 dialog.cancel();
				 }
			 });

			 AlertDialog alert11 = builder1.create();
			 alert11.show();			 
			 ALog.d("favs "+favorites+ " prefs "+prefs);
			 Editor e = prefs.edit();
			 e.clear();
			 e.putStringSet("favorites", favorites);
			 e.putStringSet(AConstants.DOWNLOADED, downloads);
			 e.commit();
		 } else {

			 favorites.add(selectedClip.uniqueId+"@"+region);
			 //Building an alert dialog
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(R.string.favorite_added);
			builder1.setTitle(R.string.favorite);
			builder1.setCancelable(true);
			builder1.setPositiveButton(R.string.close_bt, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});


			 AlertDialog alert11 = builder1.create();
			 alert11.show();



			Editor e = prefs.edit();
			 e.clear();
			 e.putStringSet("favorites", favorites);
			 e.putStringSet(AConstants.DOWNLOADED, downloads);
			 e.commit();		 
		 }		 
		refreshFavoriteButton();
	 }

	 /**
	  * Opens a share chooser with a fixed subject and the recommendation text; the recipient list
	  * holds one empty address.
	  */
	 public void onRecoClick(View v) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "Scenic Views");
			intent.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.text_recommend_mail));
			this.startActivity(Intent.createChooser(intent, getResources().getString(
					R.string.recommend)));
	 }

	 /**
	  * Three paths: without a valid session, refresh it and call again with a null view; with a
	  * subscription, download the HD file and record it; otherwise prompt for a subscription. The
	  * v != null check stops a second refresh, so a failed refresh leads to no endless loop.
	  */
	 public void onDownloadClick(View v) {
		if (!ShoppingState.isSessionValid()) {
			if (v != null) {
				refreshSession();
			}
		} else if (ShoppingState.session.hasSubscription()) {
			downloadHDVideo();
			String targetFileName = selectedClip.title.replaceAll("\\W+", "");
			// Recorded under the same sanitised title that playVideo and refreshFavoriteButton
			// check.
			downloads.add(targetFileName);
			// A download also marks the clip as a favorite.
			favorites.add(selectedClip.uniqueId+"@"+region );
			Editor e = prefs.edit();
			e.clear();
			e.putStringSet("favorites", favorites);
			e.putStringSet(AConstants.DOWNLOADED, downloads);
			e.commit();
			refreshFavoriteButton();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					this);

			builder1.setMessage(R.string.downloaded);
			builder1.setTitle("Download");
			builder1.setCancelable(true);
			builder1.setPositiveButton(
					R.string.close_bt,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			builder1.show();
			// Reports the download to the server; both the result and any error are ignored.
			Api.addDownload(ClipActivity.this, ShoppingState.session, selectedClip.uniqueId, new ApiCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject result) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
			
		} else {
			requestSubscription();
		}
	 }

	/**
	 * Signs in again and, on success, retries onDownloadClick with a null view so it cannot
	 * trigger another refresh.
	 */
	private void refreshSession() {
		Api.signup(this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallback<Session>() {
			@Override
			public void onResult(Session result) {
				ShoppingState.setSession(result);
				onDownloadClick(null);
			}

			@Override
			public final void onError(int code, String message) {
				Toast.makeText(ClipActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * When the stored banner variant is not "5" and the call did not come from a footer or dialog
	 * button, the general shop opens. Otherwise the shop list is fetched and the detail page of
	 * one fixed subscription article in category "ABO" is opened.
	 */
	private void showShop(boolean isFromFooterButton) {
		String rand = prefsPub.getString("catalog_ban_small_random", "5");
		if(!rand.equals("5") && !isFromFooterButton) {
			ViewUtils.startShopActivity(this);
		}else{
			Api.shopList(ClipActivity.this, ShoppingState.session, new ApiCallback<Category[]>() {
				@Override
				public void onResult(Category[] result) {
				 for(Category cat: result){
					if(cat.article_category.equals("ABO")){
						for(Article art: cat.articles){
							if(art.id.equals("bd1eb6c2-4f85-11e3-8abb-68b599c8d4c4")){
								// This activity finishes before the detail activity starts, and
								// one detail activity starts for each matching article.
								ClipActivity.this.finish();
								Intent intent = new Intent(ClipActivity.this, ArticleDetailActivity.class);
								intent.putExtra("article", art);
								intent.putExtra("forAbo",true);
								startActivity(intent);
							}
						}
					}
				}
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
	}

	/**
	 * Asks the user to subscribe; "more infos" opens the subscription article through
	 * showShop(true).
	 */
	private void requestSubscription() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.subscription);
		alert.setMessage(R.string.subscription_message);
		alert.setPositiveButton(R.string.more_infos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showShop(true);
			}
		});

		alert.setNegativeButton(R.string.close, null);
		alert.show();
	}

	/**
	 * Queues the HD video with DownloadManager into the public Downloads folder as <sanitised
	 * title>.m4v, the exact path playVideo and the full-screen toggle look for. A notification
	 * stays visible when the download completes.
	 */
	private void downloadHDVideo() {
		 DownloadManager.Request request = new DownloadManager.Request(
				    Uri.parse(selectedClip.videoHDUrl));
		 request.setTitle(selectedClip.title);
		 request.allowScanningByMediaScanner();
		 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		String targetFileName = selectedClip.title.replaceAll("\\W+", "");
		 	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, targetFileName+".m4v");

		 // get download service and enqueue file
				    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				    manager.enqueue(request);

	 }
	 /**
	  * Called instead of recreating the activity only for configuration changes the activity
	  * declares it handles itself.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 checkOrientation();
	 }

	/**
	 * Whatever the orientation, this makes the title, description and footer visible and leaves
	 * full-screen mode.
	 */
	private void checkOrientation() {
		 textViewTitle.setVisibility(View.VISIBLE);
		 layoutDescription.setVisibility(View.VISIBLE);
		 layoutFooter.setVisibility(View.VISIBLE);
		 getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 }
	 
	 /**
	  * Fills the title, description and poster of selectedClip, and shows each neighbour panel
	  * with its listener only when that neighbour exists, which keeps the previous/next listeners'
	  * index changes in range.
	  */
	 private void refreshView() {
		// The leading spaces indent the title text inside its view.
		textViewTitle.setText("         "+selectedClip.title);
				 textViewClipPlayTitle.setText(selectedClip.title);
 textViewClipPlayTitle.setVisibility(View.INVISIBLE);
		// Description followed by a blank line and the localised duration label with the formatted
		// duration.
		textViewDescription.setText(selectedClip.text+"\n\n"+getString(R.string.movie_duration)+selectedClip.duration+"\n");
		ALog.d("text to show duration "+selectedClip.duration);
		AQuery aq = new AQuery(this);
		// Loads the large poster at target width 800, with the blank 1280x720 drawable as
		// placeholder and a fade-in.
		aq.id(imageViewVideo).image(selectedClip.imageUrlLarge, false, true, 800, R.drawable.blank_large_1280x720, aq.getCachedImage(R.drawable.blank_large_1280x720), AQuery.FADE_IN);
		// Before the loader delivers, routeClips is empty and the side panels keep their layout
		// defaults.
		if (routeClips.isEmpty() == false) {
			if (selectedIndex > 0) {
				Clip prev = routeClips.get(selectedIndex - 1);
				leftTxt.setText(prev.title);
				leftTxt.setVisibility(View.VISIBLE);
				leftPanel.setVisibility(View.VISIBLE);
				imageViewSmallPrevious.setVisibility(View.VISIBLE);
				aq.id(imageViewSmallPrevious).image(routeClips.get(selectedIndex - 1).imageUrlSmall, false, true, 400, R.drawable.blank_small_320x180, aq.getCachedImage(R.drawable.blank_small_320x180), AQuery.FADE_IN);
				imageViewSmallPrevious.setOnClickListener(previousClickListener);
			} else {
				leftTxt.setVisibility(View.INVISIBLE);
				leftPanel.setVisibility(View.INVISIBLE);
				imageViewSmallPrevious.setVisibility(View.INVISIBLE);
				imageViewSmallPrevious.setOnClickListener(null);
			}
			
			if (selectedIndex < routeClips.size() - 1) {
				Clip next = routeClips.get(selectedIndex + 1);
				rightTxt.setText(next.title);
				imageViewSmallNext.setVisibility(View.VISIBLE);
				rightPanel.setVisibility(View.VISIBLE);
				rightTxt.setVisibility(View.VISIBLE);
				aq.id(imageViewSmallNext).image(routeClips.get(selectedIndex + 1).imageUrlSmall, false, true, 400, R.drawable.blank_small_320x180, aq.getCachedImage(R.drawable.blank_small_320x180), AQuery.FADE_IN);
				imageViewSmallNext.setOnClickListener(nextClickListener);
			} else {
				rightPanel.setVisibility(View.INVISIBLE);
				rightTxt.setVisibility(View.INVISIBLE);
				imageViewSmallNext.setVisibility(View.INVISIBLE);
				imageViewSmallNext.setOnClickListener(null);
			}			
		}
		videoView.setVisibility(View.VISIBLE);		 
	 }
	 
	/**
	 * Disables the download button and swaps its icon when the clip's sanitised title is among the
	 * downloads; the star is filled when uniqueId@region is a favorite.
	 */
	private void refreshFavoriteButton() {
		 String targetFileName = selectedClip.title.replaceAll("\\W+", "");

		 ALog.d("download ? "+ downloads.contains(targetFileName)+ "buttonClipDownload "+ buttonClipDownload);
		 if(downloads.contains(targetFileName)){
			 Drawable img = getBaseContext().getResources().getDrawable(R.drawable.ic_download_80);

			 buttonClipDownload.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null );
			 buttonClipDownload.setEnabled(false);
		 }else {
			 buttonClipDownload.setVisibility(View.VISIBLE);
			 buttonClipDownload.setEnabled(true);
			 Drawable img = getBaseContext().getResources().getDrawable(R.drawable.ic_download);

			 buttonClipDownload.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		 }
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					0,
					favorites.contains(
							selectedClip.uniqueId+"@"+region) ? R.drawable.ic_star_filled : R.drawable.ic_star_empty,
					0,
					0);
	 }
	 
	 /**
	  * Queries the single row whose id is appended to the content URI. When no row matches,
	  * selectedClip keeps its default values: null strings and route 0.
	  */
	 private void initClip(long id) {
		 ALog.d(this, "initClip() id = " +  id);
		 selectedClip = new Clip();
		Uri zsvitemUri = Uri.parse( ZsvitemContentProvider.CONTENT_URI + "/"+ id);	 		
		
		Cursor c = getContentResolver().query(zsvitemUri, ZsvitemDB.getAllColumnNames(), null, null, null);
		if (c.moveToFirst()) {
			populateClip(selectedClip, c);
		}
		c.close();		
	 }
	 
	 /**
	  * Copies one cursor row into clip; each URL template is formatted with ZUNIQUEID, and the
	  * description is German or English following LocalData.isGerman().
	  */
	 private void populateClip(Clip clip, Cursor c) {
		ALog.d("region ? " + c.getString(c.getColumnIndex("ZTITLE_EN")));
		clip.id = c.getLong(c.getColumnIndex("_id"));
		clip.title = c.getString(c.getColumnIndex("ZTITLE"));
		clip.lat = c.getDouble(c.getColumnIndex("ZLATITUDE"));
		clip.lng = c.getDouble(c.getColumnIndex("ZLONGITUDE"));
		clip.videoUrl = "" ;
		String uniqueId = c.getString(c.getColumnIndex("ZUNIQUEID"));
		clip.uniqueId = uniqueId;
		clip.imageUrlSmall = String.format(AConstants.URL_CLIPS_IMAGE_SMALL, c.getString(c.getColumnIndex("ZUNIQUEID")));
		clip.imageUrlLarge = String.format(AConstants.URL_CLIPS_IMAGE_LARGE, c.getString(c.getColumnIndex("ZUNIQUEID")));
		clip.videoUrl= String.format(AConstants.URL_CLIPS_VIDEO_SMALL, c.getString(c.getColumnIndex("ZUNIQUEID")));
		clip.videoHDUrl= String.format(AConstants.URL_CLIPS_VIDEO_LARGE, uniqueId);

		if(LocalData.isGerman())			 
			clip.text = c.getString(c.getColumnIndex("ZTEXT_DE"));
		else
			clip.text = c.getString(c.getColumnIndex("ZTEXT_EN"));
		// ZDURATION is an integer, turned into display text by ViewUtils.formatDuration.
		clip.duration = ViewUtils.formatDuration(c.getInt(c.getColumnIndex("ZDURATION")));
		clip.route = c.getInt(c.getColumnIndex("ZROUTE"));
	 }
		
	/**
	 * Rebuilds routeClips in cursor order and sets selectedIndex to the row whose _id matches
	 * selectedClip. If no row matches, selectedIndex keeps its earlier value, which starts at 0.
	 */
	private void cursorLoaded(Cursor c) {
		ALog.d(this, "cursorLoaded() count = " + c.getCount());
		
		int index = 0;
		routeClips.clear();
		// Rewinds to before the first row so the loop reads every row even when the cursor was
		// already moved.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			Clip clip = new Clip();
			populateClip(clip, c);
			long id = c.getLong(c.getColumnIndex("_id"));
			if (id == selectedClip.id) {
				selectedIndex = index;
			}
			
			routeClips.add(clip);
			index++;
		}
		refreshView();
	}
	
	private TextView textViewClipPlayTitle;

	/**
	 * Loads every clip with the selected route, sorted by ZUNIQUEID ascending, and hands the
	 * cursor to cursorLoaded.
	 */
	private LoaderCallbacks<Cursor> loaderCallBacks = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
			ALog.d(LoaderCallbacks.class, "onCreateLoader() id = " + loaderId);
			String[] projection = ZsvitemDB.getAllColumnNames();

			String selectionClause =  "ZROUTE = ?";
			// The route is passed as a string selection argument, e.g. route 3 becomes "3".
			String[] selectionArgs = {bundle.getInt(BUNDLE_INT_ROUTE) + "" };
			CursorLoader cursorLoader = new CursorLoader(ClipActivity.this, ZsvitemContentProvider.CONTENT_URI,
					projection, selectionClause, selectionArgs, "ZUNIQUEID ASC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			ALog.d(LoaderCallbacks.class, "onLoadFinished()  id = " + loader.getId());
			cursorLoaded(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			ALog.d(LoaderCallbacks.class, "onLoaderReset() id = " + loader.getId());
		}
	};

	/**
	 * Required by SurfaceHolder.Callback; the video surface is managed by VideoView itself, so
	 * these only log or do nothing.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		ALog.d("test surface");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}	

}

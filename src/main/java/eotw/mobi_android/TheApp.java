/*
 * Runs a job-site client around one WebView placed in a horizontally snapping scroll view whose
 * panes are each one screen width wide. Scroll offset 0 holds the page, and one width holds the
 * menu, login form and loading text. Every navigation passes through loadWebPage, which filters
 * the URL with handleOddUrls, counts loads for the back key and shows the shared progress dialog
 * that onPageFinished and onPause clear. Login state lives in loggedin and is set only by
 * checklogin. checklogin reads the title of a check page loaded in an off-screen WebView; logIn
 * and logOut use their own off-screen views and then call checklogin. Menu entries, toolbar
 * buttons and tab taps become tags in theButtons, which handlemenuaction turns into a page load,
 * the front menu (-1) or logout (-2).
 */
package eotw.mobi_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;

import eotw.mobi_android.Button.LogStatus;

public class TheApp extends Activity {
	private WebView webview;
	/**
	 * Progress dialog of the current main-view load; non-null means a load is under way, which
	 * loadWebPage uses to tell a redirect from a new page.
	 */
	private ProgressDialog dialog;
	/**
	 * Pages loaded since the front menu was last shown; onBackPressed steps back in history while
	 * it exceeds one.
	 */
	private int pageCount;
	private Button[] theButtons;
	private boolean loggedin;
	private MyMediaPlayer player;
	private String secondurl;
	/**
	 * Page to reopen once a login check succeeds, captured by handleOddUrls when a login-related
	 * URL interrupts browsing.
	 */
	private String returnto;
	/**
	 * Screen width in pixels, the unit for every pane offset and for the swipe distance threshold.
	 */
	private int thefullx;
	private String urlBase;	
	/**
	 * Raw X of the last touch-down, and a flag that limits each gesture to one pane switch.
	 */
	private float startPos;
	private boolean done;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//screen width
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		thefullx = m.widthPixels;
		
		dialog = null;
		loggedin = false;	
		pageCount = 0;
		secondurl = null;
		returnto = null;
		startPos = 0;
		done = false;
		// Base of all menu URLs and of the login-page prefixes matched in handleOddUrls.
		urlBase = "https://jobs-portal.example";
		
		// CookieSyncManager must exist before getInstance is used in onResume, onPause and
		// checklogin.
		CookieSyncManager.createInstance(this);	
		// The platform requires window features to be requested before setContentView, or it
		// throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setTitle("Talent-board.example");
		setContentView(R.layout.main);        
		
			
		LinearLayout l = (LinearLayout) findViewById(R.id.mainFrame);
		l.setBackgroundColor(Color.WHITE);
		View v = findViewById(R.id.mainMenu);
		// Sizing each pane to exactly one screen width makes offsets that are multiples of
		// thefullx land on pane boundaries.
		v.getLayoutParams().width  = thefullx;
		View x = findViewById(R.id.loadingText);
		x.getLayoutParams().width  = thefullx;
		
		SnappingHorizontalScrollView sv = (SnappingHorizontalScrollView) findViewById(R.id.mainFrameScroll);		
		sv.setFeatureItems(thefullx,this);
		// Starts on the pane at one screen width, the menu and loading area, rather than the empty
		// page pane.
		sv.scrollTo(thefullx,0);
		
		//get version info
		String version = "1.2.1";		
		try
		{
		    PackageInfo aPackage = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		    // Falls back to the hard-coded version if the lookup fails; the result becomes part of
		    // the user agent the site sees.
		    version = aPackage.versionName;		   
		}
		catch (Exception ex){}
		
		//prepare webview
		webview = (WebView) findViewById(R.id.webview);
		webview.getLayoutParams().width=thefullx;
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUserAgentString("eotw_android_app/" + version);	
		
		final TheApp app = this;
		
		//prepare progress bar
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 while the window progress bar takes 0 to 10000, so 50
				// percent becomes 5000.
				app.setProgress(progress * 100);
				if (dialog!=null){
					dialog.setProgress(progress);
				}			
			}	
		});
			
		//install handler for overriding pages
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {				
				// The failed page is replaced in place with a short notice rather than the view's
				// default error page.
				view.loadData("<p style='font:12.0px Arial'>Please check your network connection</p>","text/html","utf-8");
				Log.i("eotw app","error loading url " + failingUrl);
				Log.i("eotw app",description);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				Log.i("eotw app","started loading " + url);
				// Loads started with loadUrl or postUrl skip shouldOverrideUrlLoading, so running
				// handleOddUrls here still triggers its side effects such as the login check; its
				// result is ignored.
				handleOddUrls(view, url);
				
			}
			
			 @Override
			 public void onPageFinished(WebView view, String url) {
				 // Clearing the dialog makes the next loadWebPage call count as a new page instead
				 // of a redirect.
				 if (dialog!=null){
					 dialog.dismiss();					
					 dialog = null;
				 }
				 webview.setVisibility(View.VISIBLE);	
			 }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				// loadWebPage always returns true, so the view never loads a link on its own;
				// loadWebPage starts the allowed loads itself.
				return loadWebPage(view, url);				
			}
			
		});	
		
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setOnTouchListener(new OnTouchListener() {
            
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Keeps focus on the web view whenever it is touched so the page can receive
                    // key input.
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					startPos =  event.getRawX();
					done = false;
				}
				else {
					// Milliseconds since the finger went down; the distance is made positive and
					// the direction kept in neg.
					long time = event.getEventTime()-event.getDownTime();					
					float move = event.getRawX()-startPos;
					boolean neg = false;
					if (move<0) {
						move = move * -1;
						neg = true;
					}
					
					//a fast, long horizontal swipe switches pane
					if (!done && time>50 && move>thefullx/3 && move/time>0.4) {
						if (neg) {							
							((SnappingHorizontalScrollView)findViewById(R.id.mainFrameScroll)).smoothScrollBy(thefullx, 0);
						}
						else {
							((SnappingHorizontalScrollView)findViewById(R.id.mainFrameScroll)).smoothScrollBy(-1 * thefullx, 0);
						}
						done = true;
					}
				}
				// Returning false leaves the touch to the web view, so scrolling and link taps
				// keep working.
				return false;
            }
        });
		
		//prepare menu buttons		
		int index = 0;
		// Each slot's tag equals its array index, because theButtons[index] is evaluated before
		// index++ runs in the arguments; slot 7 instead carries -1 (front menu) and slot 19
		// carries -2 (logout), with index advanced separately. LogStatus decides menu visibility:
		// IN only when logged in, OUT only when logged out, BOTH always.
		theButtons = new Button[20];
		theButtons[index] = new Button(null, urlBase + "/job_search/index.cfm?smartphone=3", index++, LogStatus.BOTH);	
		theButtons[index] = new Button(null, urlBase + "/myprofile.cfm",index++, LogStatus.IN);
		theButtons[index] = new Button(null, urlBase + "/job_search/saved_searches_and_jobs.cfm",index++, LogStatus.IN);
		theButtons[index] = new Button(null, urlBase + "/forgotten_password.cfm",index++, LogStatus.OUT);
		theButtons[index] = new Button(null, urlBase + "/register.cfm",index++, LogStatus.OUT);
		theButtons[index] = new Button(null, urlBase + "/jobapps.cfm",index++, LogStatus.IN);
 		theButtons[index] = new Button(null, urlBase + "/advice.cfm", index++, LogStatus.OUT);
 		theButtons[index] = new Button(null, urlBase + "/index.cfm?smartphone=3",-1, LogStatus.BOTH);
 		index++;
 		theButtons[index] = new Button(null, urlBase + "/advice.cfm",index++, LogStatus.IN);
		theButtons[index] = new Button(null, urlBase + "/cvadvice.cfm",index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/recruitertop20.cfm",index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/blogtopics.cfm", index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, "market://details?id=eotw.mobi_android", index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/about.cfm",index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/rec_directory.cfm",index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/vocal_coaching.cfm",index++, LogStatus.IN);
		theButtons[index] = new Button(null, urlBase + "/advice4.cfm", index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, "market://details?id=executive.checkers", index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/jobs_by_email.cfm", index++, LogStatus.BOTH);
		theButtons[index] = new Button(null, urlBase + "/logout.cfm",-2, LogStatus.IN);
		index++;
	
		player = new MyMediaPlayer(this);
		// The audio player becomes the second child of the main frame.
		l.addView(player,1);
			
		final EditText passwordBox = (EditText) findViewById(R.id.passwordBox);		
		passwordBox.setOnKeyListener(new OnKeyListener() {
      	     @Override
      	     public boolean onKey(View v, int keyCode, KeyEvent event) {         
      	         if(event.getAction() == KeyEvent.ACTION_DOWN){
      	        	 if (keyCode == KeyEvent.KEYCODE_ENTER) {		        	 
      	        		// Enter in the password box submits the login; returning false still lets
      	        		// the key reach the box.
      	        		logIn(passwordBox);
      	         		}
      	         }
      	         return false;
      	     }
      	});
		
		final EditText searchBox = (EditText) findViewById(R.id.editText1);		
		searchBox.setOnKeyListener(new OnKeyListener() {
      	     @Override
      	     public boolean onKey(View v, int keyCode, KeyEvent event) {         
      	         if(event.getAction() == KeyEvent.ACTION_DOWN){
      	        	 if (keyCode == KeyEvent.KEYCODE_ENTER) {		        	 
      	        		dosearch(searchBox);
      	         		}
      	         }
      	         return false;
      	     }
      	});

		// Placeholder content until checklogin loads the first real page.
		webview.loadData("<p style='font:12.0px Arial'>Loading...</p>","text/html","utf-8");
		//set title to page load progress
		getWindow().setFeatureInt(
				Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);				
				
		Log.i("eotw app","scrolling start");
		//scroll to loading pane
		sv.scrollTo(thefullx,0);	
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.i("eotw app","onStart");	
		// Every start re-checks the session, which ends by showing either the menu or the login
		// form and loading the first page.
		checklogin(true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.i("eotw app","onResume");
		// Cookie syncing runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// A dialog left showing when the activity leaves the screen leaks its window, and clearing
		// it makes the next load count as new.
		if (dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		Log.i("eotw app","onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	public void buttonPress(View v) {		
		// The view's tag is a decimal string naming a slot tag, e.g. "3" opens slot 3; a
		// non-numeric tag throws NumberFormatException.
		String s = (String) v.getTag();
		handlemenuaction(Integer.parseInt(s));			
	}
	
	public void scroll(View v) {
		String s = (String) v.getTag();	
		int i = Integer.parseInt(s);
		// Tag "0" moves to the pane at two screen widths and "1" to the menu pane; other tags do
		// nothing.
		if (i==0) {
			((HorizontalScrollView)findViewById(R.id.mainFrameScroll)).smoothScrollTo(thefullx * 2, 0);
		}
		else if (i==1) {
			((HorizontalScrollView)findViewById(R.id.mainFrameScroll)).smoothScrollTo(thefullx, 0);
		}
	}
	
	public void dosearch(View v) {
		EditText e = (EditText) findViewById(R.id.editText1);
		// Slot 0 is pointed at the results page only for this call. loadWebPage reads the URL
		// before returning, so restoring it afterwards is safe. "sales manager" is posted as
		// search_string=sales%20manager.
		theButtons[0].url=urlBase +"/job_search/srch_results.cfm";
		handlemenuaction(0,true, "search_string=" + Uri.encode(e.getText().toString()));
		theButtons[0].url= urlBase + "/job_search/index.cfm?smartphone=3";
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
		
	public boolean loadWebPage(WebView view, String url) {	
		return loadWebPage(view,url, null);
	}
	
	public boolean loadWebPage(final WebView view, String url, String postData) {	
		Log.i("eotw app",url);
		// Any navigation stops audio first.
		player.stopSound(true);
				
		// Empty or missing input, and URLs handleOddUrls has dealt with, end here; true tells the
		// view not to load anything.
		if (view==null || url== null || url.isEmpty() || handleOddUrls(view, url)){
			return true;
		}
					
		// pageCount drives the back key. A load that starts while another is loading is its
		// redirect and is not counted again. From the fourth load on, every load calls
		// showRatePopup, which decides itself whether to show.
		if (dialog==null) {
			pageCount++;
		}
		else {
			//the redirected load's dialog gives way to this one
			dialog.dismiss();
		}
		if (pageCount>3){
			showRatePopup();
		}
		
		//show progress dialog
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("Loading...");
		dialog.setCancelable(true);
		// Cancelling the dialog with back stops the load in the view that started it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				view.stopLoading();
				
			}
			
		});
		dialog.show();
					
			
		if (postData!=null){
			// postData becomes the request body; otherwise a plain GET is issued.
			view.postUrl(url,EncodingUtils.getBytes(postData,"BASE64"));
		}
		else {
			view.loadUrl(url);
		}				
		
		return true;
	}
	
	public boolean handleOddUrls(WebView view, String url) {		
		// Result is true when the URL was dealt with here and must not load in the view, false
		// when the view may load it. Branch order matters: the login-page prefixes are tested
		// before the general site-host test, which they would also match.
		boolean res = true;
		if (url.startsWith("eotwaudiopremium:") || url.startsWith("eotwpurchase:")) {
			//premium audio and purchase links are swallowed
		}
		else if (url.startsWith("eotwaudio:")){
			// After the scheme, parts come in groups of three: the first two rejoined with ":"
			// form the sound location and the third is its title. "eotwaudio:x:y:My%20Song"
			// becomes playSound("x:y", "My Song", true), and only the first group passes true.
			String [] urlparts = url.split(":");     	  			
			// play this file
    	  		for (int xi=1;xi<urlparts.length;xi+=3){
    	  			player.playSound(urlparts[xi]+":"+urlparts[xi+1],urlparts[xi+2].replaceAll("%20"," "),xi==1);
    	  		}
		}
		else if (url.startsWith("wtai://wp/mc;")) {
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replaceFirst("wtai://wp/mc;", "tel:")));		
			startActivity(i);
		}
		else if (url.startsWith(urlBase + "/mainmenu.cfm") || url.startsWith(urlBase + "/logout.cfm") || url.startsWith(urlBase + "/index.cfm") || url.startsWith(urlBase + "/login.cfm") || url.equals(urlBase + "/")){
			Log.i("eotw app", "login");	
			// The current page is remembered for after login unless already logged in or it is the
			// password-sent page.
			if (!loggedin && !webview.getUrl().startsWith(urlBase + "/password_sent.cfm")) {
				returnto = webview.getUrl();
			}
			checklogin(false);
		}		
		else if (url.startsWith("http://jobs-portal.example") || url.startsWith("https://jobs-portal.example") || url.startsWith("https://login.live.com/") || url.startsWith("https://www.dropbox.com/") || url.startsWith("https://accounts.google.") || (url.startsWith("http://www.google.") && url.contains("/accounts/")) || url.startsWith("data:text/html")){
			//allow loading of ecomerce and payment pages and data urls        				
			res = false;
		}
		else {
			//launch a new browser to get external urls
			String s = url;
			//append loop=1 on main site links
			if (url.startsWith("http://www.talent-board.example/")){
				// "a?b" becomes "a?b&loop=1", while "a" becomes "a?&loop=1".
				if (!s.contains("?")){
					s += "?";
				}
				s += "&loop=1";
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			startActivity(i);			
		}	
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);	
		// Menu items are bound to slots by position, up to whichever list is shorter.
		for (int i=0;i<theButtons.length && i<menu.size();i++){
			theButtons[i].setmenuItem(menu.getItem(i));		
		}
		return true;
	}
	
	/**
	 * Runs before each display of the menu, so item visibility always follows the current loggedin
	 * value.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i=0;i<theButtons.length;i++){
			MenuItem m = menu.findItem(theButtons[i].getId());
			if (m!=null) {
				m.setVisible( (theButtons[i].getLogstatus()==LogStatus.IN && loggedin) || (theButtons[i].getLogstatus()==LogStatus.OUT && !loggedin) ||(theButtons[i].getLogstatus()==LogStatus.BOTH));					
			}
		}
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		for (int i=0;i<theButtons.length;i++){
			// Every slot whose id matches is acted on, not just the first.
			if (theButtons[i].getId()==item.getItemId()) {
				handlemenuaction(theButtons[i].getTag());				
			}
		}
		return true;
	}
	
	
	

	
	@Override
	public void onBackPressed() {
		// With pageCount 3, back makes it 2 and goes back one history entry. At one page or fewer,
		// back leaves the activity when the menu pane is showing and otherwise returns to the
		// front menu.
		if (pageCount>1) {
			pageCount--;
			webview.goBack();
		}
		else if (((HorizontalScrollView)findViewById(R.id.mainFrameScroll)).getScrollX()==thefullx) {
			super.onBackPressed();
		}
		else {							
			handlemenuaction(-1);			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is reported handled and routed through onBackPressed; other keys are
		// reported as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;
			onBackPressed(); 
		}
		return res;
	}
	
	

	public void handlemenuaction(int tag) {
		handlemenuaction(tag,true);
	}
	
	public void handlemenuaction(int tag, boolean scroll) {
		handlemenuaction(tag, scroll, null);
	}
	
	/**
	 * Tag -2 logs out, tags 0 and up load their slot's page and scroll to the page pane, and tag
	 * -1 shows the front menu. Every slot with a matching tag is processed, and the keyboard is
	 * hidden in each case.
	 */
	public void handlemenuaction(int tag, boolean scroll, String postData) {
		Log.i("eotw app","handlemenuaction tag:"+tag);
		for (int i=0;i<theButtons.length;i++){
			if (theButtons[i].getTag()==tag) {
				if (tag==-2) {
					logOut(null);	
				}
				else if (tag>=0) {
					//logged-in pages fall back to the front screen when logged out
					if (!loggedin && theButtons[i].logStatus==LogStatus.IN) {				
						handlemenuaction(-1);
					}
					else {	
						loadWebPage(webview, theButtons[i].getUrl(),postData);
						if (scroll){
							((HorizontalScrollView)findViewById(R.id.mainFrameScroll)).smoothScrollTo(0, 0);
						}
					}	
				}
				else {
										
					player.stopSound(true);
					if (scroll){
						HorizontalScrollView v = (HorizontalScrollView) findViewById(R.id.mainFrameScroll);
						v.smoothScrollTo(thefullx, 0);
					}
					findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);	
					// Returning to the menu restarts the page count, so the next page counts as 1.
					pageCount = 0;
					
				}
				
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
				
			}
		}		
	}
	
	@Override
     public boolean onSearchRequested() {
		// Loads directly, so no progress dialog is shown and pageCount does not change.
		webview.loadUrl(urlBase + "/job_search/index.cfm");
         return true;
     }
	
	public void logIn(View v) {
		try {
			//hide keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			final TheApp app = this;
			//replace menu with loading message
			findViewById(R.id.mainMenu).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.VISIBLE); 
			((TextView)findViewById(R.id.invalid)).setText("Invalid Email address or password. Please log in below.");
			//create a webview and try to log in
			WebView newview = new WebView(this);
			newview.getSettings().setJavaScriptEnabled(true);
			newview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, final int progress) {
					app.setProgress(progress * 100);
				}	
			});
			newview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.i("eotw app","onReceivedError:" + view.getTitle());
					// Both an error and a finished page hand over to checklogin, which decides the
					// UI from the server's view of the session.
					checklogin(true);						
				}
				 @Override
				 public void onPageFinished(WebView view, String url) {
					 Log.i("eotw app","onPageFinished:" + view.getTitle());   
					 checklogin(true);
				 }				 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Redirects are followed inside the same off-screen view so the session
					// cookies it receives are kept.
					view.loadUrl(url);
					return true;
				}
				
			});				
			// The form carries remember_me=1 with the email and password URL-encoded from their
			// boxes.
			newview.postUrl(urlBase + "/login.cfm",EncodingUtils.getBytes("remember_me=1&email=" + Uri.encode(((EditText)findViewById(R.id.emailBox)).getText().toString()) + "&password=" + Uri.encode(((EditText)findViewById(R.id.passwordBox)).getText().toString()) ,"BASE64"));			  	
		}
		catch (Exception e){
			// If building or starting the request fails, a fresh check still restores a consistent
			// UI.
			checklogin(true);
		}
	}
	
	public void logOut(View v) {
		try {
			final TheApp app = this;
			
			//replace menu with loading message
			findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
			findViewById(R.id.mainMenu).setVisibility(View.GONE);
			
			//log out
			WebView newview = new WebView(this);
			newview.getSettings().setJavaScriptEnabled(true);	
			newview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, final int progress) {
					app.setProgress(progress * 100);
				}	
			});
			newview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					checklogin(true);	
				}
				 @Override
				 public void onPageFinished(WebView view, String url) {
				  	 checklogin(true);
				 }
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
			        return true;
			    }
			});
			// Same off-screen pattern as logIn; whatever the outcome, checklogin redraws the menu
			// or login form.
			newview.loadUrl(urlBase + "/logout.cfm");		
		}
		catch (Exception e){
			checklogin(true);
		}
	}
	
	public void checklogin(boolean reloc){
		try {
			Log.i("eotw app","checklogin");	
			WebView newview = new WebView(this);
			newview.getSettings().setJavaScriptEnabled(true);
			final TheApp app = this;
			newview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, final int progress) {
					Log.i("eotw app","checklogin progress: " + progress);
					app.setProgress(progress * 100);			
				}	
			});
			newview.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.i("eotw app","checklogin falied: " + description);
					// Only the flag changes on error; the visible panes stay as they were.
					loggedin = false;
				}
				
				@Override					
				 public void onPageFinished(WebView view, String url) {
					 Log.i("eotw app","checklogin loaded: " + url);
					 if (view!=null){
						 if (view.getTitle()!=null){								
							// Cookies are synced so the session survives restarts.
							CookieSyncManager.getInstance().sync();
							Log.i("eotw app","logged in:" + view.getTitle());	
							//the check page's title is "YES" when logged in
							loggedin = view.getTitle().equals("YES");
							if (loggedin) {
								//show menu
								findViewById(R.id.mainMenuInner).setVisibility(View.VISIBLE);
								findViewById(R.id.loginFrame).setVisibility(View.GONE);
								findViewById(R.id.loadingText).setVisibility(View.GONE);
								findViewById(R.id.tabBarIn).setVisibility(View.VISIBLE);
								findViewById(R.id.tabBarOut).setVisibility(View.GONE);
								((TextView)findViewById(R.id.invalid)).setText("Welcome to www.talent-board.example for Android. Please log in below.");
								// Shows the front menu first, then reopens the remembered page
								// through slot 0, whose URL is swapped in and restored around the
								// call as in dosearch; without a remembered page slot 0 loads
								// directly, without a dialog or count.
								handlemenuaction(-1);
								if (returnto!=null){
									theButtons[0].url=returnto;
									handlemenuaction(0);
									theButtons[0].url=urlBase + "/job_search/index.cfm?smartphone=3";
									returnto=null;
								}
								else {
									webview.loadUrl(theButtons[0].getUrl());
								}
								
							}
							else {
								//show login form
								findViewById(R.id.mainMenuInner).setVisibility(View.GONE);
								findViewById(R.id.loginFrame).setVisibility(View.VISIBLE);
								findViewById(R.id.loadingText).setVisibility(View.GONE);
								findViewById(R.id.tabBarIn).setVisibility(View.GONE);
								findViewById(R.id.tabBarOut).setVisibility(View.VISIBLE);
														
								// Logged-out path ends on the menu pane with the login form, while
								// the page pane loads slot 0 in the background.
								handlemenuaction(-1);
								webview.loadUrl(theButtons[0].getUrl());								
							}
							
						 }					
					 }
				 }
				 
				 @Override 
				 public void onPageStarted(WebView view, String url, Bitmap favicon) {
					 Log.i("eotw app","checklogin started loading " + url);
				 }
				 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
			});
			// Redirects go through shouldOverrideUrlLoading above and stay in this view until the
			// check page finishes.
			newview.loadUrl(urlBase + "/blackberrylogincheck.cfm");
		}
		catch(Exception e){
			Log.i("eotw app", "checklogin error: " + e.toString());
		}
	}
	
	public void showRatePopup() {
        // One preferences file per package holds the opt-out flag, the versionCode last prompted
        // and the earliest prompt time.
        SharedPreferences settings = getSharedPreferences("rateBox" + getApplicationInfo().packageName, MODE_PRIVATE);
        boolean showRateBox = settings.getBoolean("showRateBox", true);
        int lastVersion = settings.getInt("lastVersion", 0);  
        int currVersion = 1;
        try {
	        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
	        currVersion = info.versionCode;
        }
        catch (Exception e){}
        long nextRateTime = settings.getLong("nextRateTime", -5);
        
        // -5 and 0 mark a first run: the first prompt is pushed 23 hours out (82,800,000 ms) and
        // stored.
        if (lastVersion==0 && nextRateTime==-5){
        	nextRateTime = System.currentTimeMillis() + 23 * 60 * 60 * 1000;
       
	        SharedPreferences.Editor editor = settings.edit();	
	        editor.putLong("nextRateTime",nextRateTime);
	        editor.commit();
        }
        
        long currentTime = System.currentTimeMillis();
        
        // Shows only when not opted out, when the installed versionCode exceeds the last prompted
        // one and when the delay has passed.
        if (showRateBox && lastVersion<currVersion && nextRateTime<=currentTime) {
             AlertDialog.Builder build = new AlertDialog.Builder(this);
             OnClickListener negClicker = new OnClickListener() {

          		@Override
          		public void onClick(DialogInterface dialog, int item) {
          			SharedPreferences.Editor editor = settings.edit();        		
          	        editor.putBoolean("showRateBox",false);
          	        editor.commit();    
          	        dialog.dismiss();
          		}
             };
             build.setNegativeButton("Don\'t Ask Again", negClicker); 
             
             final TheApp app = this;
             OnClickListener clicker = new OnClickListener() {

            		@Override
            		public void onClick(DialogInterface dialog, int item) {
            			Intent intent = new Intent(Intent.ACTION_VIEW);
            			intent.setData(Uri.parse("market://details?id=" + app.getApplicationInfo().packageName));
            			startActivity(intent);
            			
            			SharedPreferences.Editor editor = settings.edit();        		
            	        editor.putBoolean("showRateBox",false);
            	        editor.commit();     
            	        dialog.dismiss();
            		}
               };
               
               build.setPositiveButton("Yes, Rate It!", clicker);
               
               OnClickListener neutralClicker = new OnClickListener() {
               	       @Override
               	       public void onClick(DialogInterface dialog, int item) {
               	       dialog.dismiss();
               		}
                };
                build.setNeutralButton("Remind Me Later", neutralClicker);            
                // Not cancelable, so one of the three buttons must be chosen.
                build.setCancelable(false);
            
                build.setMessage("Then please rate the app on the Android Market.");
                build.setTitle("Enjoying " + getString(getApplicationInfo().labelRes));
                AlertDialog alert = build.create();
                alert.show();
                // Recording the version as soon as the dialog shows means "Remind Me Later" only
                // dismisses; the prompt comes back only after a versionCode increase.
                SharedPreferences.Editor editor = settings.edit();
        		editor.putInt("lastVersion",currVersion);
        		editor.commit();
        }
	}
}

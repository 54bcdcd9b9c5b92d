/*
 * Drives TheApp end to end under Robolectric against the shadowed portal WebView. Each test builds
 * a fresh activity and acts through views, key and touch events, menus and the WebViewClient. It
 * then checks visibility, URLs, page titles, pane scroll position, started intents, dialogs and
 * shared preferences. Page loads arrive on the main looper LOAD_MS after they are asked for, and a
 * smooth pane scroll only ends when a frame is computed, so settle must follow any step that loads
 * a page or moves panes. The portal titles each page by its path and posted form, which lets tests
 * read what the app sent.
 */
package eotw.mobi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import portal.ShadowPortalWebView;

@RunWith(RobolectricTestRunner.class)
public class TheAppTest {
	private static final String PORTAL = ShadowPortalWebView.PORTAL;
	private TheApp app;
	/**
	 * Screen width in pixels; the menu pane is in view at this scrollX and the web pane at 0.
	 */
	private int fullx;

	@Before
	public void start() {
		// setup() runs create, start and resume and attaches the window, so views can be found and
		// clicked.
		app = Robolectric.buildActivity(TheApp.class).setup().get();
		fullx = app.getResources().getDisplayMetrics().widthPixels;
		// The first page load is queued on the looper and has not arrived yet.
		settle();
	}

	/** Lets the pages load and draws a frame, which ends a running smooth scroll. */
	private void settle() {
		// One simulated second covers several chained loads of 100 ms each, such as a login post
		// followed by the page it leads to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.findViewById(R.id.mainFrameScroll).computeScroll();
	}

	private WebView web() {
		return app.findViewById(R.id.webview);
	}

	private boolean shown(int id) {
		// Only the view's own flag is checked, unlike isShown, so a visible child of a hidden
		// parent still counts as shown.
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int parent, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, so the exact equality check below
		// picks the button whose whole text is the one asked for.
		app.findViewById(parent).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private void logIn() {
		((EditText) app.findViewById(R.id.emailBox)).setText(ShadowPortalWebView.EMAIL);
		((EditText) app.findViewById(R.id.passwordBox)).setText(ShadowPortalWebView.PASSWORD);
		click(R.id.loginFrame, "Log In");
		settle();
	}

	/**
	 * Menu entries are found by a string tag holding their number, negative ones included.
	 */
	private void tap(int tag) {
		app.findViewById(R.id.mainMenuInner).findViewWithTag(String.valueOf(tag)).performClick();
	}

	private int scrollX() {
		return app.findViewById(R.id.mainFrameScroll).getScrollX();
	}

	private Intent started() {
		// Each call pops one started intent, so a second call gets the next one, or null when none
		// is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startsSignedOutOnTheMenuPane() {
		assertEquals("Talent-board.example", app.getTitle());
		assertEquals(fullx, scrollX());
		// The web pane sends a fixed app user agent, which is checked exactly.
		assertEquals("eotw_android_app/1.2.1", web().getSettings().getUserAgentString());
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.loadingText) || shown(R.id.mainMenuInner) || shown(R.id.tabBarIn));
		assertEquals(PORTAL + "/job_search/index.cfm?smartphone=3", web().getUrl());
	}

	@Test
	public void logsInWithTheAccount() {
		logIn();
		assertTrue(shown(R.id.mainMenuInner) && shown(R.id.tabBarIn));
		assertFalse(shown(R.id.loginFrame) || shown(R.id.tabBarOut) || shown(R.id.loadingText));
		// The invalid view carries the status message: a welcome after a login, the error text
		// after a failed one.
		assertTrue(((TextView) app.findViewById(R.id.invalid)).getText().toString().startsWith("Welcome"));
	}

	@Test
	public void aWrongPasswordEnteredKeepsTheLoginForm() {
		((EditText) app.findViewById(R.id.emailBox)).setText(ShadowPortalWebView.EMAIL);
		EditText password = app.findViewById(R.id.passwordBox);
		password.setText("guess");
		// Enter in the password field submits the form without pressing the button.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.mainMenuInner));
		assertEquals("Invalid Email address or password. Please log in below.", ((TextView) app.findViewById(R.id.invalid)).getText().toString());
	}

	@Test
	public void logsOutFromTheMenu() {
		logIn();
		// Tag -2 is the menu entry this test uses to log out.
		tap(-2);
		settle();
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.mainMenuInner));
	}

	@Test
	public void aLoginLinkReopensThePageOnceLoggedIn() {
		tap(9);
		settle();
		// Calls the client as a link clicked inside the page would, here to the portal's login
		// page.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), PORTAL + "/login.cfm");
		settle();
		assertTrue(shown(R.id.loginFrame));
		logIn();
		// After the login the app reopens the page shown before the login link, and tag 0 then
		// returns to the job search front page.
		assertEquals(PORTAL + "/cvadvice.cfm", web().getUrl());
		tap(0);
		settle();
		assertEquals(PORTAL + "/job_search/index.cfm?smartphone=3", web().getUrl());
	}

	@Test
	public void aPageThatCannotLoadSaysSo() {
		// This host is not the portal's, so after LOAD_MS the shadow reports a host lookup error;
		// the progress dialog is already up before that.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://accounts.google.com/");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		// The error page comes through loadData, which ShadowWebView records.
		assertTrue(shadowOf(web()).getLastLoadData().data.contains("Please check your network connection"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPageButtonOpensItsPageOnTheWebPane() {
		click(R.id.tabBarOut, "Register");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals(PORTAL + "/register.cfm", web().getUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A page button also moves the view to the web pane.
		assertEquals(0, scrollX());
	}

	@Test
	public void aSignedInButtonWhileSignedOutOpensTheFrontScreen() {
		tap(9);
		settle();
		tap(10);
		settle();
		tap(1);
		settle();
		assertEquals(PORTAL + "/recruitertop20.cfm", web().getUrl());
		assertEquals(fullx, scrollX());
		app.onBackPressed();
		// Back from the menu pane finishes the activity rather than walking the web history.
		assertTrue(app.isFinishing());
	}

	@Test
	public void marketButtonsOpenTheMarket() {
		tap(12);
		assertEquals("market://details?id=eotw.mobi_android", started().getDataString());
		tap(17);
		Intent checkers = started();
		assertEquals(Intent.ACTION_VIEW, checkers.getAction());
		assertEquals("market://details?id=executive.checkers", checkers.getDataString());
	}

	@Test
	public void theOptionsMenuFollowsTheLoginAndOpensPages() {
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		app.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.search).isVisible() && menu.findItem(R.id.register).isVisible());
		assertFalse(menu.findItem(R.id.profile).isVisible());
		logIn();
		app.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.search).isVisible() && menu.findItem(R.id.profile).isVisible());
		assertFalse(menu.findItem(R.id.register).isVisible());
		shadowOf(app).clickMenuItem(R.id.profile);
		settle();
		assertEquals(PORTAL + "/myprofile.cfm", web().getUrl());
	}

	@Test
	public void searchPostsTheTextByEnterAndByButton() {
		EditText search = app.findViewById(R.id.editText1);
		search.setText("nurse jobs");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		// The title holds the posted form, so the search text is sent URL-encoded: "nurse jobs"
		// becomes search_string=nurse%20jobs.
		assertEquals("/job_search/srch_results.cfm?search_string=nurse%20jobs", web().getTitle());
		search.setText("chef");
		click(R.id.mainFrame, "Search");
		settle();
		assertEquals("/job_search/srch_results.cfm?search_string=chef", web().getTitle());
		tap(0);
		settle();
		assertEquals(PORTAL + "/job_search/index.cfm?smartphone=3", web().getUrl());
		// The search key opens the search page without the smartphone=3 query.
		app.onSearchRequested();
		settle();
		assertEquals(PORTAL + "/job_search/index.cfm", web().getUrl());
	}

	@Test
	public void tabsMoveToTheirPanes() {
		tap(9);
		settle();
		click(R.id.tabBarOut, "Menu");
		settle();
		assertEquals(fullx, scrollX());
		tap(9);
		settle();
		click(R.id.tabBarOut, "More");
		settle();
		assertEquals(fullx, scrollX());
	}

	@Test
	public void onlyFastLongSwipesMoveOnePane() {
		tap(9);
		tap(10);
		settle();
		// 300 to 250 in 100 ms moves only 50 px, and 300 to 50 over 1000 ms is long but slow;
		// neither moves off the web pane.
		swipe(web()::dispatchTouchEvent, 300, 250, 100);
		swipe(web()::dispatchTouchEvent, 300, 50, 1000);
		settle();
		assertEquals(0, scrollX());
		// 250 px leftwards in 100 ms is both long and fast, so the menu pane comes into view.
		swipe(web()::dispatchTouchEvent, 300, 50, 100);
		settle();
		assertEquals(fullx, scrollX());
		SnappingHorizontalScrollView panes = app.findViewById(R.id.mainFrameScroll);
		// The same short and slow swipes go both through dispatchTouchEvent and straight to
		// onTouchEvent, so neither path may move the panes: 100 to 250 over a second is slow, and
		// 230 to 250 is only 20 px.
		for (Predicate<MotionEvent> to : List.<Predicate<MotionEvent>>of(panes::dispatchTouchEvent, panes::onTouchEvent)) {
			swipe(to, 100, 250, 1000);
			swipe(to, 230, 250, 100);
		}
		settle();
		assertEquals(fullx, scrollX());
		// A fast rightward swipe goes back to the web pane at 0, and a fast leftward one returns
		// to the menu pane.
		swipe(panes::dispatchTouchEvent, 50, 250, 100);
		settle();
		assertEquals(0, scrollX());
		swipe(panes::dispatchTouchEvent, 250, 50, 100);
		settle();
		assertEquals(fullx, scrollX());
		// Back from the menu pane finishes the activity.
		back();
		assertTrue(app.isFinishing());
	}

	/**
	 * Sends down at from, then a move and an up at x, both stamped ms after the down; y stays at
	 * 100, so speed is the distance over ms.
	 */
	private void swipe(Predicate<MotionEvent> to, float from, float x, long ms) {
		to.test(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		to.test(MotionEvent.obtain(0, ms, MotionEvent.ACTION_MOVE, x, 100, 0));
		to.test(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, x, 100, 0));
	}

	@Test
	public void backGoesBackThenToTheFrontScreenThenLeaves() {
		tap(9);
		settle();
		tap(10);
		settle();
		tap(11);
		// the page redirects while it loads: one dialog, one page
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), PORTAL + "/blogtopics.cfm?page=1");
		settle();
		// Every dialog shown, the progress dialogs included, must be closed; checking all of them
		// catches one left open by the load the redirect replaced.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		// The shadow dropped the tap(11) load when the redirect started, so back walks blogtopics,
		// recruitertop20, cvadvice, then leaves the web history for the menu pane.
		back();
		assertEquals(PORTAL + "/recruitertop20.cfm", web().getUrl());
		back();
		assertEquals(PORTAL + "/cvadvice.cfm", web().getUrl());
		back();
		settle();
		assertEquals(fullx, scrollX());
		assertFalse(app.isFinishing());
		back();
		assertTrue(app.isFinishing());
	}

	private void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void linksInPagesDialOpenTheBrowserOrAreSwallowed() {
		WebViewClient pages = shadowOf(web()).getWebViewClient();
		pages.shouldOverrideUrlLoading(web(), "wtai://wp/mc;0123456");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456", dial.getDataString());
		pages.shouldOverrideUrlLoading(web(), "http://www.talent-board.example/jobs");
		// An off-portal http link opens outside the app with ?&loop=1 appended.
		assertEquals("http://www.talent-board.example/jobs?&loop=1", started().getDataString());
		// These two schemes start nothing and leave the web pane on its front page.
		pages.shouldOverrideUrlLoading(web(), "eotwaudiopremium:song");
		pages.shouldOverrideUrlLoading(web(), "eotwpurchase:song");
		settle();
		assertNull(started());
		assertEquals(PORTAL + "/job_search/index.cfm?smartphone=3", web().getUrl());
	}

	/** Loads pages until the rate prompt shows: from the fourth load on, once 23 hours have passed. */
	private AlertDialog ratePrompt() {
		// Tags 9 to 11 make three loads, after which no next rate time is stored yet.
		for (int tag = 9; tag <= 11; tag++) {
			tap(tag);
			settle();
		}
		assertFalse(rateBox().contains("nextRateTime"));
		tap(13);
		settle();
		// 22 hours are not enough: the load made by tag 14 shows no prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(22));
		tap(14);
		settle();
		assertNull(shownPrompt());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// No settle follows this tap, so the prompt must show as the load is asked for.
		tap(16);
		AlertDialog prompt = shownPrompt();
		assertEquals("Enjoying Talent-board.example", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	private AlertDialog shownPrompt() {
		AlertDialog prompt = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Progress dialogs belong to page loads, so only other dialogs count, and at most one
			// may have been shown; null means none.
			if (!(d instanceof ProgressDialog)) {
				assertNull(prompt);
				prompt = (AlertDialog) d;
			}
		}
		return prompt;
	}

	private SharedPreferences rateBox() {
		// The preference file is named rateBox followed by the package name; mode 0 is private.
		return app.getSharedPreferences("rateBoxeotw.mobi_android", 0);
	}

	@Test
	public void remindMeLaterOnlyClosesThePromptOncePerVersion() {
		AlertDialog prompt = ratePrompt();
		// Neutral is remind me later: it leaves showRateBox true, while a missing key would also
		// pass through the default.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertFalse(prompt.isShowing());
		assertTrue(rateBox().getBoolean("showRateBox", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
		tap(9);
		// 23 hours on, the next load shows the very same dialog object again.
		assertSame(prompt, shownPrompt());
	}

	@Test
	public void yesRateItOpensTheMarketPage() {
		// The positive button opens the app's market page and stores showRateBox as false.
		ratePrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("market://details?id=eotw.mobi_android", started().getDataString());
		assertFalse(rateBox().getBoolean("showRateBox", true));
	}

	@Test
	public void dontAskAgainStopsThePrompt() {
		// The negative button stores showRateBox as false and starts nothing.
		ratePrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(started());
		assertFalse(rateBox().getBoolean("showRateBox", true));
	}

	private MyMediaPlayer player() {
		// The player is the second child of mainFrame; the cast fails if that order changes.
		return (MyMediaPlayer) ((ViewGroup) app.findViewById(R.id.mainFrame)).getChildAt(1);
	}

	/** Draws the player 255 pixels wide, which makes its line 200 long from x 50, and returns its text. */
	private String drawn() {
		StringBuilder text = new StringBuilder();
		// The canvas records each drawText string with a trailing space instead of drawing, so the
		// whole text drawn can be compared exactly.
		player().draw(new Canvas(Bitmap.createBitmap(255, 42, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint paint) {
				text.append(s).append(' ');
			}
		});
		return text.toString();
	}

	private void touch(int action, float x) {
		// y 20 lies inside the 42 px height used by drawn().
		player().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
	}

	private void play(String link, int... seconds) {
		for (int i = 0; i < seconds.length; i++) {
			// Clips 0.mp3, 1.mp3 and so on get the given lengths in milliseconds and no
			// preparation delay; a URL given no info here, such as lost.mp3, is expected to fail
			// to open.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/" + i + ".mp3"), new MediaInfo(seconds[i] * 1000, 0));
		}
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), link);
	}

	@Test
	public void audioLinksPlayPauseSeekAndQueue() throws InterruptedException {
		// a clip that cannot be opened leaves the player
		play("eotwaudio:http://audio.example/lost.mp3:Lost");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(View.GONE, player().getVisibility());
		// The link lists url:title pairs after eotwaudio:, with the titles URL-encoded; here they
		// are an 8 s clip and a 4 s clip.
		play("eotwaudio:http://audio.example/0.mp3:First%20Clip:http://audio.example/1.mp3:Second%20Clip", 8, 4);
		assertEquals(View.VISIBLE, player().getVisibility());
		assertTrue(drawn().startsWith("Loading: \"First Clip\""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("Playing: \"First Clip\" 0:00 ", drawn());
		// The player is measured at the full screen width with no state bits.
		assertEquals(fullx, player().getMeasuredWidthAndState());
		// A tap at x 20, left of the line that starts at 50, toggles pause and then play.
		touch(MotionEvent.ACTION_DOWN, 20);
		assertFalse(player().getCurrentPlayer().isPlaying());
		touch(MotionEvent.ACTION_DOWN, 20);
		assertTrue(player().getCurrentPlayer().isPlaying());
		// A drag to 225 on the line from 50 to 250 lands at (225-50)/200 = 0.875 of 8 s, which is
		// 7 s and shows as 0:07.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 225);
		touch(MotionEvent.ACTION_UP, 225);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Playing: \"First Clip\" 0:07 ", drawn());
		// One more second ends the first clip, which starts the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the second clip is prepared on a thread of its own: wait for it to play
		for (int i = 0; i < 500 && (player().getCurrentPlayer() == null || !player().getCurrentPlayer().isPlaying()); i++) {
			Thread.sleep(10);
		}
		assertEquals("Playing: \"Second Clip\" 0:00 ", drawn());
		// Four seconds end the last clip, and with nothing queued the player hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, player().getVisibility());
	}

	@Test
	public void aPageLoadStopsTheAudio() {
		play("eotwaudio:http://audio.example/0.mp3:Clip", 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Loading any page hides the player and drops its current media player.
		tap(9);
		assertEquals(View.GONE, player().getVisibility());
		assertNull(player().getCurrentPlayer());
	}
}

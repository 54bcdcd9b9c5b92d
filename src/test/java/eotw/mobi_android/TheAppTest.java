package eotw.mobi_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.ShadowPortalWebView;

@RunWith(RobolectricTestRunner.class)
public class TheAppTest {
	private static final String PORTAL = ShadowPortalWebView.PORTAL;
	private TheApp app;
	private int fullx;

	@Before
	public void start() {
		app = Robolectric.buildActivity(TheApp.class).setup().get();
		fullx = app.getResources().getDisplayMetrics().widthPixels;
		settle();
	}

	/** Lets the pages load and draws a frame, which ends a running smooth scroll. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.findViewById(R.id.mainFrameScroll).computeScroll();
	}

	private WebView web() {
		return app.findViewById(R.id.webview);
	}

	private boolean shown(int id) {
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int parent, String text) {
		ArrayList<View> found = new ArrayList<>();
		app.findViewById(parent).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
	}

	private void logIn(String email, String password) {
		((EditText) app.findViewById(R.id.emailBox)).setText(email);
		((EditText) app.findViewById(R.id.passwordBox)).setText(password);
		click(R.id.loginFrame, "Log In");
		settle();
	}

	@Test
	public void startsSignedOutOnTheMenuPane() {
		assertEquals("Talent-board.example", app.getTitle());
		assertEquals(fullx, app.findViewById(R.id.mainFrameScroll).getScrollX());
		assertEquals("eotw_android_app/1.2.1", web().getSettings().getUserAgentString());
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.loadingText) || shown(R.id.mainMenuInner) || shown(R.id.tabBarIn));
		assertEquals(PORTAL + "/job_search/index.cfm?smartphone=3", web().getUrl());
	}

	@Test
	public void logsInWithTheAccount() {
		logIn(ShadowPortalWebView.EMAIL, ShadowPortalWebView.PASSWORD);
		assertTrue(shown(R.id.mainMenuInner) && shown(R.id.tabBarIn));
		assertFalse(shown(R.id.loginFrame) || shown(R.id.tabBarOut) || shown(R.id.loadingText));
		assertTrue(((TextView) app.findViewById(R.id.invalid)).getText().toString().startsWith("Welcome"));
	}

	@Test
	public void aWrongPasswordEnteredKeepsTheLoginForm() {
		((EditText) app.findViewById(R.id.emailBox)).setText(ShadowPortalWebView.EMAIL);
		EditText password = app.findViewById(R.id.passwordBox);
		password.setText("guess");
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.mainMenuInner));
		assertEquals("Invalid Email address or password. Please log in below.", ((TextView) app.findViewById(R.id.invalid)).getText().toString());
	}

	@Test
	public void logsOutFromTheMenu() {
		logIn(ShadowPortalWebView.EMAIL, ShadowPortalWebView.PASSWORD);
		app.findViewById(R.id.mainMenuInner).findViewWithTag("-2").performClick();
		settle();
		assertTrue(shown(R.id.loginFrame) && shown(R.id.tabBarOut));
		assertFalse(shown(R.id.mainMenuInner));
	}

	@Test
	public void aLoginLinkReopensThePageOnceLoggedIn() {
		app.findViewById(R.id.mainMenuInner).findViewWithTag("9").performClick();
		settle();
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), PORTAL + "/login.cfm");
		settle();
		assertTrue(shown(R.id.loginFrame));
		logIn(ShadowPortalWebView.EMAIL, ShadowPortalWebView.PASSWORD);
		assertEquals(PORTAL + "/cvadvice.cfm", web().getUrl());
	}

	@Test
	public void aPageThatCannotLoadSaysSo() {
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://accounts.google.com/");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertTrue(shadowOf(web()).getLastLoadData().data.contains("Please check your network connection"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

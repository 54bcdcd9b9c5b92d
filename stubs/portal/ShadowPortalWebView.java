/*
 * Stand-in for the web renderer and for the portal's site (https://jobs-portal.example), neither
 * of which can be had here. It is a Robolectric shadow of WebView, registered in
 * robolectric.properties, that loads a page on the main looper as a renderer would, LOAD_MS after
 * the call as a network takes a while: onPageStarted, onProgressChanged to 100 and onPageFinished,
 * or onReceivedError for any other host, there being no network. A new load drops one not yet
 * done. The portal's pages are computed from what the app sends: /login.cfm signs in its one
 * account by a session cookie in CookieManager, /blackberrylogincheck.cfm is titled YES or NO by
 * that cookie, /logout.cfm clears it, and any other page is titled by its path and posted form.
 */
package portal;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPortalWebView extends ShadowWebView {
	public static final String PORTAL = "https://jobs-portal.example";
	public static final String EMAIL = "jane@talent-board.example";
	public static final String PASSWORD = "open sesame";
	public static final long LOAD_MS = 100;

	@RealObject private WebView view;
	private String title;
	private final Handler network = new Handler(Looper.getMainLooper());
	private Runnable pending;

	@Implementation
	protected void loadUrl(String url) {
		load(url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		load(url, new String(postData, StandardCharsets.UTF_8));
	}

	@Implementation
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		load("data:" + mimeType + "," + data, null);
	}

	@Implementation
	protected String getTitle() {
		// Gives the title made by serve, which is the path and any posted form, or null for data:
		// pages, where WebView would give the loaded document's title element.
		return title;
	}

	private void load(final String url, final String form) {
		super.loadUrl(url);
		network.removeCallbacks(pending);
		pending = () -> {
			if (!url.startsWith("data:") && !url.startsWith(PORTAL + "/")) {
				getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
				return;
			}
			getWebViewClient().onPageStarted(view, url, null);
			title = url.startsWith(PORTAL) ? serve(Uri.parse(url).getPath(), form) : null;
			pushEntryToHistory(url);
			getWebChromeClient().onProgressChanged(view, 100);
			getWebViewClient().onPageFinished(view, url);
		};
		network.postDelayed(pending, LOAD_MS);
	}

	/** The portal's answer to a page and its posted form: the page's title. */
	private static String serve(String path, String form) {
		CookieManager cookies = CookieManager.getInstance();
		if (path.equals("/blackberrylogincheck.cfm")) {
			return cookies.getCookie(PORTAL) != null ? "YES" : "NO";
		}
		if (path.equals("/logout.cfm")) {
			cookies.removeSessionCookies(null);
		}
		if (path.equals("/login.cfm") && form != null) {
			Uri fields = Uri.parse("?" + form);
			if (EMAIL.equals(fields.getQueryParameter("email")) && PASSWORD.equals(fields.getQueryParameter("password"))) {
				cookies.setCookie(PORTAL, "session=" + Uri.encode(EMAIL));
			}
		}
		return form == null ? path : path + "?" + form;
	}
}

/*
 * Builds TheApp through Robolectric's full activity lifecycle and runs the main looper for a
 * simulated second so pages load. It then prints the window title, which pane the horizontal
 * scroller shows, whether five views are visible, and the web pane's URL and title. It asserts
 * nothing; its output is meant for reading.
 */
package eotw.mobi_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts TheApp as its host does and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		TheApp app = Robolectric.buildActivity(TheApp.class).setup().get();
		// lets the pages load, then draws a frame, which ends the scroll to the menu pane
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View panes = app.findViewById(R.id.mainFrameScroll);
		panes.computeScroll();
		WebView web = app.findViewById(R.id.webview);
		int x = panes.getScrollX();
		System.out.println("window title: " + app.getTitle());
		System.out.println("pane in view: " + (x == 0 ? "web pane" : "menu pane") + " (scrollX " + x + ")");
		int[] ids = {R.id.loadingText, R.id.loginFrame, R.id.mainMenuInner, R.id.tabBarIn, R.id.tabBarOut};
		for (int id : ids) {
			View v = app.findViewById(id);
			// isShown is true only when the view and all its ancestors are visible.
			System.out.println(app.getResources().getResourceEntryName(id) + ": " + (v.isShown() ? "visible" : "hidden"));
		}
		System.out.println("web pane: " + web.getUrl() + " titled " + web.getTitle());
	}
}

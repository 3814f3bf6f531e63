/*
 * Runs the app from the splash screen. WelcomeActivity stores the server's ad id in the ads
 * preferences, then after a delay starts MainTabActivity and finishes. The tab activity must show
 * two tabs: the first hosts LocalActivity and the second CategoryListActivity.
 */
package cn.veltatec.jingche;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WallpaperServer;

/** Start: the splash, then the two tabs. The README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.useServer();
	}

	@Test
	public void splashStoresAdIdAndOpensTabs() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The ad id comes from the server in the background, so the test waits for the net key
		// before comparing it with the server's default.
		waitFor(() -> welcome.getSharedPreferences("ads", Activity.MODE_PRIVATE).getString("net", null) != null);
		assertEquals(WallpaperServer.DEFAULT_AD_ID,
				welcome.getSharedPreferences("ads", Activity.MODE_PRIVATE).getString("net", null));
		// Two seconds of looper time run the delayed jump to the tabs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = nextStarted(welcome);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(2, host.getTabWidget().getChildCount());
		assertEquals("本地", ((TextView) host.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).getText());
		// Tab 0 is current at start and its activity has built its grid; switching to tab 1 brings
		// up the category activity.
		assertTrue(tabs.getCurrentActivity() instanceof LocalActivity);
		assertTrue(tabs.getCurrentActivity().findViewById(R.id.grid) != null);
		host.setCurrentTab(1);
		assertTrue(tabs.getCurrentActivity() instanceof CategoryListActivity);
		assertTrue(tabs.getCurrentActivity().findViewById(R.id.gvs) != null);
		// Prints both hosted activities, looked up under the tab tags "0" and "1", as visible
		// output of a successful start.
		System.out.println("Started: " + tabs.getLocalActivityManager().getActivity("0") + ", "
				+ tabs.getLocalActivityManager().getActivity("1"));
	}
}

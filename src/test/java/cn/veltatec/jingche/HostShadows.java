/*
 * Robolectric shadows that let tab-hosted activities run in tests. The Activity shadow reports the
 * real parent field, and the ActivityGroup and TabActivity shadows inherit that behaviour. The
 * TabHost and TabSpec shadows override nothing, and the sandbox check always answers no.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fixes to the host, not the app: Robolectric's own TabActivity and TabHost fakes never start a
 * tab's activity, so these hand them back to the real framework, whose LocalActivityManager does.
 */
@SuppressWarnings("deprecation")
public class HostShadows {

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads Activity's private mParent field, so a child activity in a tab sees the
			// hosting activity that the framework set.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false for every intent keeps activity starts on the ordinary path rather
			// than the SDK sandbox one.
			return false;
		}
	}
}

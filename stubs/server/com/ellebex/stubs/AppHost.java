// Stand-in for an Android device's launcher: Robolectric hosts the app. It builds the Application and the
// manifest's launcher activity, runs the main looper while the server's answers come back, follows each
// activity that is started (pausing and stopping the one it covers, and going back to that one when the new
// one finishes, handing back its result, as Android does), and for each screen prints the activity's name and
// the texts of its visible views and saves a PNG of it under target/screens/. The README's start command runs it (start()).
package com.ellebex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private static int screenCount = 0;
	/** The activities started, the one on top first; each with the request code it was started for (-1: none). */
	private static final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private static final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

	@Test
	public void start() throws Exception {
		Stubs.startAll();
		try {
			show(launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcherActivity())));
			while (follow(20000) != null) {
			}
		} finally {
			Stubs.stopAll();
		}
	}

	private static String launcherActivity() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
	}

	/** Runs the main looper, in real and in looper time, for about ms milliseconds. */
	public static void pump(long ms) {
		for (long waited = 0; waited < ms; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Closes the app: the activity on top is paused, and all are stopped and destroyed. */
	public static void reset() {
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		for (ActivityController<? extends Activity> controller : stack) {
			controller.stop().destroy();
		}
		stack.clear();
		requestCodes.clear();
	}

	/** Starts the intent's activity: the one on top is paused, the new one comes up, then the old one stops (and goes, if it finished). */
	public static Activity launch(Intent intent) throws Exception {
		ActivityController<? extends Activity> previous = stack.peek();
		int requestCode = -1;
		if (previous != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(previous.get()).getNextStartedActivityForResult();
			if (forResult != null && forResult.intent.filterEquals(intent)) {
				requestCode = forResult.requestCode;
			}
			previous.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		stack.push(controller);
		requestCodes.put(controller.get(), requestCode);
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
				stack.remove(previous);
			}
		}
		return controller.get();
	}

	/** The top activity has finished: it goes, and the one below gets its result (if it asked for one) and comes back. */
	private static Activity back() throws Exception {
		ActivityController<? extends Activity> finished = stack.pop();
		finished.pause();
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null) {
			int requestCode = requestCodes.getOrDefault(finished.get(), -1);
			if (requestCode >= 0) {
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				// The result is delivered before the activity below restarts, whereas Android
				// delivers it after onRestart and onStart, just before onResume.
				onActivityResult.invoke(below.get(), requestCode, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
			}
			below.restart().resume();
		}
		finished.stop().destroy();
		return below == null ? null : below.get();
	}

	/**
	 * Pumps until an activity is started (then launches, shows and returns it), or the one on top finishes (then
	 * goes back, and shows and returns the one below), or ms pass (returns null).
	 */
	public static Activity follow(long ms) throws Exception {
		for (long waited = 0; waited < ms; waited += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity activity = null;
			// An intent without a component is consumed and never launched here, whereas Android
			// would resolve it to a matching activity.
			if (intent != null && intent.getComponent() != null) {
				activity = launch(intent);
			} else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				activity = back();
			}
			if (activity != null) {
				pump(300);
				show(activity);
				return activity;
			}
			pump(100);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show("dialog", dialog.getWindow().getDecorView());
		}
		return null;
	}

	public static void show(Activity activity) {
		show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
	}

	/** Prints the texts of the visible views and saves a PNG of the screen. */
	public static void show(String name, View root) {
		StringBuilder sb = new StringBuilder("=== " + name + " ===\n");
		texts(root, sb);
		System.out.print(sb);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d_%s.png", ++screenCount, name)))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				System.out.println("no PNG: " + e);
			}
		}
	}

	public static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}

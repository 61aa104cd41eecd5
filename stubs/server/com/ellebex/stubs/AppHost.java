// Stand-in for an Android device's launcher: Robolectric hosts the app. It builds the Application and the
// manifest's launcher activity, runs the main looper while the server's answers come back, follows each
// activity that is started, and for each screen prints the activity's name and the texts of its visible
// views and saves a PNG of it under target/screens/. The README's start command runs it (start()).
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
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private static int screenCount = 0;

	@Test
	public void start() throws Exception {
		Stubs.startAll();
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(launcherActivity()).asSubclass(Activity.class)).setup().get();
			show(activity);
			Activity next;
			while ((next = follow(20000)) != null) {
				activity = next;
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

	/** Pumps until an activity is started (then builds, shows and returns it) or ms pass (returns null). */
	public static Activity follow(long ms) throws Exception {
		for (long waited = 0; waited < ms; waited += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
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

package com.ralrador.piano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a user does: the launcher activity that the package manager names. */
final class Launch {
	private Launch() {
	}

	/**
	 * Both overrides are set before setup() runs the activity's lifecycle, so its first callbacks
	 * already see them.
	 */
	static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
		// The app's AsyncTasks run in turn on the calling thread, so a test sees their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		// MIDI over the network goes to the broadcast address of this DhcpInfo: loopback only.
		DhcpInfo loopback = new DhcpInfo();
		loopback.ipAddress = 0x0100007f;
		// An all-ones netmask makes the broadcast address (ip | ~mask) equal to the address
		// itself, so datagrams stay on 127.0.0.1.
		loopback.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopback);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launch intent. forName throws if that class is not
		// on the test classpath.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().visible();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The keyboard screen, with the first-run disclaimer accepted. */
	static myPiano keyboard() throws ClassNotFoundException {
		// Read before launching because getLatestDialog would return an earlier launch's dialog.
		// The click happens only when this start shows the disclaimer.
		boolean firstRun = prefs().getBoolean("firstTime", true);
		myPiano piano = (myPiano) launcher().get();
		if (firstRun) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_yes).performClick();
		// Runs what accepting the disclaimer posted.
		idle();
		return piano;
	}

	/** Runs what the tasks posted to the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void screenshot(View view, String name) throws IOException {
		// createBitmap throws when the view has not been laid out and its width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Relative to the working directory. The stream fails to open if "target" does not exist.
		File file = new File("target", name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Starts the app as the device does, under Robolectric: it serves the content server stand-in,
 * starts the manifest's MAIN/LAUNCHER activity, runs the main looper, starts each activity that
 * the app asks for and prints each screen, dialog and toast until the home screen is up.
 * Run by ./start.sh.
 */
package com.dorvovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.dorvovio.MainScreen;
import com.dorvovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private int dialogsSeen, toastsSeen;

	private Intent next;

	private boolean splashShown;

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.startAsProxy();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.dorvovio");
			Activity screen = open(launch);
			while (!(screen instanceof MainScreen)) {
				final Activity shown = screen;
				Device.runUntil(() -> report(shown), 60000);
				// One started intent is opened per step. Unlike a device, this code neither pauses
				// nor finishes the screen that asked for it.
				screen = open(next);
			}
		} finally {
			server.stop();
		}
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		Activity screen = Device.start(intent);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		return screen;
	}

	/** Prints what the screen has shown since the last call; true once the app starts a screen. */
	private boolean report(Activity screen) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog dialog = dialogs.get(dialogsSeen);
			CharSequence message = dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getMessage() : "";
			System.out.println("  dialog: " + message);
		}
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		ImageView splash = (ImageView) screen.findViewById(R.id.ImageView01);
		if (!splashShown && splash != null && splash.getDrawable() != null) {
			splashShown = true;
			System.out.println("  image: " + splash.getDrawable().getIntrinsicWidth() + "x"
					+ splash.getDrawable().getIntrinsicHeight());
		}
		next = Device.nextStarted();
		return next != null;
	}
}

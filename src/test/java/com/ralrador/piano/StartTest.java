/*
 * Checks the first start: the launcher activity is myPiano, and a disclaimer dialog stands before
 * the keyboard. Answering Yes stores the firstTime preference, which decides whether the next
 * start asks again.
 */
package com.ralrador.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start. Run alone (README) it writes target/screenshot.png of the keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class StartTest {

	@Test
	public void launcherOpensTheKeyboardAndTheDisclaimerAcceptedOnce() throws Exception {
		Activity activity = Launch.launcher().get();
		assertTrue(activity instanceof myPiano);
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		disclaimer.findViewById(R.id.dialog_box_yes).performClick();
		Launch.idle();
		assertFalse(disclaimer.isShowing());
		// Yes stores firstTime as false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firstTime", true));

		View keyboard = activity.findViewById(R.id.Container);
		// Native graphics and the fixed configuration give the keyboard a real, non-zero size.
		assertTrue(keyboard.getWidth() > 0 && keyboard.getHeight() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.c1).getVisibility());
		// The track timer starts at 0:00.
		assertEquals("0:00", ((TextView) activity.findViewById(R.id.VremeTxt)).getText().toString());
		assertNotNull(myPiano.mSoundPool);
		Launch.screenshot(activity.getWindow().getDecorView(), "screenshot.png");

		// Accepted once: the next start shows no disclaimer.
		Dialog before = ShadowDialog.getLatestDialog();
		Launch.launcher();
		// This compares identity: the latest dialog is still the earlier one, so the second launch
		// opened none.
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void noToTheDisclaimerClosesTheApp() throws Exception {
		Activity activity = Launch.launcher().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_no).performClick();
		// No finishes the activity and leaves firstTime unset, so the next start shows the
		// disclaimer again.
		assertTrue(activity.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firstTime", true));
	}
}

/*
 * Tests of the activities reached from the keyboard: the instrument and effect pickers, the
 * options menu panel, settings with reset, usage and about. Each flow clicks a view on the
 * keyboard, then next() takes the intent that the shadow activity recorded and starts that
 * activity, so its views can be clicked too. Results are checked through myPiano's static fields,
 * background resource ids and the shadow SoundPool.
 */
package com.ralrador.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 6, 12, 13, 14, 15: the screens that open from the keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class ScreensTest {

	/** The activity that the last click asked for, started as the system starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The intent is taken off the shadow's queue, so each started activity is seen once and
		// the next call gets the following one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, and visible attaches its
		// window, so clicks on its views work as on a shown screen.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	static int drawn(View view) {
		// Returns the drawable resource the view's background was made from, so tests compare
		// backgrounds by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void anInstrumentChosenLoadsItsSamples() throws Exception {
		myPiano piano = Launch.keyboard();
		piano.findViewById(R.id.Button_Settings).performClick();
		myInstruments instruments = next(piano, myInstruments.class);
		// On a fresh start the first instrument button is checked.
		assertTrue(((RadioButton) instruments.findViewById(R.id.RadioButtonI01)).isChecked());
		instruments.findViewById(R.id.RadioButtonI05).performClick();
		// Button I05 sets instrument 4 and closes the picker; the next note then comes from the
		// organ resource.
		assertEquals(4, myPiano.instrument);
		assertTrue(instruments.isFinishing());
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.c1, 1f));
		assertEquals(1, PlayTest.played(R.raw.organ).size());

		piano.findViewById(R.id.Button_Settings).performClick();
		instruments = next(piano, myInstruments.class);
		assertTrue(((RadioButton) instruments.findViewById(R.id.RadioButtonI05)).isChecked());
		instruments.findViewById(R.id.RadioButtonI11).performClick();
		assertEquals(11, myPiano.instrument);
	}

	@Test
	public void effectsChangeTheWiringAndWhatANotePlays() throws Exception {
		myPiano piano = Launch.keyboard();
		clickButton(piano, "Effects");
		myEffects effects = next(piano, myEffects.class);
		// E02 is the default selection.
		assertTrue(((RadioButton) effects.findViewById(R.id.RadioButtonE02)).isChecked());
		effects.findViewById(R.id.RadioButtonE03).performClick();
		effects.findViewById(R.id.RadioButtonE12).performClick();
		effects.findViewById(R.id.checkBox1).performClick();
		assertEquals(2, myPiano.effect1);
		assertEquals(3, myPiano.effect2);
		assertEquals(1, myPiano.effect3);
		// The three wiring backgrounds follow the effect values just set.
		assertEquals(R.drawable.effect_wire_a_1_3, drawn(effects.findViewById(R.id.linearLayout1)));
		assertEquals(R.drawable.effect_wire_b_3_2, drawn(effects.findViewById(R.id.linearLayout2)));
		assertEquals(R.drawable.effect_wire_c_2_1, drawn(effects.findViewById(R.id.linearLayout3)));
		effects.findViewById(R.id.checkBox1).performClick();
		effects.findViewById(R.id.checkBox2).performClick();
		// Unticking box 1 and ticking box 2 moves effect3 from 1 to 2 while effect1 stays at 2.
		assertEquals(2, myPiano.effect1);
		assertEquals(2, myPiano.effect3);

		// Chorus: the echo slot's sample twice, the second 0.25 % sharp.
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.f1, 1f));
		assertEquals(2, PlayTest.played(R.raw.pianoe).size());
		assertEquals(1.0025f, PlayTest.played(R.raw.pianoe).get(1).rate, 1e-6);
		// No part of the note comes from the plain piano resource.
		assertEquals(0, PlayTest.played(R.raw.piano).size());
	}

	@Test
	public void echoRepeatsTheNoteQuieterAndDoubleSoundsItTwice() throws Exception {
		myPiano piano = Launch.keyboard();
		// The static field is set directly, without opening the effects screen.
		myPiano.effect2 = 1;
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.f1, 1f));
		float v = myPiano.volume;
		// One touch gives three playbacks. The second one is quieter: a third of the volume on the
		// left and an eighth on the right.
		assertEquals(3, PlayTest.played(R.raw.piano).size());
		assertEquals(v / 3f, PlayTest.played(R.raw.piano).get(1).leftVolume, 1e-6);
		assertEquals(v / 8f, PlayTest.played(R.raw.piano).get(1).rightVolume, 1e-6);
		// The finger is lifted so that the next down counts as a new press.
		PlayTest.touch(piano, MotionEvent.ACTION_UP, PlayTest.at(piano, R.id.f1, 1f));

		myPiano.effect3 = 2;
		// clearPlayed empties the playback record, so the counts below start from zero.
		shadowOf(myPiano.mSoundPool).clearPlayed();
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.f1, 1f));
		// With effect3 at 2, the same touch gives four playbacks, the third at the volume divided
		// by 1.5.
		assertEquals(4, PlayTest.played(R.raw.piano).size());
		assertEquals(v / 1.5f, PlayTest.played(R.raw.piano).get(2).leftVolume, 1e-6);
	}

	static void clickButton(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// findViewsWithText matches text that contains the string, without regard to case, and
		// only the first match is clicked. The text should therefore single out one view.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Presses the keyboard's Menu button and picks the item with this title in the panel that opens. */
	static void pick(myPiano piano, String title) {
		clickButton(piano, "Menu");
		Launch.idle();
		// The options panel is taken to be the last window added after Menu was clicked.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ArrayList<View> found = new ArrayList<>();
		windows.get(windows.size() - 1).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		// performItemClick returns true only when an item click listener ran.
		assertTrue(list.performItemClick(item, position, list.getItemIdAtPosition(position)));
		// idle runs what the item's handler posted, such as opening a dialog.
		Launch.idle();
	}

	static String selectTitle() {
		Dialog select = ShadowDialog.getLatestDialog();
		String title = ((TextView) select.findViewById(R.id.dialog_select_title)).getText().toString();
		// The select dialog is closed so the next pick starts from the keyboard again.
		select.findViewById(R.id.dialog_select_close).performClick();
		return title;
	}

	@Test
	public void theOptionsMenuOpensEachItemAgainAndAgain() throws Exception {
		myPiano piano = Launch.keyboard();
		pick(piano, "Load");
		assertEquals("Load item", selectTitle());
		pick(piano, "Save");
		assertEquals("Save item", selectTitle());
		pick(piano, "Settings");
		next(piano, Settings.class);
		pick(piano, "About");
		next(piano, myAbout.class);
		pick(piano, "Effects");
		next(piano, myEffects.class);
		pick(piano, "Exit");
		// Exit finishes the keyboard activity.
		assertTrue(piano.isFinishing());
	}

	@Test
	public void aChangedSettingTakesEffectOnReturnAndResetRestoresTheDefaults() throws Exception {
		ActivityController<? extends Activity> controller = Launch.launcher();
		// Only the launch is done here, without the disclaimer step of keyboard(); idle runs the
		// work posted during start-up.
		Launch.idle();
		myPiano piano = (myPiano) controller.get();
		shadowOf(piano).clickMenuItem(R.id.settings);
		Settings settings = next(piano, Settings.class);
		((ListPreference) settings.findPreference("set_keys")).setValue("2");
		((ListPreference) settings.findPreference("set_octaves")).setValue("3");
		// Taking the activity through pause to resume makes it apply the changed preferences, as
		// it would on return from Settings.
		controller.pause().stop().restart().start().resume();
		Launch.idle();
		assertEquals(R.drawable.white1_up, drawn(piano.findViewById(R.id.c1)));
		// The keys setting swaps the key drawables, and the octaves setting shows the Whites_zero
		// row.
		assertEquals(View.VISIBLE, piano.findViewById(R.id.Whites_zero).getVisibility());
		// The low keys that the octave setting adds play, and so do the others.
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.f0, 1f), PlayTest.at(piano, R.id.e2, 1f));
		// f0 plays at 0.5 and e2 at entry 24 of Note_Backup.
		assertEquals(0.5f, PlayTest.played(R.raw.piano).get(0).rate, 0);
		assertEquals(myPiano.Note_Backup[24], PlayTest.played(R.raw.piano).get(1).rate, 0);

		Preference usage = settings.findPreference("set_custom");
		// The preference listeners are called directly instead of through clicks on the settings
		// list.
		usage.getOnPreferenceClickListener().onPreferenceClick(usage);
		next(settings, myUsage.class);
		piano.findViewById(R.id.Button_Settings).performClick();
		// A non-default instrument is picked so that the reset has something to undo.
		next(piano, myInstruments.class).findViewById(R.id.RadioButtonI04).performClick();
		Preference reset = settings.findPreference("set_reset");
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		assertEquals(0, myPiano.instrument);
		// Reset clears set_keys from the preferences, sets the instrument back to 0 and finishes
		// Settings.
		assertFalse(Launch.prefs().contains("set_keys"));
		assertTrue(settings.isFinishing());
		controller.pause().stop().restart().start().resume();
		// After another lifecycle round the default key drawable returns and the extra octave row
		// is hidden.
		assertEquals(R.drawable.white_up, drawn(piano.findViewById(R.id.c1)));
		assertEquals(View.GONE, piano.findViewById(R.id.Whites_zero).getVisibility());
		shadowOf(myPiano.mSoundPool).clearPlayed();
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.c1, 1f));
		// After the reset a touch plays once, from the piano resource.
		assertEquals(1, PlayTest.played(R.raw.piano).size());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usageScrollsUpAndDownAndCloses() throws Exception {
		// The small screen and native graphics give the scroller a real height to scroll within.
		myUsage usage = Robolectric.buildActivity(myUsage.class).setup().visible().get();
		ScrollView scroller = usage.findViewById(R.id.dialog_usage_scroller);
		usage.findViewById(R.id.dialog_usage_down).performClick();
		// Down scrolls by a third of the scroller's height, and Up brings it back to the top.
		assertEquals(scroller.getHeight() / 3, scroller.getScrollY());
		usage.findViewById(R.id.dialog_usage_up).performClick();
		assertEquals(0, scroller.getScrollY());
		usage.findViewById(R.id.dialog_usage_close).performClick();
		assertTrue(usage.isFinishing());
	}

	@Test
	public void aboutClosesAndOtherAppsOpensTheMarket() throws Exception {
		myPiano piano = Launch.keyboard();
		clickButton(piano, "About");
		myAbout about = next(piano, myAbout.class);
		about.findViewById(R.id.dialog_about_apps).performClick();
		// The apps button asks for a view of a market: address and also finishes the about screen.
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
		assertTrue(about.isFinishing());
		clickButton(piano, "About");
		// The close button finishes a second about screen.
		about = next(piano, myAbout.class);
		about.findViewById(R.id.dialog_about_close).performClick();
		assertTrue(about.isFinishing());
	}
}

/*
 * Tests of the track recorder and its files. record() plays two notes through the recorder panel
 * with real pauses. The tests then read myPiano's Track_ arrays, play them back, save them as .trk
 * or .mid files through the menu dialogs and load them again. The small dialog helpers here are
 * also called from the sampler tests.
 */
package com.ralrador.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 9, 10: the track recorder, track files and MIDI files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class TracksTest {

	/**
	 * Every helper acts on the latest dialog, so each must be called after the dialog it means has
	 * opened.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(int id) {
		dialog().findViewById(id).performClick();
	}

	static String text(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/**
	 * The sleep passes real time, which the recorded gaps of at least 150 ms are checked against;
	 * idle then runs what was posted in the meantime.
	 */
	static void wait(int ms) throws InterruptedException {
		Thread.sleep(ms);
		Launch.idle();
	}

	/** The text of the last toast, which the app shows in its own layout. */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text)).getText().toString();
	}

	/** Records c4 then e4 (150 ms apart, each held 60 ms) with the recorder's buttons. */
	static void record(myPiano piano) throws InterruptedException {
		// Swap first brings up the recorder panel that holds Rec, Stop and Play.
		piano.findViewById(R.id.Button_Swap).performClick();
		piano.findViewById(R.id.Button_Rec).performClick();
		assertTrue(piano.recording_track);
		for (int key : new int[] {R.id.c1, R.id.e1}) {
			PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, key, 1f));
			wait(60);
			PlayTest.touch(piano, MotionEvent.ACTION_UP, PlayTest.at(piano, key, 1f));
			wait(90);
		}
		piano.findViewById(R.id.Button_Stop).performClick();
		assertFalse(piano.recording_track);
	}

	/** Menu, then Save or Load, then the kind of item, then the name. */
	static void save(myPiano piano, int kind, String name) {
		shadowOf(piano).clickMenuItem(R.id.save_set);
		click(kind);
		((EditText) dialog().findViewById(R.id.dialog_save_filename)).setText(name);
		click(R.id.dialog_save_save);
	}

	static ListView load(myPiano piano, int kind) {
		shadowOf(piano).clickMenuItem(R.id.load_set);
		click(kind);
		return dialog().findViewById(R.id.dialog_load_list);
	}

	@Test
	public void aRecordedTrackPlaysBackItsNotes() throws Exception {
		myPiano piano = Launch.keyboard();
		record(piano);
		// Events are stored in order: entry 0 is the c4 press with TimeOff 0, entry 1 its release
		// with TimeOff 1, and entry 2 the e4 press at entry 17 of Note_Backup.
		assertEquals(myPiano.Note_Backup[15], piano.Track_Note[0], 0);
		assertEquals(0, piano.Track_TimeOff[0]);
		assertEquals(1, piano.Track_TimeOff[1]);
		assertEquals(myPiano.Note_Backup[17], piano.Track_Note[2], 0);
		// A zero time at entry 4 ends the list after its four events.
		assertEquals(0, piano.Track_Time[4]);
		long gap = piano.Track_Time[2] - piano.Track_Time[0];
		// 60 ms held plus 90 ms pause put e4 at least 150 ms after c4; the upper bound leaves room
		// for a slow run.
		assertTrue(gap >= 150 && gap < 1000);
		shadowOf(myPiano.mSoundPool).clearPlayed();

		piano.findViewById(R.id.Button_Play).performClick();
		Launch.idle();
		// Playback sounds both notes, then stops and resets the timer.
		assertEquals(2, PlayTest.played(R.raw.piano).size());
		assertEquals(myPiano.Note_Backup[17], PlayTest.played(R.raw.piano).get(1).rate, 0);
		assertFalse(piano.playing_track);
		assertEquals("0:00", ((TextView) piano.findViewById(R.id.VremeTxt)).getText().toString());

		// Recording over a kept track asks first.
		piano.findViewById(R.id.Button_Rec).performClick();
		assertEquals("Overwrite active track?", text(R.id.dialog_box_text));
		// No keeps the track and leaves recording off; Yes clears the first time and starts
		// recording.
		click(R.id.dialog_box_no);
		assertFalse(piano.recording_track);
		piano.findViewById(R.id.Button_Rec).performClick();
		click(R.id.dialog_box_yes);
		assertTrue(piano.recording_track);
		assertEquals(0, piano.Track_Time[0]);
		wait(1500);
		// After 1.5 s the timer shows whole seconds, 0:01.
		assertEquals("0:01", ((TextView) piano.findViewById(R.id.VremeTxt)).getText().toString());
	}

	@Test
	public void aSavedTrackLoadsBackAndDeletes() throws Exception {
		myPiano piano = Launch.keyboard();
		record(piano);
		long[] times = piano.Track_Time.clone();
		// The second select button is the track kind, saved with a .trk ending.
		save(piano, R.id.dialog_select_button2, "song");
		assertTrue(new File(piano.getFilesDir(), "song.trk").exists());

		// A new empty array replaces the times, so the equality after loading shows that the file
		// supplied them.
		piano.Track_Time = new long[1000];
		ListView list = load(piano, R.id.dialog_select_button2);
		assertEquals("song.trk", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		assertArrayEquals(times, piano.Track_Time);

		list = load(piano, R.id.dialog_select_button2);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The delete question names the file.
		assertEquals("Delete song.trk?", text(R.id.dialog_box_text));
		click(R.id.dialog_box_yes);
		assertFalse(new File(piano.getFilesDir(), "song.trk").exists());
	}

	@Test
	public void savingAsksForANameAndATrack() throws Exception {
		myPiano piano = Launch.keyboard();
		save(piano, R.id.dialog_select_button2, "song");
		// With no recording, saving only reports it.
		assertEquals("No active track", text(R.id.dialog_info_text));
		record(piano);
		save(piano, R.id.dialog_select_button3, "");
		// The third kind, MIDI, rejects an empty name.
		assertEquals("Invalid filename", text(R.id.dialog_info_text));
	}

	@Test
	public void anExportedMidiFileImportsWithItsNotesAndTimes() throws Exception {
		myPiano piano = Launch.keyboard();
		record(piano);
		long[] times = piano.Track_Time.clone();
		float[] notes = piano.Track_Note.clone();
		save(piano, R.id.dialog_select_button3, "song");
		assertTrue(new File(piano.getFilesDir(), "song.mid").exists());

		ListView list = load(piano, R.id.dialog_select_button3);
		assertEquals("song.mid", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		ListView tracks = dialog().findViewById(R.id.dialog_tracks_list);
		// A file exported from one track lists a single track to choose.
		assertEquals(1, tracks.getAdapter().getCount());
		shadowOf(tracks).performItemClick(0);
		assertEquals("Loaded as track", toast());
		for (int i = 0; i < 4; i++) {
			assertEquals(notes[i], piano.Track_Note[i], 0);
			// 30 ms a tick on export; the file's tempo and division give 31.25 ms a tick on import.
			long ticks = i == 0 ? 0 : Math.round((times[i] - times[i - 1]) / 30f);
			// A 150 ms gap becomes round(150 / 30) = 5 ticks on export and comes back as round(5 *
			// 31.25) = 156 ms. The first event's time is 1, counted from 1 instead of from a
			// previous event.
			assertEquals(Math.round(ticks * 31.25), piano.Track_Time[i] - (i == 0 ? 1 : piano.Track_Time[i - 1]));
		}
		assertEquals(0, piano.Track_Time[4]);
	}

	@Test
	public void theTrackOfATwoTrackMidiFileIsChosen() throws Exception {
		myPiano piano = Launch.keyboard();
		// Division 960 ticks a quarter at 500000 us: 0.52 ms a tick. Track 1 holds a text event
		// in UTF-8 ("\u00e9", two bytes) before the tempo. Track 2 plays A4 (MIDI 69), then after
		// 4240 ticks (the two-byte delta 0xA1 0x10) releases it.
		byte[] file = {
			'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x03, (byte) 0xC0,
			'M', 'T', 'r', 'k', 0, 0, 0, 25, 0, (byte) 0xff, 0x03, 4, 'B', 'a', 's', 's', 0, (byte) 0xff, 0x01, 2, (byte) 0xC3, (byte) 0xA9,
			0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xff, 0x2f, 0,
			'M', 'T', 'r', 'k', 0, 0, 0, 21, 0, (byte) 0xff, 0x03, 4, 'L', 'e', 'a', 'd',
			0, (byte) 0x90, 69, 100, (byte) 0xA1, 0x10, (byte) 0x80, 69, 0, 0, (byte) 0xff, 0x2f, 0};
		// The file goes straight into the files directory, where the load list finds it as the
		// only .mid entry.
		try (FileOutputStream out = new FileOutputStream(new File(piano.getFilesDir(), "two.mid"))) {
			out.write(file);
		}
		shadowOf(load(piano, R.id.dialog_select_button3)).performItemClick(0);
		ListView tracks = dialog().findViewById(R.id.dialog_tracks_list);
		// Each track is listed by its name event.
		assertEquals("Bass", tracks.getAdapter().getItem(0));
		assertEquals("Lead", tracks.getAdapter().getItem(1));
		shadowOf(tracks).performItemClick(0);
		// Choosing Bass, which holds no notes, only shows a toast.
		assertEquals("This is empty track", toast());
		shadowOf(tracks).performItemClick(1);
		assertEquals(myPiano.Note_Backup[20], piano.Track_Note[0], 0);
		// A4 lands at entry 20 of Note_Backup, and note-on velocity 100 becomes volume 100/127.
		assertEquals(100 / 127f, piano.Track_Volume[0], 1e-6);
		assertEquals(1, piano.Track_TimeOff[1]);
		// 4240 ticks at 0.52 ms make 2204.8 ms, which rounds to 2205.
		assertEquals(2205, piano.Track_Time[1] - piano.Track_Time[0]);
	}

	@Test
	public void aMissingMidiFileFailsToLoad() throws Exception {
		myPiano piano = Launch.keyboard();
		// The import is called directly, on a path where no file exists.
		piano.Import_MIDI(new File(piano.getFilesDir(), "none.mid").getPath());
		assertEquals("Load failed", toast());
		// The tracks dialog still opens, showing its empty view.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_tracks_empty).getVisibility());
	}
}

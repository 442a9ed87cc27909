/*
 * Tests of recording, storing and loading samples. A scripted microphone feeds the shadow
 * AudioRecord, the keyboard's dialogs are answered through the TracksTest helpers, and the WAV
 * files left in the app's files directory are read back and checked. Each recording is played back
 * through the shadow SoundPool, which is checked by file path.
 */
package com.ralrador.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ListView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** Jobs 5 and 11: the sampler and sample sets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class SamplerTest {

	/** The microphone hears silence, from sample start a tone of amplitude 10000, then silence. */
	static void microphone(int start, int length) {
		// The source keeps position between reads, so back-to-back reads continue one timeline.
		// With start 22050 and length 8820, positions 22050 to 30869 carry the tone and all others
		// are zero.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, position++)
					buffer[offset + i] = (short) (position >= start && position < start + length ? (position % 2 == 0 ? 10000 : -10000) : 0);
				return size;
			}
		});
	}

	/** The samples of a WAV file as the sampler writes them: a 45-byte header, then 16-bit words. */
	static short[] samples(File wav) throws Exception {
		byte[] bytes = Files.readAllBytes(wav.toPath());
		// Exactly 176400 data bytes are required, 88200 samples, which is two seconds at 44.1 kHz.
		assertEquals(45 + 176400, bytes.length);
		assertArrayEquals("RIFF".getBytes(), java.util.Arrays.copyOf(bytes, 4));
		short[] samples = new short[88200];
		// The words are read in ByteBuffer's default big-endian order.
		ByteBuffer.wrap(bytes, 45, 176400).asShortBuffer().get(samples);
		return samples;
	}

	/** Half a second of silence, then a 0.2 s tone, at 44.1 kHz. */
	static myPiano recordASample() throws Exception {
		microphone(22050, 8820);
		return recordFromTheMicrophone();
	}

	static myPiano recordFromTheMicrophone() throws Exception {
		myPiano piano = Launch.keyboard();
		// RadioButton02 is chosen first so that Settings asks about recording a sample instead of
		// opening the instrument list.
		piano.findViewById(R.id.RadioButton02).performClick();
		piano.findViewById(R.id.Button_Settings).performClick();
		assertEquals("Record new sample?", TracksTest.text(R.id.dialog_box_text));
		TracksTest.click(R.id.dialog_box_yes);
		// idle runs what the recording task posted back, such as the toast and the instrument
		// change.
		Launch.idle();
		return piano;
	}

	@Test
	public void aRecordedSampleIsTrimmedNormalisedWrittenThreeWaysAndPlayed() throws Exception {
		myPiano piano = recordASample();
		assertEquals("Saved", TracksTest.toast());
		assertEquals(10, myPiano.instrument);
		short[] dry = samples(new File(piano.getFilesDir(), "sample.wav"));
		short[] reverb = samples(new File(piano.getFilesDir(), "rsample.wav"));
		short[] echo = samples(new File(piano.getFilesDir(), "esample.wav"));

		// Two reads are dropped, then the onset is trimmed to within a block of 1000 samples.
		int chunk = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
		int onset = 0;
		while (dry[onset] == 0) onset++;
		// For a chunk of 1000 samples, the tone starts 22050 - 2000 = 20050 samples into the kept
		// audio, and 20050 % 1000 leaves an onset of 50.
		assertEquals((22050 - 2 * chunk) % 1000, onset);
		// Normalising lifts the tone's peak to at least 32765.
		assertTrue(Math.abs(dry[onset]) >= 32765);
		assertEquals(0, dry[onset + 8820 + 1000]);
		// 1000 samples past the tone's end the dry copy is silent while the reverb copy still
		// rings. The echo copy is silent there too, but repeats loudly half a second, 22050
		// samples, after the onset.
		assertTrue(Math.abs(reverb[onset + 8820 + 1000]) > 1000);
		assertEquals(0, echo[onset + 8820 + 1000]);
		assertTrue(Math.abs(echo[onset + 22050 + 100]) > 8000);

		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.c1, 1f));
		assertEquals(1, shadowOf(myPiano.mSoundPool).getPathPlaybacks(piano.getFilesDir() + "/sample.wav").size());

		// The file's length is odd: its last lone byte is left out.
		piano.play(piano.getFilesDir() + "/rsample.wav");
		assertTrue(ShadowLog.getLogsForTag("Piano").isEmpty());
	}

	@Test
	public void theLowRateRecordsAt8kHzAndStretchesEachSampleFiveTimes() throws Exception {
		Launch.prefs().edit().putBoolean("set_rate", true).commit();
		microphone(4000, 1000);
		myPiano piano = recordFromTheMicrophone();
		short[] dry = samples(new File(piano.getFilesDir(), "sample.wav"));
		int onset = 0;
		while (dry[onset] == 0) onset++;
		// The input flips sign on every sample, so five equal values followed by a negated one
		// show that each 8 kHz sample fills exactly five places in the file.
		for (int i = 1; i < 5; i++) assertEquals(dry[onset], dry[onset + i]);
		assertEquals(-dry[onset], dry[onset + 5]);
	}

	@Test
	public void aKeptSampleIsReused() throws Exception {
		myPiano piano = recordASample();
		// The instrument is cleared so that only the "No, use existing" answer can set it back to
		// 10.
		myPiano.instrument = 0;
		piano.findViewById(R.id.Button_Settings).performClick();
		assertEquals("No, use existing", TracksTest.text(R.id.dialog_box_no));
		TracksTest.click(R.id.dialog_box_no);
		assertEquals(10, myPiano.instrument);
		PlayTest.touch(piano, MotionEvent.ACTION_DOWN, PlayTest.at(piano, R.id.d1, 1f));
		assertEquals(1, shadowOf(myPiano.mSoundPool).getPathPlaybacks(piano.getFilesDir() + "/sample.wav").size());
	}

	@Test
	public void aSampleSetSavesLoadsAndDeletes() throws Exception {
		myPiano piano = Launch.keyboard();
		TracksTest.save(piano, R.id.dialog_select_button1, "voice");
		// With no sample yet, saving a set only shows an info dialog.
		assertEquals("No sample recorded yet", TracksTest.text(R.id.dialog_info_text));

		piano = recordASample();
		TracksTest.save(piano, R.id.dialog_select_button1, "voice");
		File set = new File(piano.getFilesDir(), "voice.smp");
		// A saved set is a directory named after the given name with .smp added, holding the
		// sample files.
		assertTrue(new File(set, "rsample.wav").exists());

		// sample.wav and the instrument are both removed, so the check below shows that loading
		// the set restores them.
		new File(piano.getFilesDir(), "sample.wav").delete();
		myPiano.instrument = 0;
		ListView list = TracksTest.load(piano, R.id.dialog_select_button1);
		assertEquals("voice.smp", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		assertTrue(new File(piano.getFilesDir(), "sample.wav").exists());
		assertEquals(10, myPiano.instrument);

		list = TracksTest.load(piano, R.id.dialog_select_button1);
		// The long-click listener is called directly, with no view, to bring up the delete
		// question.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		TracksTest.click(R.id.dialog_box_yes);
		assertFalse(set.exists());
	}

	@Test
	public void oneWavFileFromTheFolderBrowserBecomesTheSample() throws Exception {
		myPiano piano = Launch.keyboard();
		byte[] wav = {'R', 'I', 'F', 'F', 1, 2, 3, 4};
		// Only the upper-case .WAV file is listed and the .txt file is not, so the browser filters
		// by extension without regard to case.
		Files.write(new File(Environment.getExternalStorageDirectory(), "tone.WAV").toPath(), wav);
		Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), wav);
		TracksTest.load(piano, R.id.dialog_select_button1);
		TracksTest.click(R.id.dialog_load_sdcard);
		ListView list = TracksTest.dialog().findViewById(R.id.dialog_load_list);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("Loaded", TracksTest.toast());
		assertEquals(10, myPiano.instrument);
		for (String name : new String[] {"sample.wav", "rsample.wav", "esample.wav"})
			assertArrayEquals(wav, Files.readAllBytes(new File(piano.getFilesDir(), name).toPath()));
	}
}

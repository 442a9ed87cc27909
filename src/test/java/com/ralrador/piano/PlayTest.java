/*
 * Robolectric tests that start the keyboard screen through Launch and drive it with synthetic
 * touch events, slider key presses and sensor events. They then check what the shadow SoundPool
 * recorded, the key backgrounds, myPiano's static fields and the MIDI datagrams caught on a
 * loopback UDP socket. The helpers at, touch, volumeDown and played are also called from the
 * sampler, screen and track tests, so any change to their coordinates or event shape reaches those
 * tests too. Every test launches the app afresh, and the landscape 800 by 450 dp configuration
 * gives the keyboard a real size for at to measure.
 */
package com.ralrador.piano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 2, 3, 8, 16, 17, 18: playing on the keyboard screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class PlayTest {

	/** Where a finger touches key id (a black key high, a white key low), in the keyboard's frame. */
	static float[] at(myPiano piano, int id, float pressure) {
		View key = piano.findViewById(id);
		View keyboard = piano.findViewById(R.id.Container);
		// A key counts as black when it is shorter than 90 % of the keyboard. For a 400 px
		// keyboard, a 250 px key is black (under 360) and is touched at y 125. A full-height white
		// key is touched at y 340.
		boolean black = key.getHeight() < keyboard.getHeight() * 0.9f;
		return new float[] {key.getLeft() + key.getWidth() / 2f, black ? key.getHeight() / 2f : keyboard.getHeight() * 0.85f, pressure};
	}

	/** One touch event on the keyboard with a finger at each of the given points. */
	static void touch(myPiano piano, int action, float[]... fingers) {
		// Each finger's pointer id is its position in the argument list.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][0];
			coords[i].y = fingers[i][1];
			coords[i].pressure = fingers[i][2];
			// The third value feeds both pressure and size, so one number in a test covers
			// whichever of the two the app reads.
			coords[i].size = fingers[i][2];
		}
		// Down time and event time are both now. The obtain call passes no meta or button state,
		// precision 1 on both axes, and 0 for device, edge flags, source and flags.
		long now = SystemClock.uptimeMillis();
		// The event is dispatched on the Container view itself, so it skips the activity's own
		// dispatch and goes straight to the keyboard's touch handling.
		piano.findViewById(R.id.Container).dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** One step down on the volume slider, as its left key moves it. */
	static SeekBar volumeDown(myPiano piano) {
		SeekBar slider = piano.findViewById(R.id.SeekBar01);
		// Only the key-down is sent; the slider moves by its key increment on that event, and that
		// step is what the tests treat as one move down.
		slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		return slider;
	}

	static List<ShadowSoundPool.Playback> played(int raw) {
		// Playbacks are looked up by raw resource id in the shadow of the static pool, so sounds
		// loaded from a file path are not counted here.
		return shadowOf(myPiano.mSoundPool).getResourcePlaybacks(raw);
	}

	@Test
	public void aTouchPlaysTheKeysNoteAndShowsItPressed() throws Exception {
		myPiano piano = Launch.keyboard();
		View c4 = piano.findViewById(R.id.c1);
		touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.c1, 1f));
		// The rate must be entry 15 of Note_Backup and the left volume the current static volume.
		ShadowSoundPool.Playback p = played(R.raw.piano).get(0);
		assertEquals(myPiano.Note_Backup[15], p.rate, 1e-6);
		assertEquals(myPiano.volume, p.leftVolume, 1e-6);
		// For this key the pad entry [1][0] holds the backgrounds, where the last index is 1 while
		// pressed and 0 once released.
		assertSame(myPiano.pad[1][0][1], c4.getBackground());
		touch(piano, MotionEvent.ACTION_UP, at(piano, R.id.c1, 1f));
		assertSame(myPiano.pad[1][0][0], c4.getBackground());
	}

	@Test
	public void twoFingersPlayTwoNotesAndALiftedFingerReleasesOnlyItsKey() throws Exception {
		myPiano piano = Launch.keyboard();
		float[] c4 = at(piano, R.id.c1, 1f), fSharp4 = at(piano, R.id.f_1, 1f);
		touch(piano, MotionEvent.ACTION_DOWN, c4);
		// ACTION_POINTER_DOWN carries the index of the finger that went down in its index bits,
		// here 1, the second point listed.
		touch(piano, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c4, fSharp4);
		assertEquals(2, played(R.raw.piano).size());
		// The second playback is the F sharp, at entry 6 of Note_Backup.
		assertEquals(myPiano.Note_Backup[6], played(R.raw.piano).get(1).rate, 1e-6);
		// Moving with only the F sharp point listed leaves c4 untouched; the test expects c4 to
		// show released while F sharp stays pressed.
		touch(piano, MotionEvent.ACTION_MOVE, fSharp4);
		assertSame(myPiano.pad[1][0][0], piano.findViewById(R.id.c1).getBackground());
		assertSame(myPiano.pad[1][1][1], piano.findViewById(R.id.f_1).getBackground());
		// The finger still down does not sound its note again.
		touch(piano, MotionEvent.ACTION_MOVE, fSharp4);
		assertEquals(2, played(R.raw.piano).size());
	}

	@Test
	public void velocityFollowsPressureOnlyWhenSetAndVibrationGoesToTheHapticsDevice() throws Exception {
		// commit writes the preferences synchronously, so the launch below already reads them.
		Launch.prefs().edit().putBoolean("set_velocity", true).putBoolean("set_vibrate", true).commit();
		myPiano piano = Launch.keyboard();
		touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.d1, 0.2f));
		// With velocity on, a pressure of 0.2 plays at 0.6 of the volume.
		assertEquals(0.6f * myPiano.volume, played(R.raw.piano).get(0).leftVolume, 1e-5);
		assertEquals(33, shadowOf(piano.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		// Slot 16 of Stream2 stays empty while set_uhl is off.
		assertEquals(null, myPiano.Stream2[16]);

		Launch.prefs().edit().putBoolean("set_velocity", false).putBoolean("set_uhl", true).commit();
		// firstTime is already false from the first launch, so keyboard() clicks no disclaimer
		// this time.
		piano = Launch.keyboard();
		touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.e1, 0.2f));
		assertEquals(myPiano.volume, played(R.raw.piano).get(0).leftVolume, 1e-6);
		// With set_uhl on, the e1 touch fills slot 17 of Stream2.
		assertNotNull(myPiano.Stream2[17]);
	}

	@Test
	public void theVolumeSliderSetsTheVolumeOfTheNextNote() throws Exception {
		myPiano piano = Launch.keyboard();
		SeekBar slider = volumeDown(piano);
		// The volume is the square of the slider's fraction: a progress of 90 gives 0.81.
		float expected = (float) Math.pow(slider.getProgress() / 100f, 2);
		assertEquals(expected, myPiano.volume, 1e-6);
		touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.g1, 1f));
		assertEquals(expected, played(R.raw.piano).get(0).leftVolume, 1e-6);
	}

	@Test
	public void swapExchangesTheVolumeAndRecorderPanels() throws Exception {
		myPiano piano = Launch.keyboard();
		// Each click of Swap toggles which of the two panels is shown.
		piano.findViewById(R.id.Button_Swap).performClick();
		assertEquals(View.GONE, piano.findViewById(R.id.VolumeCnt).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.RecCnt).getVisibility());
		piano.findViewById(R.id.Button_Swap).performClick();
		assertEquals(View.VISIBLE, piano.findViewById(R.id.VolumeCnt).getVisibility());
		assertEquals(View.GONE, piano.findViewById(R.id.RecCnt).getVisibility());
	}

	@Test
	public void midiGoesByUdpToPort9000() throws Exception {
		Launch.prefs().edit().putBoolean("set_midi", true).putString("set_channel", "2").commit();
		// The listener is bound before the keyboard starts, so it is already listening when the
		// first datagram is sent. The two-second timeout makes a missing message fail the receive
		// instead of hanging the test.
		try (DatagramSocket listener = new DatagramSocket(9000, InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(2000);
			myPiano piano = Launch.keyboard();
			touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.c1, 1f));
			// Channel "2" becomes the low nibble of the status byte: note-on 0x90 turns into 0x92,
			// with note 60 and velocity 127. The release is 0x82 with velocity 0.
			assertArrayEquals(new byte[] {(byte) 0x92, 60, 127}, receive(listener));
			touch(piano, MotionEvent.ACTION_UP, at(piano, R.id.c1, 1f));
			assertArrayEquals(new byte[] {(byte) 0x82, 60, 0}, receive(listener));
			SeekBar slider = volumeDown(piano);
			// Control change 0xB2 on controller 7 carries the slider on a 0 to 127 scale; at
			// progress 90 that is 127 * 90 / 100 = 114 by integer division.
			assertArrayEquals(new byte[] {(byte) 0xB2, 7, (byte) (127 * slider.getProgress() / 100)}, receive(listener));
		}
	}

	static byte[] receive(DatagramSocket listener) throws Exception {
		// A three-byte buffer keeps only the first three bytes of any longer datagram. getData
		// returns the whole buffer, so a shorter message leaves its trailing bytes zero.
		DatagramPacket packet = new DatagramPacket(new byte[3], 3);
		listener.receive(packet);
		return packet.getData();
	}

	@Test
	public void tiltChangesTheVolumeAndBendsThePitch() throws Exception {
		ActivityController<? extends android.app.Activity> controller = Launch.launcher();
		myPiano piano = (myPiano) controller.get();
		SensorManager sensors = (SensorManager) piano.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer and the preferences are both added after the first start, so only the
		// lifecycle round below lets the activity see them.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Launch.prefs().edit().putBoolean("set_sensor", true).putBoolean("set_midi", true).commit();
		// Pausing through to resuming runs the start-up steps again, this time with the sensor
		// present and both settings on.
		controller.pause().stop().restart().start().resume();

		float before = myPiano.volume;
		try (DatagramSocket listener = new DatagramSocket(9000, InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(2000);
			// Held level, the bend is the centre.
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 0f, 0f}).build());
			// The first datagram after the level event is read and dropped. The next one is the
			// pitch bend on channel 0, since no channel is set here, at the centre value 64.
			receive(listener);
			assertArrayEquals(new byte[] {(byte) 0xE0, 0, 64}, receive(listener));
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-4f, 5f, 0f}).build());
			// The volume message sends 127 * volume cut to an int; a volume of 0.6 would send 76.
			assertArrayEquals(new byte[] {(byte) 0xB0, 7, (byte) (int) (127 * myPiano.volume)}, receive(listener));
			// Pitch bend: 64 + 63 * 5 / 9.81 = 96, bent from the centre at the pitch setting's 50 %.
			assertArrayEquals(new byte[] {(byte) 0xE0, 0, 80}, receive(listener));
		}
		// The tilt leaves the volume at 0.75 of its value before.
		assertEquals(before * 0.75f, myPiano.volume, 1e-5);
		// Entry 18, the rate that f1 plays, should be 1.05 raised to 1.7, about 1.086.
		float bend = (float) Math.pow(1.05f, 1.7f);
		assertEquals(bend, myPiano.Note[18], 1e-5);
		// Rates stay within SoundPool's 0.5 to 2.
		assertEquals(2f, myPiano.Note[25], 1e-6);
		touch(piano, MotionEvent.ACTION_DOWN, at(piano, R.id.f1, 1f));
		assertEquals(bend, played(R.raw.piano).get(0).rate, 1e-5);
	}

	@Test
	public void theFrameShowsTheSpacersAndRotatesFromItsWidth() throws Exception {
		myPiano piano = Launch.keyboard();
		View frame = piano.findViewById(R.id.Container);
		int height = frame.getHeight();
		// Laying the frame out at a new width runs its layout pass at once, so spacer visibility
		// and the requested orientation can be checked straight after.
		frame.layout(0, 0, 300, height);
		assertEquals(View.GONE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(View.GONE, piano.findViewById(R.id.space_).getVisibility());
		// Orientation 1 is Android's portrait constant and 0 its landscape one. At 300 px both
		// spacers hide and the screen asks for portrait; at 400 only space_ shows; at 790 space
		// also shows and it asks for landscape.
		assertEquals(1, piano.getRequestedOrientation());
		frame.layout(0, 0, 400, height);
		assertEquals(View.GONE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space_).getVisibility());
		frame.layout(0, 0, 790, height);
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(0, piano.getRequestedOrientation());
	}
}

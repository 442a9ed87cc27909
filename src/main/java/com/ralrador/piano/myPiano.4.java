package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	// RadioButton
	public static RadioButton mRadio;
	private static RadioButton mRadio1;

	// Sound Pool
	public static SoundPool mSoundPool;

	// MIDI over network
	private static DatagramPacket packet;
	private static DatagramSocket socket;

	// Instruments
	public static int instrument = 0;
	
	// Effects
	public static int effect2 = 0;
	public static int effect3 = 0;

	// Keys
	private static TextView[] key = new TextView[27];
	
	// Sounds
	public static int[][][] pad_;

	// Streams
	public static int Stream[];
	public static int Stream_[];
	public static int Stream1[];
	private static float [] eff_volume;
	private static float [] eff_volume1;

	// Settings
	private static boolean set_keypresses;
	private static boolean set_vibrate;
	static boolean no_anim;
	static boolean set_fullscreen;
	static boolean set_window;

	// Key ranges
	private static int start_ks;
	private static int start_ks1;
	private static int end_ks;

	// Volume
	public static float volume;
	private static float old_volume;

	// Views
	private ImageView Button_Play;
	private ImageView Button_Rec;
	private LinearLayout ParentWindow;
	private LinearLayout RecCnt;
	private LinearLayout VolumeCnt;

	// Sample buffers
	private short[] buffer;
	private short[] buffere;
	private short[] buffern;
	private short[] bufferr;

	// Dialog box
	public Dialog dl;
	public Dialog dl1;

	private SeekBar mSeekBar;
	private Timer myTimer;
	private Timer myTimer1;
	private Vibrator vibra;
	final Handler mHandler = new Handler();
	private int time = -1;
	private int keys = 1;

	// Track
	public boolean recording_track = false;
	public boolean playing_track = false;
	public String filename = "";
	public long[] Track_Time;
	public long[] Track_TimeOff;
	public float[] Track_Note;
	public float[] Track_Volume;
	public int Track_Counter;

	private float[] Volume;
	private String set_channel;
	private boolean set_midi;
	private boolean Tick;
	private int startValue;
	private byte[] midi_note;

	// Tremolo
	private float trem_level;
	private int trem_delay;

	// WAV header
	private byte[] header;
	private final Runnable mUpdate;

	// Load Samples
	public static class load extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {}
		@Override
		protected Void doInBackground(String... paths) {
			for (int s = 0; s < 3; s++) {
				// Instrument 10 is the recorded sampler, whose paths come from the samples
				// resource array rather than pad_sounds.
				if(instrument != 10)
				addSound(s, pad_sounds[instrument][s]);
				else 
				addSound(s, mContext.getResources().getStringArray(R.array.samples)[s]);
			}
		return null;
		}
		@Override
		protected void onPostExecute(Void r) {}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == mSeekBar && fromUser) {
			// Progress 0..100 is squared into a 0..1 gain so the slider feels closer to linear
			// loudness; e.g. 50 gives 0.25.
			volume = ((float) progress) / 100;
			volume = (float) Math.pow(volume, 2);
			old_volume = volume;
			// A short buzz marks reaching either end of the slider.
			if(progress == 0 || progress == 100) {
				try {
					if(set_vibrate) vibra.vibrate(33);
				}  catch(Exception e) {}
			}
			if(set_midi) {
				// Control change 7: channel volume
				int channel = 0xB0|Byte.decode(set_channel);
				midi_note[0] = (byte) channel;
				midi_note[1] = 7;
				// Maps 0..100 onto the MIDI data range 0..127; e.g. 50 sends 63.
				midi_note[2] = (byte) (int) (127.0f*progress/100);
				packet.setData(midi_note);
				try {
					socket.send(packet);
				} catch(IOException e) {}
			}			
		}
	}
	
	/**
	 * Effect modes 1 and 3 start a timer that toggles every trem_delay ms between full and
	 * trem_level volume on streams 1..25; any other mode stops it.
	 */
	public void setTremolo() {
		if(effect3 == 1 || effect3 == 3) {
			// Cancels the previous timer first so two tremolo tasks never run at the same time.
			if (myTimer1 != null) {
				myTimer1.purge();
				myTimer1.cancel();
				myTimer1 = null;
			}
			myTimer1 = new Timer();
			TimerTask tajmer = new TimerTask() {
				@Override
				public void run() {
					try {
						if(Tick) {
							for(int s=1; s<26; s++)	{
								if(effect3 == 1 || effect3 == 3) {
									mSoundPool.setVolume(Stream[s], Volume[s], Volume[s]);
									// The second stream is only active in mode 3, the only tremolo
									// mode above 1.
									if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s], Volume[s]);
									// Echo-type effects 3 and 4 scale the extra stream by a
									// per-mode level from eff_volume or eff_volume1.
									if(effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3], Volume[s]*eff_volume[effect3]);
									if(effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3], Volume[s]*eff_volume1[effect3]);
								}
							}
							Tick = false;
						} else {
							for(int s=1; s<26; s++)	{
								if(effect3 == 1 || effect3 == 3) {									
									mSoundPool.setVolume(Stream[s], Volume[s]*trem_level, Volume[s]*trem_level);
									if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s]*trem_level, Volume[s]*trem_level);
									if(effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3]*trem_level, Volume[s]*eff_volume[effect3]*trem_level);
									if(effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3]*trem_level, Volume[s]*eff_volume1[effect3]*trem_level);
								}
							}
							Tick = true;
						}
					} catch(Exception e) {}
				}
		    };
			// trem_delay must be positive or scheduleAtFixedRate throws.
			myTimer1.scheduleAtFixedRate(tajmer, 0, trem_delay);
		} else {
			if (myTimer1 != null) {
				myTimer1.purge();
				myTimer1.cancel();
				myTimer1 = null;
			}
		}
	}

	// Effects screen
	public void effx(View view) {
		no_anim = true;
		startActivity(new Intent(getBaseContext(), myEffects.class));
	}

	// About screen
	public void about(View view) throws InterruptedException {
		no_anim = true;
		startActivity(new Intent(getBaseContext(), myAbout.class));
	}

	// Orientation: 1 = portrait, 0 = landscape
	public static final void rotate(boolean portrait, Context context) {
		if(portrait) ((Activity) context).setRequestedOrientation(1);
		else ((Activity) context).setRequestedOrientation(0);
	}

	public void menu(View view) {
		openOptionsMenu();
	}

	// Switch between volume and record controls
	public void swap(View view) {
		if(VolumeCnt.getVisibility() == View.GONE) {
			VolumeCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_enter));
			RecCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_exit));
			RecCnt.setVisibility(View.GONE);
			VolumeCnt.setVisibility(View.VISIBLE);
			VolumeCnt.bringToFront();
			((LinearLayout) findViewById(R.id.Badge)).bringToFront();
			((ImageView) findViewById(R.id.Button_Swap)).bringToFront();
		} else {
			VolumeCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_exit));
			RecCnt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sv_app_enter));
			VolumeCnt.setVisibility(View.GONE);
			RecCnt.setVisibility(View.VISIBLE);
			RecCnt.bringToFront();
			((LinearLayout) findViewById(R.id.Badge)).bringToFront();
			((ImageView) findViewById(R.id.Button_Swap)).bringToFront();
		}
	}

	// Record Track
	public void rec_track(View view) {
		if(!recording_track && !playing_track) {
			// A zero first timestamp means no track is recorded, so recording starts at once;
			// otherwise the user must first confirm the overwrite.
			if(Track_Time[0] == 0) {
				Button_Rec.setImageResource(R.drawable.record_icon1);
				Button_Play.setImageResource(R.drawable.play_icon1);
				myTimer = new Timer();
				TimerTask tajmer = new TimerTask() {
					@Override
					public void run() {
						time++;
						mHandler.post(mUpdate);
					}
				};
				recording_track = true;
				// Clears all 1000 event slots so leftover events from a longer earlier take are
				// not played back.
				for (int i = 0; i < 1000; i++) {
					Track_Time[i] = 0;
					Track_TimeOff[i] = 0;
					Track_Note[i] = 0;
					Track_Volume[i] = 0;
				}
				try { vibra.vibrate(33); } catch(Exception e1) {}
				// Ticks once a second to update the elapsed-time display through mHandler on the
				// UI thread.
				myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
				return;
			}
			// Track already recorded: ask before overwriting
			dl1 = new Dialog(this, R.style.myDialog) {
				@Override
				@SuppressLint({"InlinedApi", "NewApi"})
				public void onStart() {
					super.onStart();
					if(set_window) getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(1);
					setContentView(R.layout.box_dialog);
					myPiano.setback(dl1, 2);
					// 4098 is the flag pair HIDE_NAVIGATION | IMMERSIVE, which only exists above
					// API 18.
					if(Build.VERSION.SDK_INT > 18 && set_fullscreen) dl1.getWindow().getDecorView().setSystemUiVisibility(4098);
				}
			};
			dl1.show();
			((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Overwrite active track?");
			((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < 1000; i++) {
						Track_Time[i] = 0;
						Track_TimeOff[i] = 0;
						Track_Note[i] = 0;
						Track_Volume[i] = 0;
					}
					dl1.dismiss();
					// Called again with the first slot cleared, so it now takes the direct start
					// path.
					rec_track(ParentWindow);
				}
			});
			((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl1.dismiss();
				}
			});
		}
	}

	// Play Track
	public void play_track(View view) {
		// Playback needs a recorded track and must not overlap recording or another playback.
		if(!recording_track && !playing_track && Track_Time[0] != 0) {
			Button_Play.setImageResource(R.drawable.play_icon1);
			Button_Rec.setImageResource(R.drawable.record_icon1);
			myTimer = new Timer();
			TimerTask tajmer = new TimerTask() {
				@Override
				public void run() {
					time++;
					mHandler.post(mUpdate);
				}
			};
			playing_track = true;
			myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
			new play_track_task().execute(new String[0]);
		}
	}

	// Stop Track
	public void stop_track(View view) {
		if(recording_track) {
			if (myTimer != null) {
				myTimer.purge();
				myTimer.cancel();
				myTimer = null;
				recording_track = false;
				// Zeroing the slot after the last event marks where the track ends.
				Track_Time[Track_Counter] = 0;
				Track_Counter = 0;
				time = -1;
				mHandler.post(mUpdate);
			}
			Button_Rec.setImageResource(R.drawable.record_icon);
			Button_Play.setImageResource(R.drawable.play_icon);
		}
		if(playing_track) {
			if (myTimer != null) {
				myTimer.purge();
				myTimer.cancel();
				myTimer = null;
				playing_track = false;
				Track_Counter = 0;
				time = -1;
				mHandler.post(mUpdate);
			}
			Button_Rec.setImageResource(R.drawable.record_icon);
			Button_Play.setImageResource(R.drawable.play_icon);
			// Reset key backgrounds
			int ks1;
			// Keys below 11 take the background of the set whose second index is 1, the rest the
			// one with index 0, undoing any key left pressed during playback.
			for (ks1 = start_ks; ks1 < 11; ks1++) 
				if(set_keypresses) key[ks1].setBackgroundResource(pad_[keys][1][0]);
			for (ks1 = start_ks1; ks1 < end_ks; ks1++) 
				if(set_keypresses) key[ks1].setBackgroundResource(pad_[keys][0][0]);
			return;
		}
	}

	// Instruments or sampler
	public void settings(View view) throws InterruptedException {
		mRadio = (RadioButton) findViewById(R.id.RadioButton01);
		if(mRadio.isChecked()) {
			no_anim = true;
			startActivity(new Intent(getBaseContext(), myInstruments.class));
		} else {
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				@SuppressLint({"NewApi", "InlinedApi"})
				public void onStart() {
					super.onStart();
					if(set_window) getWindow().getAttributes().windowAnimations = R.style.SamplerAnimation;
					else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(1);
					setContentView(R.layout.box_dialog);
					myPiano.setback(dl, 2);
					if(Build.VERSION.SDK_INT > 18 && set_fullscreen) dl.getWindow().getDecorView().setSystemUiVisibility(4098);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_box_text)).setText("Record new sample?");
			// Offer the existing sample if one was saved
			try {
				// Only checks that the file exists; the opened stream is not kept.
				openFileInput("sample.wav");
				Button btn = (Button) dl.findViewById(R.id.dialog_box_no);
				// Size is divided by 1.3 so the longer label fits the button.
				btn.setTextSize(0, btn.getTextSize() / 1.3f);
				btn.setText("No, use existing");
			} catch (FileNotFoundException e1) {}
			((Button) dl.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl.dismiss();
					instrument = 10;
					recs();
				}
			});
			((Button) dl.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						openFileInput("sample.wav");
						instrument = 10;
						new load().execute(new String[0]);
					} catch (FileNotFoundException e) {
						mRadio.toggle();
					}
					dl.dismiss();
				}
			});
		}
	}

	public static void set() {
		mRadio1.setChecked(true);
	}

	// Start Recording
	public void recs() {
		
		// Free some memory
		System.gc();
		
    		vibra.vibrate(33);
    		filename = "sample.wav";
    		new rec().execute(new String[0]);	
	}	
	
	public void save(String fileName) {
		try {
			OutputStream os = openFileOutput(fileName, 0);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);
		      
			short gridVolume[] = new short[882];
		      
			// Normalise
			short maxValue = 0;
			float gridVolumeVal = 0;
			startValue = 0;
			// Sums absolute amplitude per 1000-sample block over 88200 samples (two seconds at
			// 44.1 kHz mono 16-bit), giving about 89 blocks; only the first 882 slots of
			// gridVolume can ever be filled.
			for (int i = 0; i < 88200; i++) {
				if (buffer[i] > maxValue || buffer[i]*-1 > maxValue) maxValue = (short) (buffer[i]<0 ? buffer[i]*-1 : buffer[i]);
				gridVolumeVal += (float) (buffer[i]<0 ? buffer[i]*-1 : buffer[i]);
				// A block average is stored when i hits a multiple of 1000, so block 0 holds only
				// sample 0 and each later block covers the 1000 samples before its index; e.g.
				// i=3000 stores the mean of samples 2001..3000 in gridVolume[3].
				if(i%1000 == 0) {
					gridVolume[i/1000] = (short) (gridVolumeVal / 1000);
		        		gridVolumeVal = 0;
				}
			}

			// Gain that scales the loudest sample to 32766, just under the short maximum, so the
			// scaled buffer cannot overflow a short; if every sample is zero, maxValue stays 0 and
			// the gain is infinite.
			float gainValue = 32766f/maxValue;

			// Find where the sound starts
		      for (short i = 2; i < 88; i++) {
					float amp1 = gridVolume[i]*gainValue;
					float amp2 = gridVolume[i-1]*gainValue;
					if (amp1 - amp2 > 1000) {
						startValue = (short) (i-1);
						break;
					}
			}
			
		      // Only samples from the onset onward are amplified, since nothing before
		      // startValue*1000 is copied out below.
		      for (int i = startValue*1000; i < 88200; i++) {
					float sampl = (float) buffer[i];
					buffer[i] = (short) (sampl * gainValue);
		      }
		      
		      // Copies the trimmed tail to the front of each buffer; e.g. startValue 5 copies
		      // 88200-5000 = 83200 samples, and the rest of each target keeps whatever it held
		      // before.
		      System.arraycopy(buffer, startValue*1000, buffern, 0, 88200-startValue*1000);
		      System.arraycopy(buffer, startValue*1000, bufferr, 0, 88200-startValue*1000);
		      System.arraycopy(buffer, startValue*1000, buffere, 0, 88200-startValue*1000);

		      // Header
		      for (int i = 0; i < 45; i++) {
		    	  	dos.write(header[i]);
		      }

		      // DATA
		      ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
		      ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
		      shortbuffer.put(buffern);
		      dos.write(bytebuffer.array());
		      dos.close();
			} catch(Throwable t) {
				Log.e("Piano", "Recording save failed");
			}
	}
}

package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	static class uvibra {
		public static final byte[] ivt = new byte[] {
			1, 0, 3, 0, 62, 0, 0, 0, 0, 0, 23, 0, 39, 0, -15, -32, 1, -30, 0, 0, -48, 0, 100, -47, 114, -15, -32, 2,
			-30, 0, 100, -48, 3, -24, -47, 38, -1, 48, 20, 0, 60, 0, 0, 38, 0, 32, 6, 0, 0, 127, 0, 0, 65, 48, 0, 0,
			-24, 3, 38, 0, 0, 32, 62, 0, 0, 38, 0, 0, -127, 0
		};
	} 
	/*Dialog Box When Recording*/
	private class rec extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@SuppressLint({ "NewApi", "InlinedApi" })
				public void onStart() {
					super.onStart();
					if (set_window)
						getWindow().getAttributes().windowAnimations = R.style.RecordAnimation;
					else
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					// The title feature and layout are set in onStart, after super.onStart() has
					// run.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.progress_dialog);
					setback(dl, 2);
					// Immersive sticky mode is only requested above API 18, and only when the
					// fullscreen setting is on.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) {
						dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			};
			dl.show();
			((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(0);
			((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText("0%");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				buffer = new short[88200];
				buffern = new short[88200];
				bufferl = new short[16000];
				bufferr = new short[88200];
				buffere = new short[88200];
				if (set_rate) {
					buffersize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					AudioRecord arecorder = new AudioRecord((set_agc) ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC, 8000,
				     AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				     buffersize);
					buffer1 = new short[buffersize / 2];
					((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax(16000 / (buffersize / 2) - 1);
					arecorder.startRecording();
					int i, k;
					// The first read is thrown away before copying begins, so only later chunks
					// end up in bufferl.
					arecorder.read(buffer1, 0, buffersize / 2);
					// The loop count uses integer division, so a remainder shorter than one read
					// is never copied; with a 640-byte minimum buffer (320 shorts) that is 50
					// reads, or 16000 samples exactly.
					for (i = 0; i < 16000 / (buffersize / 2); i++) {
						((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(i);
						// The dialog views can only be touched on the main thread, so the percent
						// text and meter are updated through the handler instead of here.
						mHandler.post(mUpdate);
						arecorder.read(buffer1, 0, buffersize / 2);
						// The offset i*(buffersize/2) stays under 16000 only because the loop
						// bound is derived from the same division; changing either one alone can
						// overrun bufferl.
						System.arraycopy(buffer1, 0, bufferl, i * (buffersize / 2), buffersize / 2);
					}
					arecorder.stop();
					arecorder.release();
					// Stretch the 8 kHz recording five times to fill the 44.1 kHz buffer
					for (i = 0; i < 16000; i++) {
						// Each 8 kHz sample is written to five consecutive slots, so index i fills
						// buffer[5i] to buffer[5i+4]; 16000 input samples give exactly 80000 of
						// the 88200 slots, and the rest stay zero.
						k=i*5;
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k++] = bufferl[i];
						buffer[k] = bufferl[i];
					}
				}else {
					buffersize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					AudioRecord arecorder = new AudioRecord((set_agc) ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC, 44100,
				     AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				     buffersize);
					buffer1 = new short[buffersize / 2];
					((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax(88200 / (buffersize / 2) - 1);
					arecorder.startRecording();
					int i;
					// Two reads are thrown away here before copying begins, one more than on the 8
					// kHz path.
					arecorder.read(buffer1, 0, buffersize / 2);
					arecorder.read(buffer1, 0, buffersize / 2);
					// At 44.1 kHz the target is 88200 samples, two seconds of mono audio; any
					// remainder beyond a whole number of chunks is left as zero.
					for (i = 0; i < 88200 / (buffersize / 2); i++) {
						((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(i);
						mHandler.post(mUpdate);
						arecorder.read(buffer1, 0, buffersize / 2);
						System.arraycopy(buffer1, 0, buffer, i * (buffersize / 2), buffersize / 2);
					}
					arecorder.stop();
					arecorder.release();
				}
				// err is a shared field that the record task and the save task both write, and
				// onPostExecute reads it to pick success or failure.
				System.gc();
				err = false;
			} catch (Exception e) {
				err = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dl.dismiss();
			// On failure the radio button is toggled back, undoing the selection that started the
			// recording.
			if (err) {
				Show_Toast(getApplicationContext(), "Sorry, recording failed", Toast.LENGTH_SHORT);
				mRadio.toggle();
			} else {
				new sav().execute();
			}
		}
		final Handler mHandler = new Handler();
		final Runnable mUpdate = new Runnable() {
			public void run() {
				int max = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getMax();
				int prog = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getProgress();
				((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText((new StringBuilder(String.valueOf((int) (((float) prog / max) * 100)))).append("%").toString());
				// The level meter adds the magnitudes of four fixed samples in the latest chunk;
				// four thresholds, each higher than the last, light up four bars, so louder input
				// shows more bars.
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 500) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 2500) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 10000) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.INVISIBLE);
				}
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 25000) {
					((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.VISIBLE);
				} else {
					((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	/*Dialog Box When Saving*/
	private class sav extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@SuppressLint({ "NewApi", "InlinedApi" })
				public void onStart() {
					super.onStart();
					if (set_window)
						getWindow().getAttributes().windowAnimations = R.style.ProcessAnimation;
					else
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.wait_dialog1);
					setback(dl, 2);
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && set_fullscreen) {
						dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_wait1_subtext)).setText("Processing...");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The three files are written in order; if any one throws, the rest are skipped
				// and the whole save counts as failed.
				save(filename);
				esave("e" + filename);
				rsave("r" + filename);
				err = false;
			} catch (Exception e) {
				err = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dl.dismiss();
			if (err) {
				Show_Toast(getApplicationContext(), "Cannot save or i/o error", Toast.LENGTH_SHORT);
				mRadio.toggle();
			} else {
				Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
				// After a successful save the second radio button is selected and the instrument's
				// samples are loaded again.
				mRadio = (RadioButton) findViewById(R.id.RadioButton02);
				mRadio.toggle();
				new load().execute();
			}
		}

	}
	/*Loads the samples of the current instrument*/
	public static class load extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			for (int i = 0; i < 3; i++) {
				// Instrument 10 takes its three samples from the samples resource array instead of
				// the pad_sounds table.
				if(instrument!=10) {
					addSound(i, pad_sounds[instrument][i]);
				} else {
					addSound(i, mContext.getResources().getStringArray(R.array.samples)[i]);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	public static RadioButton mRadio;
	public Dialog dl;
	public boolean err = false;
	static boolean set_window;
	static boolean set_fullscreen;
	private short[] buffer;
	private short[] buffer1;
	private short[] buffern;
	private short[] bufferl;
	private short[] bufferr;
	private short[] buffere;
	private boolean set_rate;
	private boolean set_agc;
	private int buffersize;
	public String filename = "";
}

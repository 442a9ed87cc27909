package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	private short[] buffere;
	private short[] buffern;
	private short[] bufferr;

	private byte[] header;

	public void play(String fileName) {
		File file;
		int lengthInShort;
		short[] samples;

		file = new File(fileName);
		// Every two bytes of the file, including any header, become one sample slot.
		lengthInShort = (int) (file.length() / 2); // 16 bits per sample.
		samples = new short[lengthInShort];

		int offset;

		try {
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);

			offset = 0;

			// Each readShort consumes two bytes in big-endian order.
			while (dis.available() > 0) {
				samples[offset] = dis.readShort();
				offset++;
			}

			dis.close();
			AudioTrack audiotrack = new AudioTrack(
					AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, lengthInShort,
					AudioTrack.MODE_STREAM);
			// In stream mode, playback is started first, and write then blocks until every sample
			// has been queued.
			audiotrack.play();
			audiotrack.write(samples, 0, lengthInShort);
		}

		catch (Throwable e) {
			Log.e("Piano", "Playback Failed");
		}

	}

	public void rsave(String fileName) {

		int f = 0;
		int temp;

		// 88200 samples is 2 seconds at the 44100 Hz rate used by play. bufferr must hold at least
		// this many shorts, and if it holds more, put() below overflows the byte buffer.
		int maxbuffer = 88200;

		OutputStream os;

		try {
			// Mode 0 is MODE_PRIVATE, so an existing file with this name is replaced.
			os = this.openFileOutput(fileName, 0);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);

			// Mix delayed, decaying copies of the note into the reverb buffer,
			// saturating at the 16-bit sample range.
			f = 0;
			while (f < maxbuffer) {
				// Taps are spaced 2000 samples apart, with gains falling from 0.18 to 0.005. This
				// guard keeps the write index inside the buffer, so any echo tail that lands past
				// the end is dropped.
				if (f + 2000 < maxbuffer) {
					// Each tap mixes into bufferr in place, so calling rsave twice stacks the
					// reverb again. The product is cast to short before adding, and temp is an
					// int, so the sum can exceed 16 bits before it is clamped. For example, 30000
					// + (short)(20000 * 0.18) = 33600, which is stored as 32767.
					temp = bufferr[f + 2000] + (short) (buffern[f] * 0.18F);
					bufferr[f + 2000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 4000 < maxbuffer) {
					temp = bufferr[f + 4000] + (short) (buffern[f] * 0.16F);
					bufferr[f + 4000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 6000 < maxbuffer) {
					temp = bufferr[f + 6000] + (short) (buffern[f] * 0.13F);
					bufferr[f + 6000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 8000 < maxbuffer) {
					temp = bufferr[f + 8000] + (short) (buffern[f] * 0.11F);
					bufferr[f + 8000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 10000 < maxbuffer) {
					temp = bufferr[f + 10000] + (short) (buffern[f] * 0.1F);
					bufferr[f + 10000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 12000 < maxbuffer) {
					temp = bufferr[f + 12000] + (short) (buffern[f] * 0.09F);
					bufferr[f + 12000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 14000 < maxbuffer) {
					temp = bufferr[f + 14000] + (short) (buffern[f] * 0.08F);
					bufferr[f + 14000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 16000 < maxbuffer) {
					temp = bufferr[f + 16000] + (short) (buffern[f] * 0.07F);
					bufferr[f + 16000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 18000 < maxbuffer) {
					temp = bufferr[f + 18000] + (short) (buffern[f] * 0.06F);
					bufferr[f + 18000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 20000 < maxbuffer) {
					temp = bufferr[f + 20000] + (short) (buffern[f] * 0.05F);
					bufferr[f + 20000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 22000 < maxbuffer) {
					temp = bufferr[f + 22000] + (short) (buffern[f] * 0.04F);
					bufferr[f + 22000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 24000 < maxbuffer) {
					temp = bufferr[f + 24000] + (short) (buffern[f] * 0.03F);
					bufferr[f + 24000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 26000 < maxbuffer) {
					temp = bufferr[f + 26000] + (short) (buffern[f] * 0.02F);
					bufferr[f + 26000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 28000 < maxbuffer) {
					temp = bufferr[f + 28000] + (short) (buffern[f] * 0.01F);
					bufferr[f + 28000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 30000 < maxbuffer) {
					temp = bufferr[f + 30000] + (short) (buffern[f] * 0.005F);
					bufferr[f + 30000] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				f++;
			}

			f = 0;

			int val = 0;
			// Copies the 45 header bytes unchanged before the sample data. header must hold at
			// least 45 entries.
			while (f < 45) {
				val = header[f];
				dos.write(val);
				f++;
			}

			ByteBuffer bytebuffer = ByteBuffer
					.allocate(2 * maxbuffer);
			// ByteBuffer defaults to big-endian, which matches the readShort() order used in
			// play().
			ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
			shortbuffer.put(bufferr);

			dos.write(bytebuffer.array());
			dos.close();
		} catch (Throwable e) {
			Log.e("Piano", "Recording rsave failed");
		}
	}
	
	public void esave(String fileName) {

		int f = 0;
		int temp;

		int maxbuffer = 88200;

		OutputStream os;

		try {
			os = this.openFileOutput(fileName, 0);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);

			// Mix three delayed, decaying repeats of the note into the echo buffer,
			// saturating at the 16-bit sample range.
			f = 0;
			// Echo delays of 22050, 44100 and 66150 samples are 0.5, 1 and 1.5 seconds at 44100
			// Hz, with gains 0.27, 0.1 and 0.03. As in rsave, buffere is changed in place.
			while (f < maxbuffer) {
				if (f + 22050 < maxbuffer) {
					temp = buffere[f + 22050] + (short) (buffern[f] * 0.27F);
					buffere[f + 22050] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 44100 < maxbuffer) {
					temp = buffere[f + 44100] + (short) (buffern[f] * 0.1F);
					buffere[f + 44100] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				if (f + 66150 < maxbuffer) {
					temp = buffere[f + 66150] + (short) (buffern[f] * 0.03F);
					buffere[f + 66150] = (short) (temp > 32767 ? 32767 : (temp < -32768 ? -32768 : temp));
				}

				f++;
			}

			f = 0;

			int val = 0;
			while (f < 45) {
				val = header[f];
				dos.write(val);
				f++;
			}

			ByteBuffer bytebuffer = ByteBuffer
					.allocate(2 * maxbuffer);
			ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
			shortbuffer.put(buffere);

			dos.write(bytebuffer.array());
			dos.close();
		} catch (Throwable e) {
			Log.e("Piano", "Recording esave failed");
		}
	}
}

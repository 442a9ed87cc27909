package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.immersion.uhl.Device;
import com.immersion.uhl.EffectHandle;
import com.immersion.uhl.IVTBuffer;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    public static SoundPool mSoundPool;
    public static int instrument = 0;
    public static int effect1 = 0;
    public static int effect2 = 0;
    public static int effect3 = 0;
    public static int[][] pad_sounds;
    public static Drawable[][][] pad;
    public static int[] Stream;
    public static int[] Stream_;
    public static int[] Stream1;
    public static EffectHandle[] Stream2;
    public static byte[] MIDI;
    public static float[] Note;
    public static float[] Note_Backup;

    private static TextView[] key = new TextView[27];
    private static DatagramSocket socket;
    private static DatagramPacket packet;
    private static Context mContext;
    public static float volume;
    private static float old_volume;
    private static boolean set_keypresses;
    private static boolean set_vibrate;
    private static boolean set_aftertouch;
    private static boolean set_stereo;
    private static boolean set_advanced;
    private static long delay_;

    private Vibrator vibra;
    private SeekBar mSeekBar;
    private Device device;
    private IVTBuffer ivtBuffer;
    private LinearLayout ParentWindow;

    final Handler mHandler = new Handler();
    
    public static class play_delay extends AsyncTask<Float, Void, Void> {

    	protected void onPreExecute() {
    	}
    	protected Void doInBackground(Float... param) {
    		try {
        		// param holds delay in ms, sample id, rate, left volume and right volume, in that
        		// order. Each repeat is quieter, and stereo mode makes the two sides fade
        		// unevenly.
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/3.0f), (param[4]/8.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/4.0f), (param[4]/4.0f));
            }
    		try {
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/36.0f), (param[4]/12.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/16.0f), (param[4]/16.0f));
            }
    		if (set_advanced) {
        		try {
            		Thread.sleep((param[0]).longValue());
            	}
            	catch(InterruptedException e) {}
        		if (set_stereo) {
                	playSound((param[1]).intValue(), param[2], (param[3]/48.0f), (param[4]/120.0f));
                }
                else {
                	playSound((param[1]).intValue(), param[2], (param[3]/72.0f), (param[4]/72.0f));
                }
        	}
    		return null;
    	}
    	protected void onPostExecute(Void result) {
    	}
    }
    
    public static class play_delay_ extends AsyncTask<Float, Void, Void> {

    	protected void onPreExecute() {
    	}
    	protected Void doInBackground(Float... param) {
    		try {
        		// Same layout as play_delay, with smaller divisors. This louder echo is used when
        		// effect3 is above 1.
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/1.5f), (param[4]/4.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/3.0f), (param[4]/3.0f));
            }
    		try {
        		Thread.sleep((param[0]).longValue());
        	}
        	catch(InterruptedException e) {}
    		if (set_stereo) {
            	playSound((param[1]).intValue(), param[2], (param[3]/16.0f), (param[4]/7.0f));
            }
            else {
            	playSound((param[1]).intValue(), param[2], (param[3]/10.0f), (param[4]/10.0f));
            }
    		if (set_advanced) {
        		try {
            		Thread.sleep((param[0]).longValue());
            	}
            	catch(InterruptedException e) {}
        		if (set_stereo) {
                	playSound((param[1]).intValue(), param[2], (param[3]/40.0f), (param[4]/72.0f));
                }
                else {
                	playSound((param[1]).intValue(), param[2], (param[3]/50.0f), (param[4]/50.0f));
                }
    		}
    		return null;
    	}
    	protected void onPostExecute(Void result) {
    	}
    }
    
    public static class load extends AsyncTask<String, Void, Void> {

    	protected void onPreExecute() {
    	}
    	protected Void doInBackground(String... param) {
    		// Loads three samples. Instrument 10 takes them from the samples string array instead
    		// of pad_sounds.
    		for (int i=0;i<3;i++) {
    			if (instrument!=10) {
    				addSound(i,pad_sounds[instrument][i]);
    			}
    			else {
    				addSound(i,mContext.getResources().getStringArray(R.array.samples)[i]);
    			}	
        	}
    		return null;
    	}
    	protected void onPostExecute(Void result) {
    	}
    }
    
    public final class Press implements Runnable {
    	private int key1 = 1;
    	Press(int which) {
    		key1 = which;
    	}
    	public void run() {
    		if (set_vibrate) {
    			try {
    				if (set_uhl) {
    					Stream2[key1]=device.playIVTEffectDelayed(ivtBuffer,0);
    				}
    				else {
    	    			vibra.vibrate(33);
    				}
    			}
    			catch(Exception e) {}
    		}
    		if (key1<11) {
    			key[key1].setBackgroundDrawable(pad[keys][1][1]);
    		}
    		else {
    			key[key1].setBackgroundDrawable(pad[keys][0][1]);
    		}
    	}
    }
    public final class UnPress implements Runnable {
    	private int key1 = 1;
    	UnPress(int which) {
    		key1 = which;
    	}
    	public void run() {
    		if (key1<11) {
    			key[key1].setBackgroundDrawable(pad[keys][1][0]);
    		}
    		else {
    			key[key1].setBackgroundDrawable(pad[keys][0][0]);
    		}
    	}
    }

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onReceiveAd(Ad ad) {
	}

    InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo stores the address with its lowest byte first, so byte k of the int becomes the
        // k-th dotted quad.
        for (int k = 0; k < 4; k++)
          quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        if (set_broadcast) {
        	quads[0]=(byte) 0xff;
        	quads[1]=(byte) 0xff;
        	quads[2]=(byte) 0xff;
        	quads[3]=(byte) 0xff;
        }

        return InetAddress.getByAddress(quads);
    }
    
    private int sensorv;
    private int sensorp;

    
	@SuppressLint("FloatMath")
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	public void onSensorChanged(SensorEvent e) {
		
		// Tilt on the first axis scales the stored base volume by up to sensorv percent. Example:
		// old_volume 0.5, reading 4, sensorv 100 gives 0.5 + 0.5*0.5*1 = 0.75. The result is then
		// clamped to 0..1.
		volume=old_volume + (old_volume*(e.values[0]/8.0f)*(sensorv/100.0f));
		if (volume>1.0f) {volume=1.0f;}
		if (volume<0.0f) {volume=0.0f;}
		
	// Resetting to 0 and setting the max before the real value makes sure the bar is redrawn even
	// when the computed progress equals the old one.
	mSeekBar.setProgress(0);
	mSeekBar.setMax(100);
	// The bar shows the square root of the volume, so volume 0.25 puts it at 50.
	mSeekBar.setProgress((int)(Math.sqrt(volume)*100));
	// Maps volume 0..1 onto the MIDI range 0..127.
	final int seek_tmp = (int) (127.0f * (volume*100.0f) / 100.0f);

  	if (set_midi) {
  		// Status 0xB0 with the channel in the low nibble is Control Change. Controller 7 is
  		// channel volume. The 0xffffff prefix is dropped by the byte cast.
  		midi_note[0]=(byte) ((0xffffffb0) | (Byte.decode(set_channel)));	midi_note[1] =(byte) 7;	midi_note[2] =(byte) seek_tmp;
		packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
  	}
	
		final float tmp = (float) e.values[1];
	float pitch;
  	// Tilting one way lowers pitch linearly. Tilting the other way raises it with exponent 1.7, so
  	// it bends faster upward. Example: reading 5 with sensorp 100 gives 1.1^1.7, about 1.18.
  	if (tmp<0) {
  		pitch = (float) (1.0f + ((e.values[1]/50.0f)*(sensorp/100.0f)) );
  	}
  	else {
  		pitch = (float) Math.pow(1.0f + ((e.values[1]/50.0f)*(sensorp/100.0f)), 1.7f);
  	}
	// The pitch-bend value is centred on 64 and reaches 127 at one g of tilt. The modulation value
	// uses the tilt's size only, 0..127. Both are clamped to 0..127 below.
	final int tmp1_ = (int) (64 + 63 * (e.values[1]/9.81f));
    final int tmp2_ = (int) (127 * (Math.abs(e.values[1])/9.81f));
        final int tmp1 = (int) ((tmp1_) * (sensorp/100.0f));
        final int tmp2 = (int) ((tmp2_) * (sensorp/100.0f));
    int vent=0;
    int vent2=0;

		if (tmp1>127) {vent=127;} else {vent=tmp1;}
	if (vent<0) {vent=0;}
		if (tmp2>127) {vent2=127;} else {vent2=tmp2;}
	if (vent2<0) {vent2=0;}
            // With vibrato on, tilt is sent as Control Change 1, the modulation wheel. Otherwise
            // it is sent as a pitch bend, status 0xE0. Here only the coarse value goes in the
            // third byte and the second byte is 0.
            if (set_vibrato) {
            	if (set_midi) {
            		midi_note[0]=(byte) ((0xffffffb0)|(Byte.decode(set_channel)));	midi_note[1] =(byte) 1;	midi_note[2] =(byte) vent2;
    				packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
            	}
            }
            else {
          		if (set_midi) {
          			midi_note[0]=(byte) ((0xffffffe0)|(Byte.decode(set_channel)));	midi_note[1] =(byte) 0;	midi_note[2] =(byte) vent;
    				packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
          		}
            }
				// Keys run from 1 to 25. Every sounding stream is retuned from its untouched base
				// pitch, so repeated events never compound.
				for (int i=1; i<26; i++) {
					Note[i]=pitch*Note_Backup[i];

					// SoundPool accepts playback rates only between 0.5 and 2.0, which is one
					// octave down or up.
					if (Note[i]>2.0f)
						Note[i]=2.0f;
					if (Note[i]<0.5f)
						Note[i]=0.5f;
                    
					// Stream ids may be 0 or stale when a key has not played yet. Failures are
					// ignored so one bad stream does not stop the loop.
					try {
						mSoundPool.setRate(Stream[i], Note[i]);
						// The second copy in Stream_ exists only when effect3 is above 1 and
						// effect2 is below 3, which mirrors how the track player starts it.
						if (effect2<3) {
							if (effect3>1) {
								mSoundPool.setRate(Stream_[i], Note[i]);
							}
						}
						if (effect2==3) {
							// The detuned partner stream runs slightly sharp: 0.25% for effect 3
							// and 2% for effect 4. This matches the offsets used when it was
							// started.
							mSoundPool.setRate(Stream1[i], Note[i]+Note[i]*0.0025f);
						}
						if (effect2==4) {
							mSoundPool.setRate(Stream1[i], Note[i]+Note[i]*0.02f);
						}
					}
					catch(Exception e1) {}
					
						try {
							if ((effect3==1) || (effect3==3)) {
								// Tremolo
								if (Tick) {
									// When Tick is set, tremolo scales the volume down by
									// trem_level. Otherwise the plain volume is used, so the level
									// alternates between the two.
									Volume[i]=(Volume_[i]*volume)*trem_level;
									
									mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
									if (effect2<3) {
										if (effect3>1) {
											mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
										}
									}
									if (effect2==3) {
										mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
									}
									if (effect2==4) {
										// Effect 4 keeps the main voice on the left channel only
										// and the detuned voice on the right channel only.
										mSoundPool.setVolume(Stream [i], Volume[i], 0);
										mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
									}
								}
								else {
									Volume[i]=Volume_[i]*volume;
									
									mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
									if (effect2<3) {
										if (effect3>1) {
											mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
										}
									}
									if (effect2==3) {
										mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
									}
									if (effect2==4) {
										mSoundPool.setVolume(Stream [i], Volume[i], 0);
										mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
									}
								}
							}
							else {
								Volume[i]=Volume_[i]*volume;
								
								mSoundPool.setVolume(Stream[i], Volume[i], Volume[i]);
								if (effect2<3) {
									if (effect3>1) {
										mSoundPool.setVolume(Stream_[i], Volume[i], Volume[i]);
									}
								}
								if (effect2==3) {
									mSoundPool.setVolume(Stream1[i], Volume[i], Volume[i]);
								}
								if (effect2==4) {
									mSoundPool.setVolume(Stream [i], Volume[i], 0);
									mSoundPool.setVolume(Stream1[i], 0, Volume[i]);
								}
							}
						}
						catch(Exception e1) {}
				}
      
    }

	// tracking
    private long run_start, run_end;
    private boolean set_midi;
    private byte[] midi_note;
    private byte send_channel;
    private byte send_velocity;
    private boolean set_loop;
    private boolean set_broadcast;
    private boolean set_uhl;
    private boolean set_vibrato;

	private String set_channel;
	private boolean Tick;
	private float after_level;
	private float trem_level;
    private int time=-1;
    private int delay, keys=1;
    public boolean playing_track=false;
    
    public long[] Track_Time;
    public long[] Track_TimeOff;
    public float[] Track_Note;
    public float[] Track_Volume;
    public int Track_Counter;
	private float[] Volume;
	private float[] Volume_;
	private static float[] eff_volume;
	private static float[] eff_volume1;
    
	/**
	 * Plays the recorded track from Track_Counter. An entry with time 0 marks the end. A TimeOff
	 * of 0 means a key-down event, and any other value means a key-up.
	 */
	private class play_track_task extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
        }
        protected Void doInBackground(String... param) {
        	// The loop stops at the first zero timestamp or when playing_track is cleared from
        	// outside.
        	while((Track_Time[(Track_Counter)]!=0) && (playing_track)) {

        		// The start time is taken before the work so the sleep below can subtract how long
        		// processing took.
        		run_start=System.nanoTime();

    			if (Track_TimeOff[Track_Counter]==0) {
        			for (int kso=1;kso<26;kso++) {
        				// A track entry names its key by base pitch, so the match uses Note_Backup
        				// rather than the bent Note values.
        				if (Track_Note[Track_Counter]==Note_Backup[kso]) {
        					Volume_[kso]=Track_Volume[Track_Counter];
        					Volume[kso]=Volume_[kso]*volume;
        	        		switch(effect2) {
        	        		case 0:
        	    				Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	    					Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			break;
        	        		case 1:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	        				Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			if (effect3 > 1) {
    	    						// Echo repeats use a fixed 80 ms spacing for effect2 1, and
    	    						// the user's delay setting for effect2 2.
    	    						new play_delay_().execute(80.0f,(float)(effect1),Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			else {
        	    					new play_delay().execute(80.0f,(float)(effect1),Note[kso],Volume[kso],Volume[kso]);
        	        			}
        						break;
        	        		case 2:
        	    				Stream[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			if (effect3 > 1) {
        	    					Stream_[kso]=playSound(effect1,Note[kso], Volume[kso], Volume[kso]);
        	        			}
        	        			if (effect3 > 1) {
    	    						new play_delay_().execute((float)(delay),(float)(effect1),Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			else {
        	    					new play_delay().execute((float)(delay),(float)(effect1),Note[kso],Volume[kso],Volume[kso]);
        	        			}
        	        			break;
        	        		case 3:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso]*eff_volume [effect3], Volume[kso]*eff_volume [effect3]);
        	    				Stream1[kso]=playSound(effect1,Note[kso]+(Note[kso]*0.0025f), Volume[kso]*eff_volume [effect3], Volume[kso]*eff_volume [effect3]);
        	        			break;
        	        		case 4:
        	        			Stream[kso]=playSound(effect1,Note[kso], Volume[kso]*eff_volume1[effect3], 0);
        	    				Stream1[kso]=playSound(effect1,Note[kso]+(Note[kso]*0.02f), 0, Volume[kso]*eff_volume1[effect3]);
        	        			break;
        	        		}
        					if (set_keypresses) {
        						// View changes must happen on the UI thread, so the key highlight
        						// is posted to mHandler.
        						mHandler.post(new Press(kso));
        					}

            				if (set_midi) {
              					// Velocity is clamped at 1.0 before scaling to 0x7F, so louder
              					// recorded volumes still fit in 7 bits.
              					send_velocity=(byte) ((Track_Volume[Track_Counter] > 1.0f ? 1.0f : Track_Volume[Track_Counter])*0x7F);
              					// Status 0x90 plus the channel is Note On. 0x80 below is Note Off
              					// with velocity 0.
              					midi_note[0]=(byte) ((0xffffff90)|(send_channel));	midi_note[1] =(byte) (MIDI[kso]);	midi_note[2] =(byte) (send_velocity);
              					packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
            				}
        				}
        			}
        		}
    			else {
        			for (int kso=1;kso<26;kso++) {
        				if (Track_Note[Track_Counter]==Note_Backup[kso]) {
    						if (set_aftertouch) {
    							Volume_[kso]=Track_Volume[Track_Counter]*after_level;
	        					Volume[kso]=Volume_[kso]*volume;
    		    				mSoundPool.setVolume(Stream[kso], Volume[kso], Volume[kso]);
    		    				mSoundPool.setVolume(Stream1[kso], Volume[kso], Volume[kso]);
        						if (effect2 < 3) {
        							if (effect3 > 1) {
        								mSoundPool.setVolume(Stream_[kso], Volume[kso], Volume[kso]);
        							}
        						}
    						}    						
        					if (set_keypresses) {
        						mHandler.post(new UnPress(kso));
        					}

            				if (set_midi) {
              					midi_note[0]=(byte) ((0xffffff80)|(send_channel));	midi_note[1] =(byte) (MIDI[kso]);	midi_note[2] =(byte) 0x00;
              					packet.setData(midi_note);		try {socket.send(packet);}		catch (IOException ioe) {}
              				}
        				}
        			}
        		}
				
    			Track_Counter++;
    			// Stops after 999 events, which keeps the index inside the track arrays.
    			if (Track_Counter>=999) {
    				break;
    			}
    			if (set_loop && (Track_Time[Track_Counter]==0)) {
    				Track_Counter=0;
    				
    				// A short pause before repeating a looped track. Setting time back to -1
    				// resets the recorder's clock.
    				try {Thread.sleep(500);}
    				catch(InterruptedException e) {}
    				time=-1;
    			}
    			else if (Track_Time[Track_Counter]==0) {
    			}
    			else {
    		    	run_end=System.nanoTime();
    		    	
    				// Sleeps for the gap between this timestamp and the previous one, minus the
    				// milliseconds already spent. A negative result means processing ran late, and
    				// no sleep happens.
    				delay_=(Track_Time[Track_Counter]-Track_Time[Track_Counter-1])-((run_end-run_start)/1000000);

    				if (delay_>0) {
    	    			try {Thread.sleep(delay_);}
    	    			catch(InterruptedException e) {}
    				}
        		}
    		}
        	return null;
        }
        protected void onPostExecute(Void result) {
        	// Runs on the UI thread once playback ends, so stop_track can touch the layout.
        	stop_track(ParentWindow);
        }
    }
}

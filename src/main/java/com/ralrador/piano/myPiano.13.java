package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, OnTouchListener, OnSeekBarChangeListener {

	public Dialog dl, dl1;
	private boolean SD;
	public String path = "", filename = "";

	//play sounds
	private static AudioManager mAudioManager;
	private static Context mContext;
	public static SoundPool mSoundPool;
	static boolean set_window;
	private static HashMap<Integer, Integer> mSoundPoolMap;

	public long[] Track_Time;

	public void Save_MIDI() {
		if (dl == null) {
			// The layout is set in onStart, so its views only exist after show(); every
			// findViewById on dl must come after dl.show().
			dl = new Dialog(myPiano.this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					if (set_window) {
						getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					} else {
						getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					}
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					if (SD) {
						((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
					}
					setback(dl, 0);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_save_title)).setText("Save MIDI");
			final EditText inputBox1 = (EditText) dl.findViewById(R.id.dialog_save_filename);
			final Button bOk = (Button) dl.findViewById(R.id.dialog_save_save);
			inputBox1.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)// Enter key
					{
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			// A dialog that exists but is hidden has been closed, so it is discarded and rebuilt
			// with a fresh recursive call, rather than reusing its old listeners and list.
			dl = null;
			Save_MIDI();
			return;
		}
		// Each call rebuilds the list and rebinds every listener from scratch, which is why the SD
		// checkbox and the "No SD card" path just call Save_MIDI again.
		if (!SD) // Save to private app directory
		{
			final List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();

			for (File file : files) {
				// Only plain files whose name ends in ".mid", in any case, are listed; directories
				// are left out even if their name ends that way.
				if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
					listitems.add(file.getName());
				}
			}
			Collections.sort(listitems, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});

			final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}

					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);

					return view;
				}
			};
			// The list and the "empty" text are toggled as a pair, so exactly one of them is
			// visible.
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						@Override
						public void onStart() {
							super.onStart();
							if (set_window) {
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							} else {
								getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							}
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The path is rebuilt from the private files directory and the name at
							// the long-pressed position, captured when the dialog opened.
							File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + listitems.get(arg2));
							directory.delete();
							// The entry is removed by position, so it must still match the file
							// just deleted; the UI list is updated even if delete() returned
							// false.
							listitems.remove(arg2);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							// The visibility toggle is repeated here so the "empty" text appears
							// once the last file is deleted.
							list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
							((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						}
					});
					((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
						}
					});
					return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();
			// An empty path means no folder has been browsed yet, so browsing starts at the
			// external storage root.
			if (path.equals("")) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			// "../" is offered everywhere except the storage root, so the user cannot browse above
			// it.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				listitems.add("../");
			}

			File f = new File(path);
			// listFiles() returns null when the path cannot be read, so files.length throws; the
			// catch below treats that as no SD card.
			File[] files = f.listFiles();

			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Folders are stored with a leading "/" so the click handler can tell them
					// apart from ".mid" files and append them straight onto path; folders ending
					// in ".smp" are hidden.
					if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
						listitems.add("/" + file.getName());
					}
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
				// With a case-insensitive sort, "../" and "/name" entries come before letters and
				// digits, so the back link and folders tend to be listed first.
				Collections.sort(listitems, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});
			} catch (Exception e) // No SD card inserted
			{
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD = false;
				Save_MIDI();
				return;
			}

			final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}

					((TextView) view).setText(listitems.get(position));
					// The icon is picked from the entry's prefix or suffix; since views are
					// recycled, an entry that matches none of the checks keeps the icon from its
					// previous use.
					if (listitems.get(position).startsWith("../")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					}
					if (listitems.get(position).startsWith("/")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					}
					if (listitems.get(position).toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					}
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// Going up cuts path at its last "/"; for example "/storage/x/songs"
						// becomes "/storage/x".
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
							listitems.add("../");
						}

						File f = new File(path);

						try {
							// If the folder cannot be read, the exception is only logged and the
							// list keeps just the "../" entry, if any.
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
									listitems.add("/" + file.getName());
								}
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
									listitems.add(file.getName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(arg2).startsWith("/")) {
						// A folder entry already starts with "/", so appending it gives a valid
						// child path.
						path += listitems.get(arg2);
						listitems.clear();
						// After entering a folder the path is always below the root, so "../" is
						// added with no check.
						listitems.add("../");

						File f = new File(path);

						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase(Locale.getDefault()).endsWith(".smp")) {
									listitems.add("/" + file.getName());
								}
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory() & file.getName().toLowerCase(Locale.getDefault()).endsWith(".mid")) {
									listitems.add(file.getName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						// Scrolls to the top so the new folder's listing is not shown at the old
						// folder's scroll offset.
						if (list.getCount() != 0) {
							list.setSelectionFromTop(0, 0);
						}
					} else {
						((EditText) dl.findViewById(R.id.dialog_save_filename)).setText((listitems.get(arg2)));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					// Only ".mid" entries can be deleted; long-pressing a folder or "../" just
					// shows a message.
					if (listitems.get(arg2).toLowerCase(Locale.getDefault()).endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							@Override
							public void onStart() {
								super.onStart();
								if (set_window) {
									getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								} else {
									getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								}
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								File directory = new File(path + "/" + listitems.get(arg2));
								directory.delete();
								listitems.remove(arg2);
								adapter.notifyDataSetChanged();
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
					} else {
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}
		((Button) dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag follows the checkbox, then the whole dialog is rebuilt for the chosen
				// storage.
				SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_MIDI();
			}
		});
		((Button) dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dirname = ((EditText) dl.findViewById(R.id.dialog_save_filename)).getText().toString();
				// Rejects empty names and names holding a path separator; matches("\\W") only
				// rejects a name that is exactly one non-word character.
				if (dirname.length() == 0 | dirname.matches("\\W") | dirname.contains("/") | dirname.contains("\\")) {
					Show_Info(myPiano.this, "Invalid filename", false);
					return;
				}
				// The ".mid" extension is added if it is missing, so "song" is saved as "song.mid"
				// and "a.MID" is kept as typed.
				if (!dirname.toLowerCase(Locale.getDefault()).endsWith(".mid")) {
					dirname += ".mid";
				}
				// The name is kept in a field because the overwrite dialog's handler rebuilds the
				// target path from filename and path when it is confirmed.
				filename = dirname;

				File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dirname);
				if (SD) {
					directory = new File(path + "/" + dirname);
				}

				File f = new File(getApplicationContext().getFilesDir().getAbsolutePath());
				f.listFiles();
				// Saving is only allowed when Track_Time[0] is non-zero; otherwise "No active
				// track" is shown and nothing is written.
				if (Track_Time[0] != 0) {
					if (SD) {
						f = new File(path);
					}
					File[] files2 = f.listFiles();
					// Ask before overwriting an existing file
					for (int i = 0; i < files2.length; i++) {
						File file = files2[i];
						// The existing-file check ignores case, so "Song.mid" counts as a clash
						// with "song.mid".
						if (!file.isDirectory() & dirname.toLowerCase(Locale.getDefault()).equals(file.getName().toLowerCase(Locale.getDefault()))) {
							dl1 = new Dialog(myPiano.this, R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();
									if (set_window) {
										getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									} else {
										getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
									}
									requestWindowFeature(Window.FEATURE_NO_TITLE);
									setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("File exists, overwrite?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + filename);
									if (SD) {
										directory = new File(path + "/" + filename);
									}
									Export_MIDI(directory.getAbsolutePath());
									dl1.dismiss();
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
							// Returns after showing the overwrite prompt, so the direct save below
							// runs only when no file matched.
							return;
						}
					}
					Export_MIDI(directory.getAbsolutePath());
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
				} else {
					Show_Info(myPiano.this, "No active track", false);
				}
			}
		});
	}

	private void Show_Disclaimer() {
		// The disclaimer shows until it is accepted; "firstTime" becomes false only on yes, and
		// declining closes the activity.
		boolean firstTime = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("firstTime", true);
		if (firstTime) {
			dl1 = new Dialog(myPiano.this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_disclaimer);
				}
			};
			dl1.show();
			((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("firstTime", false);
					// commit() writes at once, so the flag is stored before the dialog goes away.
					editor.commit();
					dl1.dismiss();
				}
			});
			((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dl1.dismiss();
					myPiano.this.finish();
				}
			});
		}
	}

	// Sound methods
	@SuppressLint("UseSparseArrays")
	public static final void initSounds(Context theContext, int poly) {
		mContext = theContext;
		// Creates a new pool with at most poly streams at once; sounds loaded into an earlier pool
		// are lost, since the index map is replaced too.
		mSoundPool = new SoundPool(poly, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
	}

	public static final void addSound(int Index, int SoundID) {
		try {
			// Maps the caller's index to the ID that SoundPool returns; loading runs in the
			// background, so playing right away may make no sound.
			mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void addSound(int Index, String fileName) {
		try {
			// The file is read from the app's private files directory.
			mSoundPoolMap.put(Index, mSoundPool.load(mContext.getFilesDir() + "/" + fileName, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the SoundPool stream ID, or 0 on failure, including an index that was never added,
	 * whose null unboxing throws and is caught here.
	 */
	public static final int playSound(int index, float rate, float volumeL, float volumeR) {
		int play = 0;
		try {
			// Priority 1, no loop; rate is the playback speed factor.
			play = mSoundPool.play((Integer) mSoundPoolMap.get(index), volumeL, volumeR, 1, 0, rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return play;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}

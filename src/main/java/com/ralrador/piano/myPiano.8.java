package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{
	
	private static RadioButton mRadio1;
	public static int instrument = 0;
	
	public Dialog dl, dl1;
	public String path = "";
	private boolean SD;

	/**
	 * Background task that fills sound slots 0 to 2. With instrument 10 it takes the names from
	 * R.array.samples; otherwise it uses that instrument's row of pad_sounds.
	 */
	public static class load extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... arg) {
			// Exactly three slots are filled, one per loop pass, and instrument is read on every
			// pass.
			for (int i = 0; i < 3; i++) {
				if (instrument != 10) {
					addSound(i, pad_sounds[instrument][i]);
				} else {
					addSound(i, mContext
							.getResources()
							.getStringArray(
									R.array.samples)[i]);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Chooses the window animation for every dialog built here: DialogAnimation when true,
	 * NoAnimation when false.
	 */
	static boolean set_window;

	/**
	 * Builds or refreshes the sample loader dialog. When SD is false it lists samples saved in the
	 * app's files directory. When SD is true it browses external storage from path. It calls
	 * itself again to rebuild after a source change or after dismissal.
	 */
	public void Load_Sample() {
		if (dl == null) {
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					if (set_window)
						this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					else
						this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
					// These run in onStart, so the layout is set again each time the dialog
					// starts. The checkbox state is therefore restored from SD here rather than
					// kept by the view.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.load_dialog);
					if (SD == true)
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
								.setChecked(true);
					setback(dl, 0);
				}
			};
			dl.show();
		} else if (dl.isShowing() == false) {
			dl = null;
			Load_Sample();
			return;
		}
		// In internal storage, each subdirectory of the files directory is one saved sample, and
		// only directory names are listed.
		if (SD == false) {
			final List<String> listitems = new ArrayList<String>();
			final File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					listitems.add(file.getName());
				}
			}
			// The sort ignores case, so "bass" and "Bass" sit together regardless of capitals.
			Collections.sort(listitems, new Comparator<String>() {

				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});

			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.list_item, null);
					}
					((TextView) v).setText(listitems.get(position));
					((TextView) v)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_sample, 0, 0, 0);
					return v;
				}
			};
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
			list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);

			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					String path = getApplicationContext().getFilesDir().getAbsolutePath()
							+ "/"
							+ listitems.get(arg2);
					File dir = new File(path);
					File[] files = dir.listFiles();
					// copy the stored sample's files back into the app's files directory
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (file.isDirectory() == false) {
							copyfile(path + "/"
									+ file.getName(), getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/" + file.getName());
						}
					}
					// Setting instrument to 10 makes the load task read R.array.samples instead of
					// pad_sounds. It must be set before execute() so the background thread sees
					// it.
					mRadio1.toggle();
					instrument = 10;
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
					new load().execute();
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {

						@Override
						public void onStart() {
							super.onStart();
							if (set_window)
								this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							else
								this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text))
							.setText("Delete " + listitems.get(arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(android.view.View arg0) {
							String path = getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/"
									+ listitems.get(arg2);
							File dir = new File(path);
							File[] files = dir.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								file.delete();
							}
							dir.delete();
							// The entry is removed only after its files and directory have been
							// deleted. notifyDataSetChanged then shifts later positions down by
							// one.
							listitems.remove(arg2);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							((TextView) dl.findViewById(R.id.dialog_load_empty))
									.setVisibility((adapter.isEmpty()) ? View.VISIBLE : View.GONE);
							list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
						}
					});
					((Button) dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(android.view.View arg0) {
							dl1.dismiss();
						}
					});
					return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();
			// An empty path means the browser has not been opened yet, so it starts at the
			// external storage root. Later openings reuse the last folder visited.
			if (path.equals("")) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
			// "../" is offered only below the storage root, so navigation never goes above it.
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");
			File f = new File(path);
			File[] files = f.listFiles();

			// If the directory cannot be listed, listFiles returns null and the loop throws. The
			// handler then switches back to internal storage and rebuilds the dialog.
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Plain folders get a leading "/" so the click handler can tell them apart by
					// prefix. Folders ending in .smp are shown without it, because they are loaded
					// as samples rather than entered.
					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory() && file.getName()
							.toLowerCase().endsWith(".smp"))
						listitems.add(file.getName());

					// Only .wav, .mp3 and .ogg files are listed. The extension check ignores case,
					// so "A.WAV" is included.
					if (!file.isDirectory()) {
						if (file.getName().toLowerCase().endsWith(".wav")
								|| file.getName().toLowerCase().endsWith(".mp3")
								|| file.getName().toLowerCase().endsWith(".ogg")) {
							listitems.add(file.getName());
						}
					}
				}
				Collections.sort(listitems, new Comparator<String>() {

					@Override
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});
			} catch (Exception e) {
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
				SD = false;
				Load_Sample();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.list_item, null);
					}
					((TextView) v).setText(listitems.get(position));

					// Each entry is matched to an icon by its prefix or extension, and a later
					// match replaces an earlier one.
					if (listitems.get(position).startsWith("../"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mp3"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".wav"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".ogg"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".smp"))
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					return v;
				}
			};

			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility((adapter.isEmpty()) ? 
					View.VISIBLE : View.GONE);
			list.setVisibility((adapter.isEmpty()) ? View.GONE : View.VISIBLE);
			
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// go up one directory
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");
						final File f = new File(path);

						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory()) {
									if (file.getName().toLowerCase().endsWith(
											".wav")
											|| file.getName().toLowerCase().endsWith(
											".mp3")
											|| file.getName().toLowerCase().endsWith(
											".ogg")) {
										listitems.add(file.getName());
									}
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
						// enter the selected subdirectory
						path += listitems.get(arg2);
						listitems.clear();
						// "../" is always added after entering a folder, because a subfolder can
						// never be the storage root.
						listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory()) {
									if (file.getName().toLowerCase().endsWith(
											".wav")
											|| file.getName().toLowerCase().endsWith(
											".mp3")
											|| file.getName().toLowerCase().endsWith(
											".ogg")) {
										listitems.add(file.getName());
									}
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
						// Jump back to the top so the new folder is not shown at the old scroll
						// position.
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else {
						File file = new File(path + "/"
								+ listitems.get(arg2));
						// reject samples of 256 KB or more
						if (file.length() > 0x3ffff) {
							Show_Info(myPiano.this, "Sample too big", false);
						} else {
							// An .smp folder supplies three separate files, sample.wav,
							// rsample.wav and esample.wav, each copied under the same name.
							if (listitems.get(arg2).toLowerCase().endsWith(".smp")) {
								copyfile(path + "/" + listitems.get(arg2)
										+ "/sample.wav", getApplicationContext().getFilesDir()
										+ "/sample.wav");
								copyfile(path + "/" + listitems.get(arg2)
										+ "/rsample.wav", getApplicationContext().getFilesDir()
										+ "/rsample.wav");
								copyfile(path + "/" + listitems.get(arg2)
										+ "/esample.wav", getApplicationContext().getFilesDir()
										+ "/esample.wav");
							} else {
								// A single audio file is copied under all three names, so every
								// slot gets the same sound.
								copyfile(path + "/" + listitems.get(arg2),
										getApplicationContext().getFilesDir()
												+ "/sample.wav");
								copyfile(path + "/" + listitems.get(arg2),
										getApplicationContext().getFilesDir()
												+ "/rsample.wav");
								copyfile(path + "/" + listitems.get(arg2),
										getApplicationContext().getFilesDir()
												+ "/esample.wav");
							}
							mRadio1.toggle();
							instrument = 10;
							dl.dismiss();
							Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
							new load().execute();
						}
					}
				}
			});

			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (listitems.get(arg2).toLowerCase().endsWith(".smp")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {

							@Override
							public void onStart() {
								super.onStart();
								if (set_window)
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								else
									this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete " + listitems.get(arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(android.view.View arg0) {
								// Deleting a .smp folder means emptying it first, since a folder
								// only goes away once it has no files in it.
								File dir = new File(path + "/"
										+ listitems.get(arg2));
								File[] files = dir.listFiles();
								for (int i = 0; i < files.length; i++) {
									File file = files[i];
									file.delete();
								}
								dir.delete();
								listitems.remove(arg2);
								adapter.notifyDataSetChanged();
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(android.view.View arg0) {
								dl1.dismiss();
							}
						});
					} else if (listitems.get(arg2).toLowerCase().endsWith(".wav")
							|| listitems.get(arg2).toLowerCase().endsWith(".mp3")
							|| listitems.get(arg2).toLowerCase().endsWith(".ogg")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {

							@Override
							public void onStart() {
								super.onStart();
								if (set_window)
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								else
									this.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete " + listitems.get(arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).
								setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(android.view.View arg0) {
								File dir = new File(path + "/"
										+ listitems.get(arg2));
								// A single audio file is removed directly; it has no children to
								// clear.
								dir.delete();
								listitems.remove(arg2);
								adapter.notifyDataSetChanged();
								dl1.dismiss();
								Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(android.view.View arg0) {
								dl1.dismiss();
							}
						});
					} else {
						// Folders and "../" cannot be deleted from here.
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}

		((Button) dl.findViewById(R.id.dialog_load_cancel))
				.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dl.dismiss();
			}
		});

		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
				.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				// Toggling the checkbox switches the source and calls Load_Sample again. Because
				// dl is still showing, the same dialog is reused and only its list is rebuilt.
				SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
						.isChecked();
				Load_Sample();
			}
		});
	}

}

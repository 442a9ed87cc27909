package com.ralrador.piano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{


	static boolean set_window;
	public Dialog dl;
	public Dialog dl1;
	public long[] Track_Time;
	public long[] Track_TimeOff;
	public float[] Track_Note;
	public float[] Track_Volume;
	private boolean SD;
	public String path = "";
	public String filename = "";
	
	public void Save_Track() {
		// The dialog is built once and reused while it is on screen. If it exists but is no longer
		// showing, it is dropped and built again, so a dismissed dialog is never reshown with
		// stale lists or listeners.
		if (dl == null) {
				dl = new Dialog(this, R.style.myDialog){
					// The layout is set in onStart, so views can only be looked up after show().
					// This is why every findViewById call follows dl.show().
					@Override public void onStart() {
							super.onStart();
							if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.save_dialog);
							if (SD) ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
							setback(dl, 0);
					}
				};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_save_title)).setText("Save track");
			EditText inputBox1 = ((EditText) dl.findViewById(R.id.dialog_save_filename));
			final Button bOk = ((Button) dl.findViewById(R.id.dialog_save_save));
			inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					if (event != null) if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			// The recursive call starts again from the dl == null branch, and the return stops
			// this call from wiring listeners onto the dialog that was dropped.
			dl = null;
			Save_Track();
			return;
		}
		// Internal storage is shown as one flat list of .trk files. The SD branch instead browses
		// folders starting from path.
		if (!SD) {
			List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			// listFiles() returns null if the directory cannot be read, and this loop would then
			// throw.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if ((file.isDirectory() == false) & 
					file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
				}
			Collections.sort(listitems, new Comparator<String>() {
				@Override public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			final ListView list = ((ListView) dl.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				@Override	public View getView(int position, View convertView, ViewGroup parent) {
					View view = (View) convertView;
					if (view == null) {
						view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
						}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).
				setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog){
							@Override
							public void onStart() {
								super.onStart();
								if (set_window) {
									getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								}else {
									getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
								}
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting removes any entries first, because File.delete() only
							// removes a directory when it is empty.
							File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
									"/"+listitems.get(arg2));
							File[] files2 = dirName.listFiles();
							// a plain track file has no entries to delete first
							if (files2 != null) {
								for (int j = 0; j < files2.length; j++) {
									File file2 = files2[j];
									file2.delete();
								}
							}
							dirName.delete();
							// The list item is removed whether or not delete() succeeded.
							listitems.remove(arg2);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
							list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
							((TextView) dl.findViewById(R.id.dialog_save_empty)).
								setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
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
		}
		else {
			List<String> listitems = new ArrayList<String>();
			if (path.equals(""))
					path = Environment.getExternalStorageDirectory().getAbsolutePath();
			// "../" is left out at the storage root so browsing cannot go above it.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
			File f = new File(path);
			File[] files = f.listFiles();
			// On this branch, a null listing, for example when there is no storage, throws inside
			// the try. That falls back to internal storage by clearing SD and rebuilding the
			// dialog.
			try {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Directories ending in ".smp" are hidden from the browser. Folders get a leading
				// "/" so that clicks and icons can tell them apart from files.
				if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
					listitems.add("/" + file.getName());
				}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
					listitems.add(file.getName());
				}
			Collections.sort(listitems, new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			}catch (Exception e) {
				Show_Toast(getApplicationContext(),"No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD = false;
				Save_Track();
				return;
			}
			final ListView list = ((ListView) dl.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				@Override	public View getView(int position, View convertView, ViewGroup parent) {
					View view = (View) convertView;
					if (view == null) view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.list_item, null);
					((TextView) view).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".trk")) ((TextView) view).
						setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() == true? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty)).
				setVisibility(adapter.isEmpty() == true? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// Going up cuts path at its last "/". For example,
						// "/storage/emulated/0/Music" becomes "/storage/emulated/0".
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						// The rebuilt list is sorted after "../" is added. "../" sorts before
						// names that start with letters or digits, but names starting with some
						// other characters, such as "-", sort ahead of it.
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/" + file.getName());
								}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
									listitems.add(file.getName());
								}
						}catch (Exception e) {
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
						// Folder entries already start with "/", so joining path with the entry
						// gives a valid path, for example "/sdcard" + "/Music".
						path = path+listitems.get(arg2);
						listitems.clear();
						// After going down into a folder, "../" is always added because the new
						// path is below the root.
						listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == true)&(!file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/" + file.getName());
								}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if ((file.isDirectory() == false) & file.getName().toLowerCase().endsWith(".trk"))
									listitems.add(file.getName());
								}
						}catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						if (list.getCount() != 0) list.setSelectionFromTop(0, 0);
					} else {
						((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Only .trk entries can be deleted here; folders and "../" only get an info
					// message.
					if (listitems.get(arg2).toLowerCase().endsWith(".trk")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog){
								@Override
								public void onStart() {
									super.onStart();
									if (set_window) getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									else getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
									requestWindowFeature(Window.FEATURE_NO_TITLE);
									setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unlike the internal-storage delete, this deletes a single file
								// and does not refresh the visibility of the empty-list text.
								File dirName = new File(path+"/"+listitems.get(arg2));
								dirName.delete();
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
					} else Show_Info(myPiano.this,"Cannot delete this", false);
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
				// Toggling the checkbox rebuilds the dialog contents for the chosen storage.
				SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_Track();
			}
		});
		((Button) dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String dirname = ((EditText) dl.findViewById(R.id.dialog_save_filename)).
						getText().toString();
				// A name is rejected when it is empty or contains either slash, since a slash
				// would put the file in another directory. matches() tests the whole string, so
				// "\\W" only rejects a name that is one single non-word character.
				if ((dirname.length()==0)|(dirname.matches("\\W"))|(dirname.contains("/"))|(dirname.contains("\\"))) {
					Show_Info(myPiano.this,"Invalid filename", false);
				} else {
					String dirname1 = dirname;
					// ".trk" is added only when missing, so "song" and "song.TRK" both keep
					// exactly one extension.
					if (!dirname.toLowerCase().endsWith(".trk")) dirname1 = dirname+".trk";
					filename = dirname1;
					File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
								"/"+dirname1);
					if (SD)
						dirName = new File(path+"/"+dirname1);
					// files is listed twice: once for internal storage, and again after f may be
					// switched to path. Only the second listing is used.
					File f = new File(getApplicationContext().getFilesDir().getAbsolutePath());
					File[] files = f.listFiles();
					if (SD) f = new File(path);
					files = f.listFiles();
					// Track_Time[0] == 0 is treated as "nothing recorded": nothing is written and
					// "No active track" is shown. A null or empty Track_Time array throws here
					// instead.
					if (Track_Time[0] != 0)
					{
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								// Names are compared case-insensitively, so "Song.TRK" counts as
								// an existing "song.trk". A match only opens the overwrite dialog
								// and returns, so the file is written only if Yes is pressed.
								if ((file.isDirectory() == false) & dirname1.toLowerCase().equals(file.getName().toLowerCase())) {
									dl1 = new Dialog(myPiano.this, R.style.myDialog){
											@Override
											public void onStart() {
												super.onStart();
												if (set_window) {
													getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
												}else {
													getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
												}
												requestWindowFeature(Window.FEATURE_NO_TITLE);
												setContentView(R.layout.box_dialog);
												setback(dl1, 2);
											}
										};
									dl1.show();
									((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Track exists, overwrite?");
									((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
									((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// This reads the field filename, not the local
											// dirname1. The field was set just before the dialog
											// opened, so it still names the file that was checked.
											final File dirName = new File(getApplicationContext().getFilesDir().getAbsolutePath()+
													"/"+filename);
											if (SD) {
												File dirName2 = new File(path+"/"+filename);
												try {
													// The four arrays are written in a fixed order:
													// times, off-times, notes, volumes. Anything that
													// reads a .trk file must read them back in the same
													// order and with the same array types.
													OutputStream os = new FileOutputStream(dirName2);
													ObjectOutputStream oos = new ObjectOutputStream(os);
													oos.writeObject(Track_Time);
													oos.writeObject(Track_TimeOff);
													oos.writeObject(Track_Note);
													oos.writeObject(Track_Volume);
													oos.close();
													dl1.dismiss();
													dl.dismiss();
													Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
												} catch (Exception e1) {
													Show_Info(myPiano.this,"Save failed", true);
												}
											} else try {
												OutputStream os = new FileOutputStream(dirName);
												ObjectOutputStream oos = new ObjectOutputStream(os);
												oos.writeObject(Track_Time);
												oos.writeObject(Track_TimeOff);
												oos.writeObject(Track_Note);
												oos.writeObject(Track_Volume);
												oos.close();
												dl1.dismiss();
												dl.dismiss();
												Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
											} catch (Exception e1) {
												Show_Info(myPiano.this,"Save failed", true);
											}
										}
									});
									((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dl1.dismiss();
										}
									});
									return;
								}
							}
							if (SD) {
								File dirName1 = new File(path+"/"+filename);
								try {
									OutputStream os = new FileOutputStream(dirName1);
									ObjectOutputStream oos = new ObjectOutputStream(os);
									oos.writeObject(Track_Time);
									oos.writeObject(Track_TimeOff);
									oos.writeObject(Track_Note);
									oos.writeObject(Track_Volume);
									oos.close();
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
								} catch (Exception e1) {
									Show_Info(myPiano.this,"Save failed", true);
								}
							}
							else try {
								OutputStream os = new FileOutputStream(dirName);
								ObjectOutputStream oos = new ObjectOutputStream(os);
								oos.writeObject(Track_Time);
								oos.writeObject(Track_TimeOff);
								oos.writeObject(Track_Note);
								oos.writeObject(Track_Volume);
								oos.close();
								dl.dismiss();
								Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
							} catch (Exception e1) {
								Show_Info(myPiano.this,"Save failed", true);
							}
					} else Show_Info(myPiano.this,"No active track", false);
				}
			}
		});
	}
}

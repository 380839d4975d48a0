/*
 * Shows an AlertDialog for the current directory: a ".." entry for a listable parent, then
 * subdirectories with a trailing "/", then files, each group in path order. Tapping a directory
 * makes it the current path and opens a new dialog. Tapping a file passes it to the listener, if
 * one is set. currentPath persists, so a later showDialog reopens where browsing stopped.
 */
package com.torlevex.LSA_College.util.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In-app dialog that browses the storage directories and reports the file the user taps.
 */
public class FileChooser {
	
	private static final String PARENT_DIR = "..";
	
	private final Activity activity;
	private FileSelectedListener fileListener;
	private File currentPath;
	
	public interface FileSelectedListener {
		void fileSelected(File file);
	}
	
	public FileChooser(Activity activity) {
		this.activity = activity;
		currentPath = Environment.getExternalStorageDirectory();
		// Falls back to the app's private files directory when external storage is absent or
		// cannot be listed.
		if (currentPath == null || currentPath.listFiles() == null)
			currentPath = activity.getFilesDir();
	}
	
	public FileChooser setFileListener(FileSelectedListener fileListener) {
		this.fileListener = fileListener;
		return this;
	}
	
	public void showDialog() {
		File[] files = currentPath.listFiles();
		// An unlistable directory shows only the ".." entry.
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		// entries and names are parallel, so the tapped index picks the matching File.
		final List<File> entries = new ArrayList<File>();
		final List<String> names = new ArrayList<String>();
		// The parent is offered only if it can be listed.
		if (currentPath.getParentFile() != null && currentPath.getParentFile().listFiles() != null) {
			entries.add(currentPath.getParentFile());
			names.add(PARENT_DIR);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				entries.add(file);
				names.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile()) {
				entries.add(file);
				names.add(file.getName());
			}
		}
		new AlertDialog.Builder(activity)
				.setTitle(currentPath.getPath())
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File chosen = entries.get(which);
						// Each level is a separate dialog, so the current one is dismissed before
						// the next opens.
						dialog.dismiss();
						if (chosen.isDirectory()) {
							currentPath = chosen;
							showDialog();
						} else if (fileListener != null) {
							fileListener.fileSelected(chosen);
						}
					}
				})
				.show();
	}
}

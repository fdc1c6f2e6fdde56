/*
 * Redirects this context's files and shared preferences into a folder named by ROOT on external
 * storage, so data written through it lands outside the app's own directory. It wraps the
 * application context held by the platform class. getFilesDir and getSharedPrefsFile create their
 * subfolders under that root. makeFilename rejects names with a path separator before joining them
 * to a folder. The two stream methods resolve names through it, and getSharedPreferences passes
 * the built file to the base context.
 */
package com.lannoria.android;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lannoria.platform.LannoRiaPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 公司各游戏共用的sd卡存储：文件和SharedPreferences
 */
public class ZenContext extends ContextWrapper {
	public static final String ROOT = "365you";

	public ZenContext() {
		super(LannoRiaPlatform.mApplicationContext);
	}

	private File getRootDir() {
		return new File(Environment.getExternalStorageDirectory(), ROOT);
	}

	@Override
	public File getFilesDir() {
		// Creates the folder, and ROOT above it, on each call so streams opened inside it can
		// create files; a folder that already exists is left as is.
		File dir = new File(getRootDir(), "files");
		dir.mkdirs();
		return dir;
	}

	public File makeFilename(File base, String name) {
		// For example "save/1.dat" throws here, while "save.dat" is joined to base.
		if (name.indexOf(File.separatorChar) >= 0) {
			throw new IllegalArgumentException("File " + name + " contains a path separator");
		}
		return new File(base, name);
	}

	public File getSharedPrefsFile(String name) {
		File dir = new File(getRootDir(), "shared_prefs");
		dir.mkdirs();
		return makeFilename(dir, name + ".xml");
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return getBaseContext().getSharedPreferences(getSharedPrefsFile(name), mode);
	}

	@Override
	public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		// Only the MODE_APPEND bit is read; without it the file is truncated, and other mode bits
		// have no effect.
		boolean append = (mode & MODE_APPEND) != 0;
		return new FileOutputStream(makeFilename(getFilesDir(), name), append);
	}

	@Override
	public FileInputStream openFileInput(String name) throws FileNotFoundException {
		return new FileInputStream(makeFilename(getFilesDir(), name));
	}
}

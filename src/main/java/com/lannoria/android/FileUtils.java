package com.lannoria.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static boolean copyFile(File src, File dest) {
		// A bare file name has no parent, so nothing is created; a failed mkdirs shows up as an
		// IOException from FileOutputStream, and the method returns false.
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the file, which ends the copy.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

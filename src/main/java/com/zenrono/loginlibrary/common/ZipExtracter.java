package com.zenrono.loginlibrary.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive into a directory.
 */
public class ZipExtracter {

	/**
	 * Writes every entry of the zip read from in under destination (a directory path ending with
	 * "/"); zipPath names the archive in the log. Returns true when every entry was written.
	 */
	public static boolean extract(InputStream in, String destination, String zipPath, Context context) {
		try {
			File destinationDir = new File(destination);
			ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(in));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				File file = new File(destinationDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					int count;
					while ((count = zipStream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
				}
				zipStream.closeEntry();
			}
			zipStream.close();
			return true;
		} catch (IOException e) {
			LoginLibUtils.log("ZipExtracter", "could not extract " + zipPath);
			LoginLibUtils.logException(e);
			return false;
		}
	}
}

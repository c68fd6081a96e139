/*
 * Caches downloaded web content in the app's cache directory under a file name derived from the
 * URL. writeWebFileToCache and getFileFromCache build that name the same way, so a file written by
 * one is found by the other. getFileFromCache returns the File whether or not it exists, so
 * callers must check exists() themselves.
 */
package com.fenvozo.utils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AFileUtils {
	
	/**
	 * Errors are logged, not thrown, so callers cannot tell whether the write succeeded.
	 */
	private static void writeFile(File destDirFile, String newFileName, byte[] data) {
		// Create file
		File destinationFile = new File(destDirFile, newFileName);
		BufferedOutputStream buffSaver = null;

		try {

			buffSaver = new BufferedOutputStream(new FileOutputStream(destinationFile));
			buffSaver.write(data);
		} catch (Exception e) {
			ALog.e(AFileUtils.class, "writeFile()", e);
		} finally {
			// Flush and close are nested so that close still runs if flush throws.
			try {
				if (buffSaver != null) {
					try {
						buffSaver.flush();
					} finally {
						buffSaver.close();
					}
				}
			} catch (Exception e) {
				ALog.e(AFileUtils.class, "writeFile() finally{} ", e);
			}
		}
	}
	
	public static void writeWebFileToCache(Context context, String webUrl, byte[] data) {
		String fileName = getFileNameFromUrl(webUrl);
		File cacheDir = context.getCacheDir();
		writeFile(cacheDir, fileName, data);
	}
	
	public static File getFileFromCache(Context context, String webUrl){
		String fileName = getFileNameFromUrl(webUrl);
		File cacheDir = context.getCacheDir();
		File cacheFile = new File(cacheDir, fileName);
		return cacheFile;
	}

	private static String getFileNameFromUrl(String webUrl) {
		// The name is the URL's hashCode plus its extension; hashCode may be negative, giving
		// names such as "file_-1234.jpg".
		return "file_" + webUrl.hashCode() + getExtension(webUrl);
	}

	private static String getExtension(String fileName){
		int dotPos = fileName.lastIndexOf(".");
		// Only a dot in the last path segment starts an extension; with none (no dot, or a dot
		// only in the host) the name has no extension.
		if (dotPos <= fileName.lastIndexOf("/")) {
			return "";
		}
		String fileExtension = fileName.substring(dotPos);
		return fileExtension;
	}
	
}

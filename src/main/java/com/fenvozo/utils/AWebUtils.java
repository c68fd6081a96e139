/*
 * Reads a whole input stream into one String, line by line, using the platform default charset.
 */
package com.fenvozo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AWebUtils {

	public static String inputStreamToString(InputStream inputStream) {
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				// readLine strips line terminators and nothing is put back, so "a\nb" becomes
				// "ab".
				total.append(line);
			}
		} catch (IOException e) {
			// On an IOException the text read so far is returned. The stream is never closed here,
			// so the caller must close it.
			ALog.e(AWebUtils.class, "inputStreamToString()", e);
		}
		return total.toString();
	}
}

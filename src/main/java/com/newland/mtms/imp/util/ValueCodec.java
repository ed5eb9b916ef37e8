package com.newland.mtms.imp.util;

import android.content.ContentValues;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Converts values to the forms they take through the mtms provider. File bytes travel as Base64
 * text.
 */
public class ValueCodec {

	public static ContentValues toContentValues(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	public static String[] toStringArray(List<String> list) {
		if (list == null) {
			return null;
		}
		return list.toArray(new String[0]);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * Reads the whole file, or returns null when it cannot be read.
	 */
	public static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

package com.newland.mtms.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MTMS client app's content provider (authority com.newland.mtms.provider), as
 * ParamsManagerImpl, SecurityCerManagerImpl and FilePathProvider call it. Its state lives in
 * memory in this instance. A test registers it as the installed client would be:
 * Robolectric.buildContentProvider(MtmsClientProvider.class).create("com.newland.mtms.provider"),
 * then registers apps with registerApp and gives an app its parameter file with
 * setOnlineUpdateParams. In every call the selection is the calling package name.
 */
public class MtmsClientProvider extends ContentProvider {

	public static final String AUTHORITY = "com.newland.mtms.provider";

	private static final int APPS_INFO = 1;
	private static final int APPS = 2;
	private static final int ONLINE_UPDATE = 3;
	private static final int SECURITY = 4;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "newland/mtms/apps_info.properties", APPS_INFO);
		MATCHER.addURI(AUTHORITY, "newland/mtms/apps", APPS);
		MATCHER.addURI(AUTHORITY, "newland/mtms/apps/appid/app-online-update.param", ONLINE_UPDATE);
		MATCHER.addURI(AUTHORITY, "newland/mtms/security", SECURITY);
	}

	/** package name -> app id */
	private final Map<String, String> appIds = new HashMap<String, String>();
	/** app id -> online-update parameter file */
	private final Map<String, byte[]> paramFiles = new HashMap<String, byte[]>();
	/** package name -> (key -> value) */
	private final Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
	/** package name -> (file name -> Base64 data) */
	private final Map<String, Map<String, String>> certificates = new HashMap<String, Map<String, String>>();

	public void registerApp(String packageName, String appId) {
		appIds.put(packageName, appId);
	}

	public void setOnlineUpdateParams(String appId, byte[] file) {
		paramFiles.put(appId, file);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case APPS_INFO: {
			MatrixCursor cursor = new MatrixCursor(new String[] { "PACKAGE", "APP_ID" });
			if (appIds.containsKey(selection)) {
				cursor.addRow(new Object[] { selection, appIds.get(selection) });
			}
			return cursor;
		}
		case ONLINE_UPDATE: {
			MatrixCursor cursor = new MatrixCursor(new String[] { "APP_ID", "DATA" });
			String appId = appIds.get(selection);
			byte[] file = appId == null ? null : paramFiles.get(appId);
			if (file != null) {
				cursor.addRow(new Object[] { appId, Base64.encodeToString(file, Base64.NO_WRAP) });
			}
			return cursor;
		}
		case APPS:
			return rows(params.get(selection), projection, "KEY", "VALUE");
		case SECURITY:
			return rows(certificates.get(selection), projection, "SECURITY_FILE_KEY", "SECURITY_FILE_DATA_KEY");
		default:
			return null;
		}
	}

	/** One row (key, value) per key of the projection that the store holds; all keys for null. */
	private static Cursor rows(Map<String, String> store, String[] keys, String keyColumn, String valueColumn) {
		MatrixCursor cursor = new MatrixCursor(new String[] { keyColumn, valueColumn });
		if (store == null) {
			return cursor;
		}
		for (String key : keys == null ? store.keySet().toArray(new String[0]) : keys) {
			if (store.containsKey(key)) {
				cursor.addRow(new Object[] { key, store.get(key) });
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != APPS && match != SECURITY) {
			return null;
		}
		String packageName = values.getAsString("PACKAGE_KEY");
		Map<String, Map<String, String>> stores = match == APPS ? params : certificates;
		Map<String, String> store = stores.get(packageName);
		if (store == null) {
			store = new HashMap<String, String>();
			stores.put(packageName, store);
		}
		if (match == SECURITY) {
			store.put(values.getAsString("SECURITY_FILE_KEY"), values.getAsString("SECURITY_FILE_DATA_KEY"));
		} else {
			for (String key : values.keySet()) {
				if (!"PACKAGE_KEY".equals(key)) {
					store.put(key, values.getAsString(key));
				}
			}
		}
		return Uri.withAppendedPath(uri, packageName);
	}

	/** Removes the keys (file names for security) given as selectionArgs, or all for null. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		if (match != APPS && match != SECURITY) {
			return 0;
		}
		Map<String, String> store = (match == APPS ? params : certificates).get(selection);
		int removed = 0;
		if (store != null && selectionArgs == null) {
			removed = store.size();
			store.clear();
		} else if (store != null) {
			for (String key : selectionArgs) {
				if (store.remove(key) != null) {
					removed++;
				}
			}
		}
		// The parameter store answers 1 when it removed something, however many keys, else 0.
		return match == APPS ? Math.min(removed, 1) : removed;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

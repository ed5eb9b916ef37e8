/*
 * Checks that FilePathProvider builds its directories from the app id registered for this package
 * in the client content provider, and from the package name when none is registered.
 */
package com.newland.mtms.imp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.newland.mtms.provider.MtmsClientProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathProviderTest {

	@Test
	public void pathsUseTheClientsAppIdElseThePackageName() {
		Context context = RuntimeEnvironment.getApplication();
		String pkg = context.getPackageName();
		FilePathProvider paths = new FilePathProvider(context);
		// Before any registration, the log and app-data paths end in the package name.
		assertEquals("/mnt/sdcard/mtms/log/" + pkg + "/", paths.getLogPath());
		assertEquals("/mnt/sdcard/appData/" + pkg + "/", paths.getAppdatasPath());

		// Registers APP01 for this package; a new FilePathProvider is then built to read paths
		// under that id.
		Robolectric.buildContentProvider(MtmsClientProvider.class).create(MtmsClientProvider.AUTHORITY).get()
				.registerApp(pkg, "APP01");
		paths = new FilePathProvider(context);
		assertEquals("/mnt/sdcard/mtms/log/APP01/", paths.getLogPath());
		assertEquals("/mnt/sdcard/mtms/adv/APP01/", paths.getAdvPath());
		assertEquals("/mnt/sdcard/mtms/script/APP01/", paths.getScriptPath());
		assertEquals("/mnt/sdcard/mtms/signatures/APP01/", paths.getSignaturesPath());
		assertEquals("/mnt/sdcard/mtms/transWater/APP01/", paths.getTranslinePath());
		assertEquals("/mnt/sdcard/appData/APP01/", paths.getAppdatasPath());
	}
}

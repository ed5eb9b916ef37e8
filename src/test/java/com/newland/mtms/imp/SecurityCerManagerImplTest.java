/*
 * Tests how SecurityCerManagerImpl stores certificate and key entries. commit stores a file under
 * its own name, or bytes under a given name. query returns a stream of the stored bytes or null,
 * and delect removes one entry. Empty names, empty data and missing files are refused.
 */
package com.newland.mtms.imp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.newland.mtms.provider.MtmsClientProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SecurityCerManagerImplTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SecurityCerManagerImpl certs = new SecurityCerManagerImpl(context);

	@Before
	public void installClient() {
		// The provider is created but no app is registered for this package.
		Robolectric.buildContentProvider(MtmsClientProvider.class).create(MtmsClientProvider.AUTHORITY);
	}

	@Test
	public void commitQueryAndDelect() throws IOException {
		byte[] pem = "-----BEGIN CERTIFICATE-----\nMIIBszCCAVmgAwIBAgIU\n".getBytes(UTF_8);
		File file = new File(context.getCacheDir(), "root.pem");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pem);
		}
		assertTrue(certs.commit(file));
		assertTrue(certs.commit("term.key", new byte[] { 1, 2 }));
		byte[] key = { 0, (byte) 0xFF, 0x10, (byte) 0x80, 0x7F };
		// A second commit under the same name replaces the earlier bytes; 0x80 and 0xFF must come
		// back unchanged.
		assertTrue(certs.commit("term.key", key));
		assertArrayEquals(pem, certs.query("root.pem").readAllBytes());
		assertArrayEquals(key, certs.query("term.key").readAllBytes());
		assertTrue(certs.delect("root.pem"));
		assertNull(certs.query("root.pem"));
		// Deleting an entry that is already gone returns false, and the other entry stays
		// readable.
		assertFalse(certs.delect("root.pem"));
		assertArrayEquals(key, certs.query("term.key").readAllBytes());
	}

	@Test
	public void refusesMissingFilesAndEmptyNamesOrData() {
		assertFalse(certs.commit(new File(context.getCacheDir(), "absent.pem")));
		assertFalse(certs.commit("term.key", new byte[0]));
		assertFalse(certs.commit("", new byte[] { 1 }));
		// The refused commit of empty data stored nothing.
		assertNull(certs.query("term.key"));
		assertFalse(certs.delect(""));
	}
}

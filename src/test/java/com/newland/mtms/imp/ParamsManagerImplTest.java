/*
 * Tests ParamsManagerImpl's two stores. With no client registration for the package it keeps
 * parameters in the "params_file" SharedPreferences; with one it reads and writes through the
 * client content provider and leaves the preferences untouched. It also checks validation of the
 * fixed merchant number, terminal number and key index, and the parameters pushed by online
 * update.
 */
package com.newland.mtms.imp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.newland.mtms.provider.MtmsClientProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParamsManagerImplTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String pkg = context.getPackageName();
	/**
	 * Mode 0 is private mode; this is the file the manager writes when no client is registered.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("params_file", 0);

	/**
	 * Installs the client provider under its authority; the first test skips this call and so runs
	 * with no client.
	 */
	private static MtmsClientProvider installClient() {
		return Robolectric.buildContentProvider(MtmsClientProvider.class).create(MtmsClientProvider.AUTHORITY).get();
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments come as key then value; an odd count would throw on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void withoutClientUsesSharedPreferences() {
		ParamsManagerImpl params = new ParamsManagerImpl(context, pkg);
		assertTrue(params.commit("host", "10.0.0.1"));
		assertTrue(params.commit(map("port", "8080", "tid", "T1")));
		assertTrue(params.setMerchantNumber("123456789012345"));
		assertTrue(params.setMtkIndex(255));
		assertEquals("10.0.0.1", prefs.getString("host", null));
		assertEquals("8080", params.query("port"));
		assertEquals("123456789012345", params.getMerchantNumber());
		assertEquals(255, params.getMtkIndex());
		assertEquals(map("host", "10.0.0.1", "port", "8080"), params.query(Arrays.asList("host", "port")));
		// Five entries: host, port, tid and the stored merchant number and key index.
		assertEquals(5, params.query().size());
		assertTrue(params.delete("host"));
		assertTrue(params.delete(Arrays.asList("port", "tid")));
		assertNull(params.query("host"));
		assertNull(params.query("port"));
		// Only the two fixed values remain after the three plain keys are deleted.
		assertEquals(2, params.query().size());
		// Without a client there are no online-update parameters.
		assertNull(params.getParamsByOnlineUpdate());
		assertTrue(params.delete());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void withClientUsesItsProvider() {
		MtmsClientProvider client = installClient();
		client.registerApp(pkg, "APP01");
		// Pushed text in key=value lines, with a comment line and spaces around one equals sign.
		client.setOnlineUpdateParams("APP01", "# pushed by the server\nhost=10.1.1.1\nshop = 收银台\n".getBytes(UTF_8));
		ParamsManagerImpl params = new ParamsManagerImpl(context, pkg);
		assertTrue(params.commit("host", "10.0.0.1"));
		assertTrue(params.commit(map("port", "8080", "tid", "T1")));
		assertTrue(params.setTerminalNumber("T0001"));
		assertEquals("T0001", params.getTerminalNumber());
		// A requested key with no value is left out of the map, not mapped to null.
		assertEquals(map("host", "10.0.0.1", "port", "8080"), params.query(Arrays.asList("host", "port", "absent")));
		// Four entries: host, port, tid and the fixed terminal number.
		assertEquals(4, params.query().size());
		// Nothing goes to SharedPreferences while a client is registered.
		assertTrue(prefs.getAll().isEmpty());
		assertTrue(params.delete("host"));
		// Through the provider, deleting a key that was never stored returns false.
		assertFalse(params.delete("neverStored"));
		assertNull(params.query("host"));
		assertTrue(params.delete(Arrays.asList("port", "tid")));
		// The terminal number is kept under the key "_FIXED_TerminalNumber".
		assertEquals(map("_FIXED_TerminalNumber", "T0001"), params.query());
		assertTrue(params.delete());
		// With a client, query() after delete() returns null instead of an empty map, and the
		// pushed parameters are kept.
		assertNull(params.query());
		// The comment line is dropped, spaces around the equals sign are trimmed and the UTF-8
		// text is kept.
		assertEquals(map("host", "10.1.1.1", "shop", "收银台"), params.getParamsByOnlineUpdate());
	}

	@Test
	public void valuesAreCheckedAndAnUnregisteredAppKeepsToPreferences() {
		// This registration is for another package and does not apply here, so this manager still
		// uses the preferences and has no pushed parameters.
		installClient().registerApp("com.example.other", "APP02");
		ParamsManagerImpl params = new ParamsManagerImpl(context, pkg);
		// A merchant number with a letter, a terminal number with a hyphen and key indexes outside
		// 0 to 255 are refused and stored nowhere.
		assertFalse(params.setMerchantNumber("12a"));
		assertFalse(params.setTerminalNumber("T-1"));
		assertFalse(params.setMtkIndex(256));
		assertFalse(params.setMtkIndex(-1));
		assertNull(params.getMerchantNumber());
		// A key index that was never set reads as 0.
		assertEquals(0, params.getMtkIndex());
		assertTrue(params.setMtkIndex(0));
		// The key index is stored as a decimal string under "_FIXED_TMK_INDEX".
		assertEquals("0", prefs.getString("_FIXED_TMK_INDEX", null));
		assertNull(params.getParamsByOnlineUpdate());
	}
}

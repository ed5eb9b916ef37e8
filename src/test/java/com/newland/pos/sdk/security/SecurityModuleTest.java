/*
 * Exercises SecurityModule's key hierarchy and DES helpers. A main key is loaded into the
 * simulated terminal, work keys are loaded encrypted under it, and results are compared with the
 * software softdes/softdes3 routines. Failing operations either throw or give null.
 */
package com.newland.pos.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.newland.ndk.SimTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurityModuleTest {
	static final String MK = "0123456789ABCDEFFEDCBA9876543210";
	static final String WK = "00112233445566778899AABBCCDDEEFF";
	static final String DATA = "3132333435363738";

	@Test
	public void keysDesAndMac() throws Exception {
		// SecurityModule is a singleton and test order is not fixed, so failedNativeCallsGiveNull
		// clears the keys itself instead of relying on this reset.
		SimTerminal.reset();
		SecurityModule sm = SecurityModule.getInstance();
		assertEquals(0, sm.loadMainKey(3, MK));
		sm.setCurrentMainKeyIndex(3);
		// The check value is 3DES of eight zero bytes under the clear work key, cut to its first 8
		// hex digits (4 bytes).
		String cv = sm.softdes3(WK, "0000000000000000").substring(0, 8);
		// The work key arrives encrypted under the current main key 3, the same way a host would
		// send it.
		sm.loadWorkKey(SecurityModule.DATA, sm.softdes3(MK, WK), cv);
		String enc = sm.des3(SecurityModule.DATA, DATA);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains(DATA)); // clear data stays out of the log
		assertEquals(sm.softdes3(WK, DATA), enc);
		assertEquals(DATA, sm.undes3(SecurityModule.DATA, enc));
		// Single DES with a 16-byte work key is expected to use only the key's first 8 bytes.
		assertEquals(sm.softdes(WK.substring(0, 16), DATA), sm.des(SecurityModule.DATA, DATA));
		try {
			sm.loadWorkKey(SecurityModule.PIN, sm.softdes3(MK, WK), "12345678");
			fail("wrong check value");
		} catch (Exception expected) {
		}

		// A null check value skips the check.
		sm.loadWorkKey(SecurityModule.MAC, sm.softdes3(MK, WK), null);
		String mac = sm.calcMac(sm.getMACIndex(), DATA + DATA);
		// The MAC is 8 bytes (16 hex digits), and changing the last data byte must change it.
		assertEquals(16, mac.length());
		assertNotEquals(mac, sm.calcMac(sm.getMACIndex(), DATA + "3132333435363739"));

		// new main key 4, sent encrypted under main key 3
		String mk2 = "FEDCBA98765432100123456789ABCDEF";
		assertEquals(0, sm.updatemainkey(3, 4, sm.softdes3(MK, mk2)));
		sm.setCurrentMainKeyIndex(4);
		sm.loadWorkKey(SecurityModule.TDK, sm.softdes3(mk2, WK), null);
		assertEquals(sm.softdes3(WK, DATA), sm.des3(SecurityModule.TDK, DATA));

		// After clearKey the main key is gone as well, so loading a work key under it throws.
		assertTrue(sm.clearKey());
		try {
			sm.loadWorkKey(SecurityModule.TDK, sm.softdes3(mk2, WK), null);
			fail("keys cleared");
		} catch (Exception expected) {
		}
	}

	@Test
	public void failedNativeCallsGiveNull() throws Exception {
		SecurityModule sm = SecurityModule.getInstance();
		// Clearing first removes any work key another test left behind, so each operation below
		// fails and gives null.
		assertTrue(sm.clearKey()); // no work key to use
		assertNull(sm.calcMac(sm.getMACIndex(), DATA));
		assertNull(sm.des(SecurityModule.DATA, DATA));
		assertNull(sm.undes(SecurityModule.DATA, DATA));
		assertNull(sm.des3(SecurityModule.DATA, DATA));
		assertNull(sm.undes3(SecurityModule.DATA, DATA));
	}

	@Test
	public void softDesAndTripleDes() throws Exception {
		SecurityModule sm = SecurityModule.getInstance();
		// FIPS 46 worked example
		assertEquals("85278D7EC514744A", sm.softdes("133457799BBCDFF1", "0123456789ABCDEF"));
		assertEquals("0123456789ABCDEF", sm.softundes("133457799BBCDFF1", "85278D7EC514744A"));
		// two-key 3DES is DES(K1) . DES^-1(K2) . DES(K1)
		String k1 = "133457799BBCDFF1", k2 = "0E329232EA6D0D73";
		String ede = sm.softdes(k1, sm.softundes(k2, sm.softdes(k1, "0123456789ABCDEF")));
		assertEquals(ede, sm.softdes3(k1 + k2, "0123456789ABCDEF"));
		assertEquals("0123456789ABCDEF", sm.softundes3(k1 + k2, ede));
		try {
			// 3DES needs a 16-byte key, so an 8-byte key throws IllegalArgumentException.
			sm.softdes3(k1, "0123456789ABCDEF");
			fail("8-byte key for 3DES");
		} catch (IllegalArgumentException expected) {
		}
	}
}

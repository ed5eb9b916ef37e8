package com.newland.pos.sdk.util;

import android.os.Build;

import com.newland.ndk.IcCard;
import com.newland.ndk.MagCard;
import com.newland.ndk.NdkApiManager;
import com.newland.ndk.Print;
import com.newland.ndk.SimTerminal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal's native public library (JNI) on the simulated terminal
 * (com.newland.ndk.SimTerminal): LEDs, serial number, script printing, the card reader
 * (swiped / inserted IC / tapped RF, IC card APDUs) and a PIN pad holding keys in memory.
 * PIN pad: main keys by index (8 bytes = single DES, 16/24 = 3DES); work keys are decrypted under
 * the current main key and kept per main key in slots current*4 + n, n = 1 MAC, 2 PIN, 3 track,
 * 4 data (SecurityModule's getMACIndex()/getPINIndex()/getTDKIndex()/getDataIndex()). Work key
 * types as passed: 0 PIN, 1 MAC, 2 track, 3 data. jnicalcmac: ANSI X9.19 retail MAC (X9.9
 * CBC-DES with the key's left half, zero-padded, last block 3DES; a single-length key gives X9.9)
 * with the work key in slot `index`, 8 bytes. Errors: -1 no key / bad length, -2 check value
 * mismatch. DES on one 8-byte block.
 */
public class PublicLibJNIService {
	private static final int[] SLOT = {2, 1, 3, 4};   // work key type -> slot
	private static final Map<Integer, byte[]> mainKeys = new HashMap<>();
	private static final Map<Integer, byte[]> workKeys = new HashMap<>();
	private static int currentMainKey;
	private static volatile boolean stopRead;

	public static int jniledturnon(int blue, int yellow, int red, int green) {
		return leds(true, blue, yellow, red, green);
	}

	public static int jniledturnoff(int blue, int yellow, int red, int green) {
		return leds(false, blue, yellow, red, green);
	}

	private static int leds(boolean on, int... flags) {
		for (int i = 0; i < 4; i++)
			if (flags[i] != 0)
				SimTerminal.setLed(i + 1, on);
		return 0;
	}

	/** The system's serial number, zero-terminated. */
	public static int jnigetSN(byte[] sn) {
		SimTerminal.put(Build.SERIAL, sn);
		return 0;
	}

	/** Prints the script (UPrinterImpl's script language) on the terminal's printer. */
	public static int jniprintscript(byte[] script, int len) {
		Print p = NdkApiManager.getNdkApiManager().getPrint();
		int ret = p.NDK_Script_Print(script, len);
		return ret != 0 ? ret : p.NDK_PrnStart();
	}

	/**
	 * Waits for a card of an allowed mode (bit 1 swiped, 4 inserted IC, 8 tapped RF), polling every
	 * 20 ms: 0 with pnTrack[0] = 1 (tracks zero-terminated), 4 or 8; -2 after jnistopreadcard(),
	 * also one made before the read started; -3 after timeoutSec seconds.
	 */
	public static int jnireadcard(int mode, int timeoutSec, int clssMark, byte[] track1, byte[] track2,
			byte[] track3, int[] pnTrack) {
		NdkApiManager ndk = NdkApiManager.getNdkApiManager();
		MagCard mag = ndk.getMagCard();
		IcCard ic = ndk.getIcCard();
		long end = System.currentTimeMillis() + timeoutSec * 1000L;
		byte[] swiped = new byte[1];
		int[] status = new int[1];
		mag.NDK_MagOpen();
		try {
			while (true) {
				if (stopRead)
					return -2;
				if ((mode & 1) != 0 && mag.NDK_MagSwiped(swiped) == 0 && swiped[0] == 1
						&& mag.NDK_MagReadNormal(track1, track2, track3, new int[1]) == 0) {
					pnTrack[0] = 1;
					return 0;
				}
				if ((mode & 4) != 0 && ic.NDK_IccDetect(status) == 0 && status[0] == 1) {
					pnTrack[0] = 4;
					return 0;
				}
				if ((mode & 8) != 0 && (ndk.getRfCard().NDK_RfidPiccDetect(new byte[1]) == 0 || SimTerminal.iccTapped())) {
					pnTrack[0] = 8;
					return 0;
				}
				if (System.currentTimeMillis() >= end)
					return -3;
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			return -2;
		} finally {
			stopRead = false;
			mag.NDK_MagClose();
		}
	}

	public static int jnistopreadcard() {
		stopRead = true;
		return 0;
	}

	/** 0 while an IC card is inserted, else 1. */
	public static int jnigetcardstatus() {
		int[] status = new int[1];
		NdkApiManager.getNdkApiManager().getIcCard().NDK_IccDetect(status);
		return status[0] == 1 ? 0 : 1;
	}

	/** Powers the inserted (else the tapped) IC card: its ATR; -1 without a card. */
	public static int jnicardpowerup(byte[] atr, int[] atrLen) {
		byte[] a = SimTerminal.iccPowerUp();
		if (a == null)
			return -1;
		System.arraycopy(a, 0, atr, 0, a.length);
		atrLen[0] = a.length;
		return 0;
	}

	/** Sends in[0..inLen) to the powered card; response (data + SW1 SW2) into out, its length into outLen[0]. */
	public static int jnicardrw(int inLen, int outMax, byte[] in, int[] outLen, byte[] out) {
		byte[] r = SimTerminal.iccApdu(Arrays.copyOf(in, inLen));
		if (r == null)
			return -1;
		System.arraycopy(r, 0, out, 0, r.length);
		outLen[0] = r.length;
		return 0;
	}

	public static int jnicardpowerdown() {
		SimTerminal.iccPowerDown();
		return 0;
	}

	/** -1: clears all keys. */
	public static synchronized int jniinitkey(int index) {
		mainKeys.clear();
		workKeys.clear();
		currentMainKey = 0;
		return 0;
	}

	public static synchronized int jniloadmainkey(int index, byte[] key, int len) {
		if (len != 8 && len != 16 && len != 24)
			return -1;
		mainKeys.put(index, Arrays.copyOf(key, len));
		return 0;
	}

	public static synchronized int jnisetcurrentmainkeyindex(int index) {
		currentMainKey = index;
		return 0;
	}

	/** type 0 PIN, 1 MAC, 2 track, 3 data; key encrypted under the current main key; check value optional. */
	public static synchronized int jniloadworkkey(int type, byte[] encKey, int len, byte[] checkValue) {
		byte[] mk = mainKeys.get(currentMainKey);
		if (mk == null || type < 0 || type > 3 || (len != 8 && len != 16 && len != 24))
			return -1;
		byte[] wk = crypt(Cipher.DECRYPT_MODE, mk, Arrays.copyOf(encKey, len));
		if (checkValue != null
				&& !Arrays.equals(checkValue, Arrays.copyOf(crypt(Cipher.ENCRYPT_MODE, wk, new byte[8]), checkValue.length)))
			return -2;
		workKeys.put(currentMainKey * 4 + SLOT[type], wk);
		return 0;
	}

	public static int jnides(int type, byte[] data, byte[] out) {
		return workKeyDes(type, data, out, Cipher.ENCRYPT_MODE, true);
	}

	public static int jniundes(int type, byte[] data, byte[] out) {
		return workKeyDes(type, data, out, Cipher.DECRYPT_MODE, true);
	}

	public static int jnides3(int type, byte[] data, byte[] out) {
		return workKeyDes(type, data, out, Cipher.ENCRYPT_MODE, false);
	}

	public static int jniundes3(int type, byte[] data, byte[] out) {
		return workKeyDes(type, data, out, Cipher.DECRYPT_MODE, false);
	}

	/** Single DES uses the key's left 8 bytes; 3DES with a single-length key equals single DES. */
	private static synchronized int workKeyDes(int type, byte[] data, byte[] out, int mode, boolean single) {
		byte[] wk = type < 0 || type > 3 ? null : workKeys.get(currentMainKey * 4 + SLOT[type]);
		if (wk == null || data.length < 8)
			return -1;
		System.arraycopy(crypt(mode, single ? Arrays.copyOf(wk, 8) : wk, Arrays.copyOf(data, 8)), 0, out, 0, 8);
		return 0;
	}

	/** ANSI X9.19 retail MAC with the work key in slot index (see the class comment). */
	public static synchronized int jnicalcmac(int index, byte[] data, int len, byte[] mac) {
		byte[] wk = workKeys.get(index);
		if (wk == null)
			return -1;
		byte[] h = new byte[8];
		int blocks = Math.max(1, (len + 7) / 8);
		for (int i = 0; i < blocks; i++) {
			for (int j = 0; j < 8 && i * 8 + j < len; j++)
				h[j] ^= data[i * 8 + j];
			h = crypt(Cipher.ENCRYPT_MODE, i == blocks - 1 ? wk : Arrays.copyOf(wk, 8), h);
		}
		System.arraycopy(h, 0, mac, 0, 8);
		return 0;
	}

	/** Key numbers are 1-based here (number n = main key index n-1): the new main key arrives encrypted under the old one. */
	public static synchronized int jniupdatemainkey(int oldNo, int newNo, byte[] encKey, int len) {
		byte[] old = mainKeys.get(oldNo - 1);
		if (old == null || (len != 8 && len != 16 && len != 24))
			return -1;
		mainKeys.put(newNo - 1, crypt(Cipher.DECRYPT_MODE, old, Arrays.copyOf(encKey, len)));
		return 0;
	}

	/** ECB, no padding: single DES for an 8-byte key, else 3DES (16-byte keys as K1 K2 K1). */
	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		try {
			byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
			if (key.length == 16)
				System.arraycopy(key, 0, k, 16, 8);
			String alg = key.length == 8 ? "DES" : "DESede";
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, alg));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

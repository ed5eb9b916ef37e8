package com.newland.ndk;

import com.newland.ndk.h.PosTime;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.TLVUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the POS terminal itself: one simulated terminal whose state lives in memory. Tests
 * and the example present cards and read the paper through the public test members; the NDK
 * stand-ins in this package and PublicLibJNIService act on the same state.
 */
public class SimTerminal {

	/** A contact card: one application (AID), its records and its transaction counter. */
	static final class Icc {
		byte[] aid;
		byte[][] records;
		int atc;
		boolean powered;
	}

	/** A Mifare Classic 1K card: 64 blocks of 16 bytes, plus the reader's session with it. */
	static final class Mifare {
		final byte[] uid;
		final byte[][] blocks = new byte[64][16];
		int authSector = -1;      // sector authenticated in this session, -1 none
		boolean active;           // ISO-DEP activated
		Integer register;         // transfer register (value), null when empty
		byte registerAddr;

		Mifare(byte[] uid) {
			this.uid = uid.clone();
			byte bcc = 0;
			for (byte b : uid)
				bcc ^= b;
			byte[] b0 = blocks[0];
			System.arraycopy(uid, 0, b0, 0, uid.length);
			b0[uid.length] = bcc;
			b0[uid.length + 1] = 0x08;    // SAK
			b0[uid.length + 2] = 0x04;    // ATQA
			for (int s = 0; s < 16; s++) {
				byte[] t = blocks[s * 4 + 3];
				Arrays.fill(t, (byte) 0xFF);                                          // key A | .. | key B
				System.arraycopy(new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, t, 6, 4); // access bits
			}
		}

		void halt() {
			authSector = -1;
			active = false;
			register = null;
		}
	}

	static final AtomicReference<String[]> swipe = new AtomicReference<>();
	static volatile Icc icc;
	static volatile Icc tapped;
	static volatile Mifare rf;
	static final List<String> page = new ArrayList<>();
	static final StringBuilder paper = new StringBuilder();
	static volatile boolean paperOut;
	static volatile int greyScale;
	private static volatile int leds;
	private static volatile int reboots;
	static volatile PosTime posTime;

	/** Power-on state: no cards, paper in and blank, LEDs off, keys cleared, reboots 0. */
	public static void reset() {
		swipe.set(null);
		icc = null;
		tapped = null;
		rf = null;
		synchronized (paper) {
			page.clear();
			paper.setLength(0);
		}
		paperOut = false;
		greyScale = 0;
		leds = 0;
		reboots = 0;
		posTime = null;
		PublicLibJNIService.jniinitkey(-1);
	}

	/** One swipe (null = track absent), consumed by the next read. */
	public static void swipeCard(String track1, String track2, String track3) {
		swipe.set(new String[]{track1, track2, track3});
	}

	public static void insertIcCard(String aidHex, String... recordsHex) {
		icc = icc(aidHex, recordsHex);
	}

	/** A contactless card with one EMV application held in the field, apart from the Mifare card. */
	public static void tapIcCard(String aidHex, String... recordsHex) {
		tapped = icc(aidHex, recordsHex);
	}

	private static Icc icc(String aidHex, String... recordsHex) {
		Icc c = new Icc();
		c.aid = BytesUtils.hexStringToBytes(aidHex);
		c.records = new byte[recordsHex.length][];
		for (int i = 0; i < recordsHex.length; i++)
			c.records[i] = BytesUtils.hexStringToBytes(recordsHex[i]);
		return c;
	}

	public static void removeIcCard() {
		icc = null;
	}

	/** A Mifare Classic 1K in the field: keys A/B FF FF FF FF FF FF, data blocks zero. */
	public static void presentRfCard(byte[] uid) {
		rf = new Mifare(uid);
	}

	public static void removeRfCard() {
		rf = null;
	}

	/** All that came out of the printer so far, one line per printed item. */
	public static String getPaper() {
		synchronized (paper) {
			return paper.toString();
		}
	}

	public static void setPaperOut(boolean out) {
		paperOut = out;
	}

	/** 1 blue, 2 yellow, 3 red, 4 green. */
	public static boolean isLedOn(int led) {
		return (leds & (1 << led)) != 0;
	}

	public static int getRebootCount() {
		return reboots;
	}

	/** The clock as last set by NDK_SysSetPosTime, null before. */
	public static PosTime getPosTime() {
		return posTime;
	}

	// ---- wiring for PublicLibJNIService (another package); tests do not use these ----

	public static synchronized void setLed(int led, boolean on) {
		leds = on ? leds | (1 << led) : leds & ~(1 << led);
	}

	public static boolean iccTapped() {
		return tapped != null;
	}

	/** The inserted IC card, else the tapped one. */
	private static Icc card() {
		Icc c = icc;
		return c != null ? c : tapped;
	}

	/** Powers the inserted (else the tapped) IC card: its ATR, or null without a card. */
	public static byte[] iccPowerUp() {
		Icc c = card();
		if (c == null)
			return null;
		c.powered = true;
		return new byte[]{0x3B, 0x00};
	}

	public static void iccPowerDown() {
		Icc c = card();
		if (c != null)
			c.powered = false;
	}

	/** Sends a command APDU to the powered IC card: response data + SW1 SW2, or null if none is powered. */
	public static byte[] iccApdu(byte[] apdu) {
		Icc c = card();
		if (c == null || !c.powered || apdu.length < 4)
			return null;
		synchronized (c) {
			int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF;
			byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
			switch (ins) {
				case 0xA4:
					if (p1 == 0x04 && Arrays.equals(data, c.aid)) {
						byte[] a5 = tlv(0xA5, tlv(0x50, "SIM CARD".getBytes()));
						return sw(tlv(0x6F, cat(tlv(0x84, c.aid), a5)), 0x9000);
					}
					return sw(new byte[0], 0x6A82);
				case 0xB2:
					if (p1 >= 1 && p1 <= c.records.length)
						return sw(tlv(0x70, c.records[p1 - 1]), 0x9000);
					return sw(new byte[0], 0x6A83);
				case 0xAE:
					c.atc++;
					byte[] atc = {(byte) (c.atc >> 8), (byte) c.atc};
					int cid = (p1 & 0xC0) == 0x80 ? 0x80 : (p1 & 0xC0) == 0x40 ? 0x40 : 0x00;
					byte[] ac;
					try {
						ac = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(cat(data, atc)), 8);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					TLVUtils.PackTLV body = TLVUtils.newPackTLV();
					body.append(0x9F27, new byte[]{(byte) cid});
					body.append(0x9F36, atc);
					body.append(0x9F26, ac);
					return sw(tlv(0x77, body.pack()), 0x9000);
				case 0x82: case 0x16: case 0x18: case 0x1E: case 0x24: case 0xDA: case 0xDC: case 0xE2:
					return sw(new byte[0], 0x9000);   // external authenticate, issuer script commands
				default:
					return sw(new byte[0], cla == 0x84 ? 0x9000 : 0x6D00);
			}
		}
	}

	// ---- helpers for the stand-ins ----

	static byte[] cat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] sw(byte[] data, int sw) {
		return cat(data, new byte[]{(byte) (sw >> 8), (byte) sw});
	}

	static byte[] tlv(int tag, byte[] v) {
		TLVUtils.PackTLV p = TLVUtils.newPackTLV();
		p.append(tag, v);
		return p.pack();
	}

	/** Text into buf, zero-terminated (cut to fit); returns the text's length. */
	public static int put(String s, byte[] buf) {
		byte[] b = s.getBytes();
		int n = Math.min(b.length, buf.length - 1);
		System.arraycopy(b, 0, buf, 0, n);
		buf[n] = 0;
		return n;
	}

	static synchronized void reboot() {
		reboots++;
	}
}

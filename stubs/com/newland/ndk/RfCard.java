package com.newland.ndk;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the terminal's native NDK contactless reader with the card of
 * SimTerminal.presentRfCard: a Mifare Classic 1K (UID, SAK 0x08, ATQA 04 00, 64 blocks, sector
 * trailers holding key A and key B; access bits are not enforced) that, once activated, also
 * answers ISO-DEP APDUs (GET CHALLENGE; other instructions 6D 00). Block operations need the
 * block's sector authenticated in this session; value blocks use the standard Mifare format.
 * Errors: -2008 no card (field), -2030 no tag (M1), -2033 wrong key, -2038 sector not
 * authenticated, -2036 UID mismatch, -2021 not activated, -2040 short write, -2043 block 0 write,
 * -2044/-2045 increment/decrement of a non-value block, -2042 restore/transfer failed, -2059 bad block.
 */
public class RfCard {
	static final int NOCARD = -2008, NOTACTIV = -2021, NOTAG = -2030, AUTHERR = -2033, SERNRERR = -2036,
			NOTAUTH = -2038, BYTECOUNT = -2040, TRANSERR = -2042, WRITEERR = -2043, INCRERR = -2044,
			DECRERR = -2045, PARA = -2059;
	private static final SecureRandom RANDOM = new SecureRandom();

	public int NDK_RfidInit(byte[] status) {
		return 0;
	}

	public int NDK_RfidOpenRf() {
		return 0;
	}

	/** Field off: the card loses its session. */
	public int NDK_RfidCloseRf() {
		return NDK_RfidPiccDeactivate((byte) 0);
	}

	public int NDK_RfidPiccDeactivate(byte delay) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c != null)
			synchronized (c) {
				c.halt();
			}
		return 0;
	}

	public int NDK_RfidPiccType(byte type) {
		return 0;
	}

	/** status[0] = 'A' (type A card) when a card is in the field. */
	public int NDK_RfidPiccDetect(byte[] status) {
		if (SimTerminal.rf == null)
			return NOCARD;
		status[0] = 'A';
		return 0;
	}

	/** Activates the card for APDUs; its UID into uid/len. */
	public int NDK_RfidPiccActivate(byte[] type, int[] len, byte[] uid) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOCARD;
		synchronized (c) {
			c.halt();
			c.active = true;
		}
		System.arraycopy(c.uid, 0, uid, 0, c.uid.length);
		len[0] = c.uid.length;
		return 0;
	}

	public int NDK_RfidPiccApdu(int len, byte[] apdu, int[] outLen, byte[] out) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOCARD;
		if (!c.active)
			return NOTACTIV;
		byte[] resp;
		if (len >= 5 && apdu[1] == (byte) 0x84) {   // GET CHALLENGE
			byte[] r = new byte[apdu[4] == 0 ? 256 : apdu[4] & 0xFF];
			RANDOM.nextBytes(r);
			resp = SimTerminal.sw(r, 0x9000);
		} else
			resp = SimTerminal.sw(new byte[0], 0x6D00);
		System.arraycopy(resp, 0, out, 0, resp.length);
		outLen[0] = resp.length;
		return 0;
	}

	public int NDK_RfidVersion(byte[] version) {
		SimTerminal.put("SimTerminal RF reader stand-in 1.0", version);
		return 0;
	}

	/** ATQA 04 00 (Mifare Classic 1K); starts a new session. */
	public int NDK_M1Request(byte mode, int[] atqLen, byte[] atq) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOTAG;
		synchronized (c) {
			c.halt();
		}
		atq[0] = 0x04;
		atq[1] = 0x00;
		atqLen[0] = 2;
		return 0;
	}

	public int NDK_M1Anti(int[] uidLen, byte[] uid) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOTAG;
		System.arraycopy(c.uid, 0, uid, 0, c.uid.length);
		uidLen[0] = c.uid.length;
		return 0;
	}

	public int NDK_M1Select(int uidLen, byte[] uid, byte[] sak) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOTAG;
		if (!Arrays.equals(c.uid, Arrays.copyOf(uid, uidLen)))
			return SERNRERR;
		sak[0] = 0x08;
		return 0;
	}

	/** keyType 0 = key A, 1 = key B; checked against the trailer of the block's sector. */
	public int NDK_M1ExternalAuthen(int uidLen, byte[] uid, byte keyType, byte[] key, byte block) {
		SimTerminal.Mifare c = SimTerminal.rf;
		if (c == null)
			return NOTAG;
		int b = block & 0xFF;
		if (b >= 64 || keyType < 0 || keyType > 1)
			return PARA;
		synchronized (c) {
			byte[] t = c.blocks[b / 4 * 4 + 3];
			int off = keyType == 0 ? 0 : 10;
			boolean ok = Arrays.equals(c.uid, Arrays.copyOf(uid, uidLen)) && key != null && key.length >= 6
					&& Arrays.equals(Arrays.copyOfRange(t, off, off + 6), Arrays.copyOf(key, 6));
			c.authSector = ok ? b / 4 : -1;
			return ok ? 0 : AUTHERR;
		}
	}

	/** 16 bytes; a sector trailer reads with key A hidden (zeros). */
	public int NDK_M1Read(byte block, int[] len, byte[] data) {
		SimTerminal.Mifare c = SimTerminal.rf;
		int b = block & 0xFF, ret = check(c, b);
		if (ret != 0)
			return ret;
		synchronized (c) {
			System.arraycopy(c.blocks[b], 0, data, 0, 16);
		}
		if (b % 4 == 3)
			Arrays.fill(data, 0, 6, (byte) 0);
		len[0] = 16;
		return 0;
	}

	public int NDK_M1Write(byte block, int[] len, byte[] data) {
		SimTerminal.Mifare c = SimTerminal.rf;
		int b = block & 0xFF, ret = check(c, b);
		if (ret != 0)
			return ret;
		if (b == 0)
			return WRITEERR;
		if (len[0] < 16)
			return BYTECOUNT;
		synchronized (c) {
			System.arraycopy(data, 0, c.blocks[b], 0, 16);
		}
		return 0;
	}

	/** Value of the block plus the 4-byte little-endian amount into the transfer register. */
	public int NDK_M1Increment(byte block, int len, byte[] amount) {
		return value(block, le(amount, 0), INCRERR);
	}

	public int NDK_M1Decrement(byte block, int len, byte[] amount) {
		return value(block, -le(amount, 0), DECRERR);
	}

	/** Value of the block into the transfer register. */
	public int NDK_M1Restore(byte block) {
		return value(block, 0, TRANSERR);
	}

	/** Transfer register into the value block. */
	public int NDK_M1Transfer(byte block) {
		SimTerminal.Mifare c = SimTerminal.rf;
		int b = block & 0xFF, ret = check(c, b);
		if (ret != 0)
			return ret;
		synchronized (c) {
			if (c.register == null || b == 0 || b % 4 == 3)
				return TRANSERR;
			int v = c.register;
			byte[] d = c.blocks[b];
			for (int i = 0; i < 4; i++) {
				d[i] = d[8 + i] = (byte) (v >> (8 * i));
				d[4 + i] = (byte) (~v >> (8 * i));
			}
			d[12] = d[14] = c.registerAddr;
			d[13] = d[15] = (byte) ~c.registerAddr;
		}
		return 0;
	}

	private int value(byte block, int delta, int err) {
		SimTerminal.Mifare c = SimTerminal.rf;
		int b = block & 0xFF, ret = check(c, b);
		if (ret != 0)
			return ret;
		synchronized (c) {
			byte[] d = c.blocks[b];
			int v = le(d, 0);
			if (b % 4 == 3 || le(d, 4) != ~v || le(d, 8) != v || d[12] != d[14] || d[13] != d[15] || d[12] != (byte) ~d[13])
				return err;
			c.register = v + delta;
			c.registerAddr = d[12];
		}
		return 0;
	}

	private static int check(SimTerminal.Mifare c, int b) {
		if (c == null)
			return NOTAG;
		if (b >= 64)
			return PARA;
		return c.authSector == b / 4 ? 0 : NOTAUTH;
	}

	private static int le(byte[] d, int off) {
		return (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8 | (d[off + 2] & 0xFF) << 16 | (d[off + 3] & 0xFF) << 24;
	}
}

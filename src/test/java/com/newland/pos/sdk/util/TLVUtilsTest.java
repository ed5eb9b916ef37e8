/*
 * Checks BER-TLV parsing and packing in TLVUtils, covering two-byte tags and the short, one-byte
 * (81) and two-byte (82) length forms.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.pos.sdk.emv.EmvTLV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TLVUtilsTest {

	@Test
	public void parsesAndPacksBerTlv() {
		byte[] big = new byte[300];
		Arrays.fill(big, (byte) 0x5A);
		// DF05 uses 81 80 for 128 bytes, and DF02 uses 82 012C for 300 bytes.
		StringBuilder hex = new StringBuilder("9F0607A0000003330101" + "9A03240102" + "DF0581");
		hex.append("80").append(BytesUtils.bytesToHex(big, 128)).append("DF0282012C").append(BytesUtils.bytesToHex(big));
		EmvTLV[] list = TLVUtils.getTLVList(BytesUtils.hexToBytes(hex.toString()));
		assertEquals(4, list.length);
		assertEquals(0x9F06, list[0].getTag());
		assertEquals("A0000003330101", BytesUtils.bytesToHex(list[0].getValue()));
		assertEquals(0x9A, list[1].getTag());
		assertEquals(3, list[1].getLen());
		assertEquals(128, TLVUtils.getValueFromTLVlist(0xDF05, list).length);
		assertArrayEquals(big, TLVUtils.getValueFromTLVlist(0xDF02, list));
		// An absent tag gives null.
		assertNull(TLVUtils.getValueFromTLVlist(0x9F22, list));

		TLVUtils.PackTLV pack = TLVUtils.newPackTLV();
		pack.append(0x9F26, BytesUtils.hexStringToBytes("1122334455667788"));
		// 200 is more than 127, so the length is written as 81 C8.
		pack.append(0x9A, new byte[200]);
		pack.append(0xDF02, big);
		byte[] packed = pack.pack();
		assertTrue(BytesUtils.bytesToHex(packed).startsWith("9F260811223344556677889A81C8000000"));
		// The 9F26 item takes 11 bytes and the 9A item 203, so byte 214 (hex character 428) starts
		// DF02 82 012C, followed by the first 5A at byte 219.
		assertEquals("DF0282012C5A", BytesUtils.bytesToHex(packed, 220).substring(428));
		assertArrayEquals(big, TLVUtils.getValueFromTLVlist(0xDF02, TLVUtils.getTLVList(packed)));
	}
}

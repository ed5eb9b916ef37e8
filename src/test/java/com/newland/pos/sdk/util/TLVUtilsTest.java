package com.newland.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
		assertNull(TLVUtils.getValueFromTLVlist(0x9F22, list));

		TLVUtils.PackTLV pack = TLVUtils.newPackTLV();
		pack.append(0x9F26, BytesUtils.hexStringToBytes("1122334455667788"));
		pack.append(0x9A, new byte[200]);
		pack.append(0xDF02, big);
		byte[] packed = pack.pack();
		assertTrue(BytesUtils.bytesToHex(packed).startsWith("9F260811223344556677889A81C8000000"));
		assertEquals("DF0282012C5A", BytesUtils.bytesToHex(packed, 220).substring(428));
		assertArrayEquals(big, TLVUtils.getValueFromTLVlist(0xDF02, TLVUtils.getTLVList(packed)));
	}

	@Test
	public void hexAndBcd() {
		byte[] b = BytesUtils.hexStringToBytes("0Aff1234");
		assertArrayEquals(new byte[]{0x0A, (byte) 0xFF, 0x12, 0x34}, b);
		assertArrayEquals(b, BytesUtils.hexToBytes("0AFF1234"));
		assertEquals("0AFF1234", BytesUtils.bytesToHex(b));
		assertEquals("0AFF", BytesUtils.bytesToHex(b, 2));
		assertEquals("0AFF1234", BytesUtils.bytesToHex(b, 14));
		assertEquals("0F", BytesUtils.byteToHex((byte) 0x0F));
		assertEquals("1234", BytesUtils.bcdToString(new byte[]{0x12, 0x34}));
		assertNull(BytesUtils.bcdToString(null));
		assertEquals(80, BytesUtils.bcdToInt((byte) 0x80));
		assertEquals(0x63C2, BytesUtils.bytesToInt(new byte[]{0x00, 0x63, (byte) 0xC2}, 1, 2));
		assertTrue(BytesUtils.compareBytes(b, new byte[]{0x0A, (byte) 0xFF, 0x00}, 2));
		assertFalse(BytesUtils.compareBytes(b, new byte[]{0x0A, (byte) 0xFE}, 2));
		assertFalse(BytesUtils.compareBytes(b, new byte[]{}, 2));
		assertFalse(BytesUtils.compareBytes(null, b, 2));
		assertEquals("C9CCBBA7", BytesUtils.bytesToHex(BytesUtils.getBytes("商户")));
	}
}

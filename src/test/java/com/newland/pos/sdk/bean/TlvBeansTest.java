/*
 * Tests beans filled from EMV-style TLV data. Every parsed TLV of a transaction log record is
 * offered to both a detail bean and a load bean, each keeping the tags it knows. A load result is
 * parsed from one packed tag, and the detail bean must survive Java serialization.
 */
package com.newland.pos.sdk.bean;

import static org.junit.Assert.assertEquals;

import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.TLVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TlvBeansTest {

	@Test
	public void pbocDetailAndEcLoadFromTlv() {
		// a PBOC transaction log record: date, time, amount, other, country, currency, merchant, type, ATC
		String rec = "9A032401029F21031030009F02060000000012349F03060000000000009F1A020156"
				+ "5F2A0209789F4E04C9CCBBA79C01009F36020012DF0101FF";
		// hexToBytes, then getTLVList splits the record into one EmvTLV per tag.
		EmvTLV[] list = TLVUtils.getTLVList(BytesUtils.hexToBytes(rec));
		PbocDetailBean d = new PbocDetailBean();
		EcLoadBean ec = new EcLoadBean();
		for (EmvTLV tlv : list) {
			// Both beans see every tag, including the trailing DF01 one that no assertion reads.
			d.setValueWithTLV(tlv);
			ec.setValueWithTLV(tlv);
		}
		assertEquals("240102", d.getTradeDate());
		assertEquals("103000", d.getTradeTime());
		assertEquals("000000001234", d.getTradeAmount());
		assertEquals("000000000000", d.getOtherAmount());
		// Numeric fields come back as the hex text of their bytes: the two bytes 01 56 give
		// "0156".
		assertEquals("0156", d.getCountryCode());
		assertEquals("0978", d.getCurrency());
		assertEquals("商户", d.getMerchantName());
		assertEquals("00", d.getTradeType());
		assertEquals("0012", d.getTradeCount());
		assertEquals("商户", ec.getMerchantName());
		assertEquals("240102", ec.getTradeDate());
		assertEquals("103000", ec.getTradeTime());
		assertEquals("0156", ec.getCountryCode());
		assertEquals("0012", ec.getTradeCount());

		// load result: P1 P2, balance before, balance after
		TLVUtils.PackTLV pack = TLVUtils.newPackTLV();
		pack.append(0xDF79, BytesUtils.hexToBytes("0102000000010000000000025000"));
		// The 14-byte DF79 value splits into P1 (1 byte), P2 (1 byte), the old balance (6 bytes)
		// and the new balance (6 bytes): 01, 02, 000000010000, 000000025000.
		ec = new EcLoadBean(TLVUtils.getValueFromTLVlist(0xDF79, TLVUtils.getTLVList(pack.pack())));
		assertEquals("01", ec.getP1());
		assertEquals("02", ec.getP2());
		assertEquals("000000010000", ec.getBalanceOld());
		assertEquals("000000025000", ec.getBalanceNew());
	}

	@Test
	public void beansSerialize() throws Exception {
		PbocDetailBean d = new PbocDetailBean();
		d.setValueWithTLV(TLVUtils.getTLVList(BytesUtils.hexToBytes("5F2A020978"))[0]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(d);
		// A round trip through object streams; the currency set beforehand must survive.
		d = (PbocDetailBean) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertEquals("0978", d.getCurrency());
		// Synchronizing on getWaitObj would throw if the wait object came back null after
		// deserialization.
		synchronized (d.getWaitObj()) {
			d.reSetStepResult();
		}
	}
}

package com.newland.pos.sdk.util;

import com.newland.pos.sdk.emv.EmvTLV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV解析与打包
 */
public class TLVUtils {

	/** 依次解析TLV: 首字节低5位全1时为两字节TAG; 长度首字节最高位为1时, 低7位为后续长度字节数 */
	public static EmvTLV[] getTLVList(byte[] data) {
		List<EmvTLV> list = new ArrayList<EmvTLV>();
		int i = 0;
		while (i < data.length) {
			int tag = data[i++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				tag = (tag << 8) | (data[i++] & 0xFF);
			}
			int len = data[i++] & 0xFF;
			if ((len & 0x80) != 0) {
				int n = len & 0x7F;
				len = BytesUtils.bytesToInt(data, i, n);
				i += n;
			}
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			i += len;
			list.add(new EmvTLV(tag, value));
		}
		return list.toArray(new EmvTLV[0]);
	}

	/** 按TAG取值, 没有时返回null */
	public static byte[] getValueFromTLVlist(int tag, EmvTLV[] list) {
		for (EmvTLV tlv : list) {
			if (tlv.getTag() == tag) {
				return tlv.getValue();
			}
		}
		return null;
	}

	public static PackTLV newPackTLV() {
		return new PackTLV();
	}

	/** TLV打包 */
	public static class PackTLV {
		private ByteArrayOutputStream out = new ByteArrayOutputStream();

		public void append(int tag, byte[] value) {
			if (tag > 0xFF) {
				out.write(tag >> 8);
			}
			out.write(tag);
			if (value.length > 0xFF) {
				out.write(0x82);
				out.write(value.length >> 8);
			} else if (value.length > 0x7F) {
				out.write(0x81);
			}
			out.write(value.length);
			out.write(value, 0, value.length);
		}

		public byte[] pack() {
			return out.toByteArray();
		}
	}
}

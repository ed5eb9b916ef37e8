package com.newland.pos.sdk.emv;

/**
 * 一个TLV数据项
 */
public class EmvTLV {

	private int tag;
	private byte[] value;

	public EmvTLV(int tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public int getLen() {
		return value.length;
	}
}

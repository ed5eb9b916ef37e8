/*
 * Stand-in for a data type of the terminal's native EMV kernel (com.newland.emv.jni): a plain
 * stand-in, not a kernel. It carries only the fields the SDK reads and writes.
 */
package com.newland.emv.jni.type;

/** One application offered to the cardholder when several match. */
public class candidate {
	public byte _enable;
	public byte[] _aid = new byte[16];
	public byte _aid_len;
	public byte[] _preferred_name = new byte[16];
	public byte _preferred_name_len;
}

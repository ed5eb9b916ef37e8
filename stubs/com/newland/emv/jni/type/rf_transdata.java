/*
 * Stand-in for a data type of the terminal's native EMV kernel (com.newland.emv.jni): a plain
 * stand-in, not a kernel. It carries only the fields the SDK reads and writes.
 */
package com.newland.emv.jni.type;

/** Amounts and date of a contactless transaction, and the kernel that took it. */
public class rf_transdata {
	public long nAmount;
	public long nAmountOther;
	public byte[] usDate = new byte[7];
	public byte[] usKernelId = new byte[8];
}

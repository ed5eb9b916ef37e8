/*
 * Stand-in for a data type of the terminal's native EMV kernel (com.newland.emv.jni): a plain
 * stand-in, not a kernel. It carries only the fields the SDK reads and writes.
 */
package com.newland.emv.jni.type;

/** One certification authority public key, found by RID and index. */
public class capk {
	public byte[] _rid = new byte[5];
	public byte _index;
	public byte[] _expired_date = new byte[4];
	public byte _hash_algorithm;
	public byte _pk_algorithm;
	public byte pk_mod_len;
	public byte[] pk_modulus = new byte[248];
	public byte[] pk_exponent = new byte[3];
	public byte[] _hashvalue = new byte[20];
	public byte _disable;
}

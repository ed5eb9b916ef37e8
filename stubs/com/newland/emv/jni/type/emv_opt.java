/*
 * Stand-in for a data type of the terminal's native EMV kernel (com.newland.emv.jni): a plain
 * stand-in, not a kernel. It carries only the fields the SDK reads and writes.
 */
package com.newland.emv.jni.type;

/** Options and results of one contact transaction step (jniemvStart). */
public class emv_opt {
	public byte _seq_to;
	public byte _request_amt;
	public byte _trans_type;
	public byte _online_result;
	public byte[] _auth_resp_code = new byte[2];
	public byte[] _field55 = new byte[512];
	public int _field55_len;
	public int _iss_sres_len;
	public byte _advice_req;
	public byte _signature_req;
}

/*
 * Stand-in for a data type of the terminal's native EMV kernel (com.newland.emv.jni): a plain
 * stand-in, not a kernel. It carries only the fields the SDK reads and writes.
 */
package com.newland.emv.jni.type;

/** Options and outcome of the contactless entry point. */
public class ep_opt {
	public byte ucTransType;
	public byte ucRestart;
	public byte ucCardNo;
	public int nRequestAmt;
	public int nForceOnlineEnable;
	public int emSeqStart;
	public int emSeqTo;
	public int _UI_message_id;
	public int _UI_status;
	public byte _OP_status;
	public byte _OP_start;
	public byte _OP_cvm;
	public byte _OP_ui_request_on_outcome_present;
	public byte _OP_data_record_present;
	public byte _OP_discretionary_data_present;
	public byte _OP_receipt;
	public byte _OP_alternate_interface_preference;
	public byte _OP_field_off_request;
	public byte _OP_online_response_data;
}

/*
 * Stand-in for the callback interface of the terminal's native EMV kernel (com.newland.emv.jni):
 * a plain stand-in, not a kernel. The kernel stand-in reaches the cardholder and the IC card only
 * through these calls.
 */
package com.newland.emv.jni.type;

public interface emv_oper {
	int cert_confirm(byte type, byte[] number, int len);

	int send_msg(ep_opt opt);

	int lcd_msg(String title, byte[] data, int dataLen, int showConfirm, int timeout);

	int emv_get_bcdamt(byte type, byte[] amount, byte[] cashback);

	int iss_ref(byte[] pan, int len);

	int emv_get_pinentry(int type, publickey pk, byte[] out);

	int candidate_sel(candidate[] candidates, int size, int retry);

	int acctype_sel();

	int dek_det(byte type, byte[] data, int[] len);

	int outcome_msg(ui_request_data data);

	int inc_tsc();

	int emv_ec_switch();

	int emv_icc_powerup(int[] atr);

	int emv_icc_rw(int inLen, byte[] in, int outMax, byte[] out, int sw);

	int emv_rf_powerdown(int card);
}

/*
 * Stand-in for the terminal's native EMV kernel (com.newland.emv.jni): a plain stand-in, not a
 * kernel. It keeps the terminal configuration, the AID and CAPK lists and the tag data of one
 * transaction in memory (one kernel per process, like the native library), and runs a few fixed
 * steps on the IC card, which it reaches only through the emv_oper callbacks.
 */
package com.newland.emv.jni.service;

import com.newland.emv.jni.type.candidate;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emv_oper;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.publickey;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.pos.sdk.util.BytesUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvJNIService {
	private static final String NAME = "EMV kernel stand-in (not a kernel): ";
	private static emv_oper oper;
	private static final emvparam config = new emvparam();
	private static final List<emvparam> aids = new ArrayList<emvparam>();
	private static final List<capk> capks = new ArrayList<capk>();
	private static final Map<Integer, byte[]> data = new LinkedHashMap<Integer, byte[]>();
	private static byte transType9C;
	private static int errorCode;
	private static boolean online; // this transaction asked for an online cryptogram

	// ---- configuration, AIDs and CAPKs

	public int jniSDKEPOperAID(emvparam params, int op) {
		switch (op) {
			case 2:
				emvparam found = findAid(params);
				if (found == null) {
					aids.add(found = new emvparam());
				}
				copy(params, found);
				return 0;
			case 16:
				found = findAid(params);
				if (found == null) {
					return -1;
				}
				copy(found, params);
				return 0;
			case 32:
				copy(config, params);
				return 0;
			case 64:
				copy(params, config);
				return 0;
			case 128:
				aids.clear();
				return 0;
			default:
				return -1;
		}
	}

	public int jniSDKEPOperCAPK(capk key, int op) {
		if (op == 32) {
			capks.clear();
			return 0;
		}
		if (op != 2) {
			return -1;
		}
		capk found = null;
		for (capk k : capks) {
			if (Arrays.equals(k._rid, key._rid) && k._index == key._index) {
				found = k;
			}
		}
		if (found == null) {
			capks.add(found = new capk());
		}
		copy(key, found);
		return 0;
	}

	public int jniGetAIDCount() {
		return aids.size();
	}

	public int jniGetAID(int i, emvparam param) {
		copy(aids.get(i), param);
		return 0;
	}

	public int jniGetCAPKCount() {
		return capks.size();
	}

	public int jniGetCAPK(int i, capk key) {
		copy(capks.get(i), key);
		return 0;
	}

	public int jniSyncRpcFiles(int type) {
		return 0;
	}

	public int jniemvbuildAidList() {
		return 0;
	}

	public int jniRpcSDKEntryPointBuildAIDList() {
		return 0;
	}

	// ---- tag data of the transaction

	public int jniemvsetdata(int tag, byte[] value, int len) {
		data.put(tag, Arrays.copyOf(value, len));
		return 0;
	}

	public int jniemvgetdata(int tag, byte[] out, int max) {
		byte[] v = data.get(tag);
		if (v == null) {
			return -1;
		}
		System.arraycopy(v, 0, out, 0, Math.min(v.length, max));
		return v.length;
	}

	public int jniemvset9CTransType(byte type) {
		transType9C = type;
		return 0;
	}

	public int jniemvFetchData(int[] tags, int count, byte[] out, int max) {
		ByteArrayOutputStream tlv = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			byte[] v = data.get(tags[i]);
			if (v != null) {
				for (int shift = tags[i] > 0xFFFF ? 16 : tags[i] > 0xFF ? 8 : 0; shift >= 0; shift -= 8) {
					tlv.write(tags[i] >> shift);
				}
				if (v.length > 0x7F) {
					tlv.write(0x81);
				}
				tlv.write(v.length);
				tlv.write(v, 0, v.length);
			}
		}
		if (tlv.size() > max) {
			return -1;
		}
		System.arraycopy(tlv.toByteArray(), 0, out, 0, tlv.size());
		return tlv.size();
	}

	public int jniemvICCGetDataByTagName(int tag, byte[] content, int[] len) {
		int n = jniemvgetdata(tag, content, content.length);
		len[0] = Math.max(n, 0);
		return n < 0 ? -1 : 0;
	}

	public int jniemvErrorCode() {
		return errorCode;
	}

	public int jniRpcSDKEPSetData(int tag, byte[] value, int len) {
		return jniemvsetdata(tag, value, len);
	}

	public int jniRpcSDKEPGetData(int tag, byte[] out, int max) {
		return jniemvgetdata(tag, out, max);
	}

	public int jniRpcSDKEPFetchData(int[] tags, int count, byte[] out, int max) {
		return jniemvFetchData(tags, count, out, max);
	}

	public int jniRpcSDKEPICCGetDataByTagName(int tag, byte[] content, int[] len) {
		return jniemvICCGetDataByTagName(tag, content, len);
	}

	public int jniRpcSDKEPErrorCode() {
		return errorCode;
	}

	// ---- contact transaction

	public int jniemvInitialize(String profilePath, emv_oper operator) {
		oper = operator;
		data.clear();
		return 0;
	}

	public int jniRpcSDKEntryPointInitialize(String profilePath, emv_oper operator) {
		oper = operator;
		return 0;
	}

	public int jniemvSetDebugMode(int mode) {
		return 0;
	}

	public int jniemvStart(emv_opt opt) {
		int ret;
		if (opt._seq_to == 1) {
			data.clear();
			online = false;
			ret = readCard(opt._request_amt != 0, opt._trans_type);
		} else if (online && opt._online_result != 0) {
			online = false;
			ret = complete(opt);
		} else {
			ret = verifyAndAskCard();
			online = ret == 3;
		}
		errorCode = ret < 0 ? ret : 0;
		return ret;
	}

	public int jniemvSuspend(int status) {
		return 0;
	}

	// First pass: power up, select an application, read its records, take the amount.
	private int readCard(boolean askAmount, byte transType) {
		if (oper.emv_icc_powerup(new int[1]) != 0) {
			return -3;
		}
		List<emvparam> found = new ArrayList<emvparam>();
		List<byte[]> fcis = new ArrayList<byte[]>();
		for (emvparam p : aids) {
			byte[] fci = select(p);
			if (fci != null) {
				found.add(p);
				fcis.add(fci);
			}
		}
		if (found.isEmpty()) {
			return -6;
		}
		int k = 0;
		if (found.size() > 1) {
			candidate[] cs = new candidate[found.size()];
			for (int i = 0; i < cs.length; i++) {
				cs[i] = new candidate();
				cs[i]._enable = 1;
				cs[i]._aid_len = found.get(i)._aid_len;
				System.arraycopy(found.get(i)._aid, 0, cs[i]._aid, 0, cs[i]._aid_len);
				Map<Integer, byte[]> fci = new LinkedHashMap<Integer, byte[]>();
				store(fcis.get(i), 0, fcis.get(i).length, fci);
				byte[] label = fci.containsKey(0x50) ? fci.get(0x50) : new byte[0];
				cs[i]._preferred_name_len = (byte) Math.min(label.length, cs[i]._preferred_name.length);
				System.arraycopy(label, 0, cs[i]._preferred_name, 0, cs[i]._preferred_name_len);
			}
			k = oper.candidate_sel(cs, cs.length, 0);
			if (k < 0 || k >= cs.length) {
				return -7;
			}
			fcis.set(k, select(found.get(k)));
			if (fcis.get(k) == null) {
				return -8;
			}
		}
		emvparam app = found.get(k);
		store(fcis.get(k), 0, fcis.get(k).length, data);
		data.put(0x9F06, Arrays.copyOf(app._aid, app._aid_len));
		// This stub reads records 1, 2 and onward of SFI 1 (P2 0C) until the card refuses, and
		// sends no GET PROCESSING OPTIONS; an EMV kernel reads only the records named in the
		// card's AFL (tag 94).
		for (int n = 1; ; n++) {
			byte[] rec = apdu(new byte[]{0x00, (byte) 0xB2, (byte) n, 0x0C, 0x00});
			if (rec == null) {
				break;
			}
			store(rec, 0, rec.length, data);
		}
		data.put(0x9C, new byte[]{transType9C});
		data.put(0x9A, BytesUtils.hexStringToBytes(new SimpleDateFormat("yyMMdd").format(new Date())));
		data.put(0x9F33, app._cap.clone());
		data.put(0x9F35, new byte[]{app._type});
		data.put(0x9F1A, app._term_country_code.clone());
		data.put(0x5F2A, app._trans_curr_code.clone());
		data.put(0x9F1E, app._ifd_serial_num.clone());
		data.put(0x9F1C, app._terminal_id.clone());
		if (askAmount) {
			byte[] amount = new byte[6];
			byte[] cashback = new byte[6];
			if (oper.emv_get_bcdamt(transType, amount, cashback) < 0) {
				return -7;
			}
			data.put(0x9F02, amount);
			data.put(0x9F03, cashback);
		}
		data.put(0x9F41, BytesUtils.hexStringToBytes(String.format("%08d", oper.inc_tsc())));
		return 0;
	}

	// Second pass: cardholder verification, then the first GENERATE AC asking for an ARQC.
	private int verifyAndAskCard() {
		byte[] tvr = new byte[5];
		byte[] tsi = new byte[2];
		// Offline data authentication is never attempted here and the stored CAPKs go unused,
		// whereas an EMV kernel performs it when the card and terminal support it.
		tvr[0] = (byte) 0x80; // offline data authentication not performed
		tsi[0] = 0x08; // terminal risk management performed
		byte[] cvm = data.get(0x8E);
		data.put(0x9F34, new byte[]{0x3F, 0x00, 0x00});
		// Only the first CVM rule is checked, and only for online PIN, whereas an EMV kernel works
		// through the whole CVM list and its conditions.
		if (cvm != null && cvm.length >= 10 && (cvm[8] & 0x3F) == 0x02) {
			byte[] pin = new byte[8];
			if (oper.emv_get_pinentry(3, new publickey(), pin) < 0) {
				return -13;
			}
			tvr[2] |= 0x04; // online PIN entered
			tsi[0] |= 0x40; // cardholder verification performed
			data.put(0x9F34, new byte[]{cvm[8], cvm[9], 0x00});
		}
		data.put(0x95, tvr);
		data.put(0x9B, tsi);
		byte[] un = new byte[4];
		new SecureRandom().nextBytes(un);
		data.put(0x9F37, un);
		int cid = generateAc(0x80, new byte[0]);
		if (cid < 0) {
			return -15;
		}
		return cid == 0x80 ? 3 : cid == 0x40 ? 1 : 2;
	}

	// Completion: issuer scripts around the second GENERATE AC, TC when approved online.
	private int complete(emv_opt opt) {
		boolean approved = opt._online_result == 6;
		if (opt._online_result != 5) {
			data.put(0x8A, opt._auth_resp_code.clone());
		}
		ByteArrayOutputStream results = new ByteArrayOutputStream();
		runScripts(opt, 0x71, results);
		int cid = generateAc(approved ? 0x40 : 0x00, data.containsKey(0x8A) ? data.get(0x8A) : new byte[2]);
		runScripts(opt, 0x72, results);
		if (results.size() > 0) {
			data.put(0xDF31, results.toByteArray());
		}
		return approved && cid == 0x40 ? 1 : 2;
	}

	private void runScripts(emv_opt opt, int which, ByteArrayOutputStream results) {
		List<int[]> scripts = tlv(opt._field55, 0, opt._field55_len);
		for (int[] s : scripts) {
			if (s[0] != which) {
				continue;
			}
			byte[] id = new byte[4];
			int result = 0x20, seq = 0;
			for (int[] c : tlv(opt._field55, s[1], s[1] + s[2])) {
				if (c[0] == 0x9F18) {
					System.arraycopy(opt._field55, c[1], id, 0, Math.min(4, c[2]));
				} else if (c[0] == 0x86 && result == 0x20) {
					seq++;
					if (apdu(Arrays.copyOfRange(opt._field55, c[1], c[1] + c[2])) == null) {
						result = 0x10 | Math.min(seq, 15);
						data.get(0x95)[4] |= which == 0x71 ? 0x20 : 0x10;
					}
				}
			}
			data.get(0x9B)[0] |= 0x04; // script processing performed
			results.write(result);
			results.write(id, 0, 4);
		}
	}

	// GENERATE AC with the amounts, TVR, date, type and unpredictable number; returns the CID.
	private int generateAc(int p1, byte[] before) {
		ByteArrayOutputStream cdol = new ByteArrayOutputStream();
		cdol.write(before, 0, before.length);
		// This stub sends a fixed data list, whereas an EMV kernel builds the GENERATE AC data
		// from the card's CDOL1 or CDOL2 (tags 8C, 8D).
		int[][] dol = {{0x9F02, 6}, {0x9F03, 6}, {0x9F1A, 2}, {0x95, 5}, {0x5F2A, 2}, {0x9A, 3}, {0x9C, 1}, {0x9F37, 4}};
		for (int[] d : dol) {
			byte[] v = data.containsKey(d[0]) ? data.get(d[0]) : new byte[0];
			cdol.write(Arrays.copyOf(v, d[1]), 0, d[1]);
		}
		byte[] body = cdol.toByteArray();
		byte[] cmd = new byte[body.length + 6];
		System.arraycopy(new byte[]{(byte) 0x80, (byte) 0xAE, (byte) p1, 0x00, (byte) body.length}, 0, cmd, 0, 5);
		System.arraycopy(body, 0, cmd, 5, body.length);
		byte[] resp = apdu(cmd);
		if (resp == null) {
			return -1;
		}
		data.get(0x9B)[0] |= 0x20; // card risk management performed
		store(resp, 0, resp.length, data);
		return data.containsKey(0x9F27) ? data.get(0x9F27)[0] & 0xC0 : -1;
	}

	private byte[] select(emvparam p) {
		byte[] cmd = new byte[p._aid_len + 6];
		System.arraycopy(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, p._aid_len}, 0, cmd, 0, 5);
		System.arraycopy(p._aid, 0, cmd, 5, p._aid_len);
		return apdu(cmd);
	}

	// Sends a command through the operator; the response data when the card answers 90 00.
	private byte[] apdu(byte[] cmd) {
		byte[] out = new byte[258];
		int n = oper.emv_icc_rw(cmd.length, cmd, out.length, out, 0);
		if (n < 2 || out[n - 2] != (byte) 0x90 || out[n - 1] != 0x00) {
			return null;
		}
		return Arrays.copyOf(out, n - 2);
	}

	// ---- contactless

	public int jniRpcClssPreProcess(ep_opt opt, rf_transdata trans) {
		if (oper == null || aids.isEmpty()) {
			return -2;
		}
		data.clear();
		transType9C = opt.ucTransType;
		data.put(0x9F02, BytesUtils.hexStringToBytes(String.format("%012d", trans.nAmount)));
		data.put(0x9F03, BytesUtils.hexStringToBytes(String.format("%012d", trans.nAmountOther)));
		return 16;
	}

	public int jniRpcClssGetResult(ep_opt opt, rf_transdata trans) {
		// Contactless reads reuse the contact SELECT and READ RECORD path here, with no PPSE
		// selection and no per-scheme kernel flow as an EMV contactless entry point has.
		int ret = readCard(false, opt.ucTransType);
		errorCode = ret < 0 ? ret : 0;
		if (ret == 0) {
			trans.usKernelId[0] = findAid(data.get(0x9F06)).KernelId[0];
			byte[] cvm = data.get(0x8E);
			if (cvm != null && cvm.length >= 10 && (cvm[8] & 0x3F) == 0x02) {
				opt._OP_cvm = 0x20;
			}
		}
		return ret;
	}

	public int jniRpcSDKEntryPointSuspend(int status) {
		return 0;
	}

	public int jniRpcSDKPayPassSuspend(int status) {
		return 0;
	}

	public int jniRpcSDKPayWaveSuspend(int status) {
		return 0;
	}

	public int jniRpcSDKQpbocSuspend(int status) {
		return 0;
	}

	public int jniRpcSDKExpressPaySuspend(int status) {
		return 0;
	}

	public int jniRpcSDKDiscoverPaySuspend(int status) {
		return 0;
	}

	public int jniRpcDeleteEmvTransLog() {
		return 0;
	}

	public int jniRpcExportEmvDebugLog() {
		return 0;
	}

	// ---- versions

	public String jniemvgetVersion() {
		return NAME + "contact";
	}

	public String jniRpcSDKEPGetVersion() {
		return NAME + "entry point";
	}

	public String jniRpcSDKPPGetVersion() {
		return NAME + "PayPass";
	}

	public String jniRpcSDKPWGetVersion() {
		return NAME + "payWave";
	}

	public String jniRpcSDKQpbocGetVersion() {
		return NAME + "qPBOC";
	}

	public String jniRpcSDKXPGetVersion() {
		return NAME + "ExpressPay";
	}

	public String jniRpcSDKDPGetVersion() {
		return NAME + "D-PAS";
	}

	public String jniRpcSDKEPGetCLL2Status() {
		return NAME + "no contactless level 2";
	}

	// ---- helpers

	private static emvparam findAid(byte[] aid) {
		for (emvparam p : aids) {
			if (Arrays.equals(Arrays.copyOf(p._aid, p._aid_len), aid)) {
				return p;
			}
		}
		return null;
	}

	private static emvparam findAid(emvparam p) {
		return findAid(Arrays.copyOf(p._aid, p._aid_len));
	}

	// Copies every field; arrays element by element into the target's own arrays.
	private static void copy(Object from, Object to) {
		try {
			for (Field f : from.getClass().getFields()) {
				if (f.getType() == byte[].class) {
					System.arraycopy(f.get(from), 0, f.get(to), 0, ((byte[]) f.get(from)).length);
				} else {
					f.set(to, f.get(from));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	// BER-TLV at one level: {tag, value offset, value length} for each item; 00 and FF pad skipped.
	private static List<int[]> tlv(byte[] b, int off, int end) {
		List<int[]> list = new ArrayList<int[]>();
		while (off < end) {
			if (b[off] == 0x00 || b[off] == (byte) 0xFF) {
				off++;
				continue;
			}
			int tag = b[off++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (b[off] & 0xFF);
				} while ((b[off++] & 0x80) != 0);
			}
			int len = b[off++] & 0xFF;
			if ((len & 0x80) != 0) {
				int n = len & 0x7F;
				for (len = 0; n > 0; n--) {
					len = (len << 8) | (b[off++] & 0xFF);
				}
			}
			list.add(new int[]{tag, off, Math.min(len, end - off)});
			off += len;
		}
		return list;
	}

	// Puts the primitive tags into the store, looking inside templates.
	private static void store(byte[] b, int off, int end, Map<Integer, byte[]> into) {
		for (int[] t : tlv(b, off, end)) {
			int first = t[0];
			while (first > 0xFF) {
				first >>= 8;
			}
			if ((first & 0x20) != 0) {
				store(b, t[1], t[1] + t[2], into);
			} else {
				into.put(t[0], Arrays.copyOfRange(b, t[1], t[1] + t[2]));
			}
		}
	}
}

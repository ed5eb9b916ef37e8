/*
 * Wraps one EmvJNIService instance for a payment terminal: it loads terminal parameters, AIDs and
 * CA public keys into the native cores and reads card data back out after a transaction.
 * initEmvEnv must run first, because it creates the EmvCoreOperator that receives core callbacks
 * and that getPanFrom5A and getPinBlock later dereference. The configuration setters read the
 * stored terminal record, change fields and write it back, and several of them then call
 * SyncAIDFile or SyncCAPKFile. The isRpc flag is cleared by startEmv and set by the contactless
 * pre-process and result calls. It routes the data get, set and fetch calls and emvGetErrorCode to
 * either the contact core or the entry-point (Rpc) functions. Bit options inside the parameter
 * byte arrays are set and cleared through icsOptSet and icsOptUnSet.
 */
package com.newland.pos.sdk.emv;

import android.content.Context;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.StringUtils;
import com.newland.pos.sdk.util.TLVUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emv模块, 完成emv处理流程
 *
 */
public class EmvModule {
	// emv核心处理类
	private EmvJNIService emvcore = new EmvJNIService();
	/**
	 * 是否是RPC交易
	 */
	private boolean isRpc= false;
	/**
	 * 获得Emv版本
	 * 
	 * @return
	 */
	public String getEmvVersion() {
		return emvcore.jniemvgetVersion();
	}

	/**
	 * 设置ICS参数
	 */
	public static void setICS(emvparam params){
		// Zeroes the whole array first, so only the masks named below end up set. Each constant
		// packs a byte index in its high byte and a mask in its low byte: 0x302 sets mask 0x02 in
		// byte 3, and 0x601 touches byte 6. _ics therefore needs at least seven bytes, or the
		// bounds check silently skips the later calls.
		Arrays.fill(params._ics, (byte) 0);
		icsOptSet(params._ics, 0x80);
		icsOptSet(params._ics, 0x40);
		icsOptSet(params._ics, 0x20);
		icsOptSet(params._ics, 0x10);
		icsOptUnSet(params._ics, 0x08);
		icsOptSet(params._ics, 0x04);

		icsOptSet(params._ics, 0x180);
		icsOptSet(params._ics, 0x140);
		icsOptUnSet(params._ics, 0x120);
		icsOptSet(params._ics, 0x110);

		icsOptSet(params._ics, 0x280);
		icsOptSet(params._ics, 0x240);
		icsOptSet(params._ics, 0x220);
		icsOptSet(params._ics, 0x210);
		icsOptSet(params._ics, 0x208);

		icsOptSet(params._ics, 0x380);
		icsOptSet(params._ics, 0x340);
		icsOptSet(params._ics, 0x320);
		icsOptSet(params._ics, 0x310);
		icsOptUnSet(params._ics, 0x308);
		icsOptUnSet(params._ics, 0x304);
		icsOptSet(params._ics, 0x302);

		icsOptSet(params._ics, 0x480);
		icsOptUnSet(params._ics, 0x440);
		icsOptSet(params._ics, 0x420);
		icsOptUnSet(params._ics, 0x410);
		icsOptSet(params._ics, 0x408);
		icsOptSet(params._ics, 0x404);
		icsOptSet(params._ics, 0x402);
		icsOptSet(params._ics, 0x401);

		icsOptUnSet(params._ics, 0x580);
		icsOptSet(params._ics, 0x520);
		icsOptUnSet(params._ics, 0x508);
		icsOptSet(params._ics, 0x504);
		icsOptSet(params._ics, 0x502);

		icsOptUnSet(params._ics, 0x680);
		icsOptUnSet(params._ics, 0x640);
		icsOptSet(params._ics, 0x620);
		icsOptSet(params._ics, 0x602);
		icsOptUnSet(params._ics, 0x601);
	}

	/**
	 * 初始化emv参数
	 */
	public void initEmvParams() {
		emvparam params = new emvparam();
		// Every stored AID and CAPK is wiped before the terminal record is rebuilt, so AIDs and
		// keys must be loaded again after this method.
		clearAllAID();
		clearAllCAPK();
		// 读取终端配置信息
		int iRet =emvcore.jniSDKEPOperAID(params, 32);
		// A failed read (code 32, per the log text) is only logged. The method then continues with
		// the freshly constructed params object instead of the stored record.
		if(iRet !=0){
			LoggerUtils.e("failed to read trmnl config!"+iRet);
		}

		// 交易参考货币代码,交易参考货币指数
		Arrays.fill(params._trans_ref_conv, (byte) 0);

		params._script_dev_limit = 0;

		setICS(params);
		params._status = 0X02;
		// 是否支持电子现金
		params._ec_indicator = 1;

		// 终端类型
		params._type = 0x22;

		// 终端性能
		Arrays.fill(params._cap,(byte)0);
		// _cap is rebuilt the same way as _ics, across bytes 0 to 2: 0x208 sets mask 0x08 in byte
		// 2. setAID later adjusts bits in byte 1 of each AID's own copy.
		icsOptSet(params._cap,0x80);
		icsOptSet(params._cap,0x40);
		icsOptSet(params._cap,0x20);
		icsOptSet(params._cap,0x180);
		icsOptSet(params._cap,0x140);
		icsOptSet(params._cap,0x120);
		icsOptSet(params._cap,0x110);
		icsOptSet(params._cap,0x108);
		icsOptUnSet(params._cap,0x101);
		icsOptSet(params._cap,0x280);
		icsOptSet(params._cap,0x240);
		icsOptUnSet(params._cap,0x220);
		icsOptSet(params._cap,0x208);

		// 附加终端性能TERMINAL ADDITIONAL CAPABILITIES
		Arrays.fill(params._add_cap,(byte)0);
		// _add_cap uses bytes 0 to 4. For example, 0x401 sets mask 0x01 in byte 4, the only bit
		// set in that byte.
		icsOptSet(params._add_cap,0x80);
		icsOptSet(params._add_cap,0x40);
		icsOptSet(params._add_cap,0x10);
		icsOptSet(params._add_cap,0x280);
		icsOptSet(params._add_cap,0x240);
		icsOptSet(params._add_cap,0x220);
		icsOptSet(params._add_cap,0x210);
		icsOptSet(params._add_cap,0x380);
		icsOptUnSet(params._add_cap,0x340);
		icsOptSet(params._add_cap,0x320);
		icsOptUnSet(params._add_cap,0x310);
		icsOptUnSet(params._add_cap,0x302);
		icsOptUnSet(params._add_cap,0x301);
		icsOptUnSet(params._add_cap,0x480);
		icsOptUnSet(params._add_cap,0x440);
		icsOptUnSet(params._add_cap,0x420);
		icsOptUnSet(params._add_cap,0x410);
		icsOptUnSet(params._add_cap,0x408);
		icsOptUnSet(params._add_cap,0x404);
		icsOptUnSet(params._add_cap,0x402);
		icsOptSet(params._add_cap,0x401);

		// POS入口模式 9F39
		params._pos_entry = 0x05;
		System.arraycopy(new byte[]{}, 0, params._acq_id, 0, 6);
		System.arraycopy(new byte[]{}, 0, params._mer_category_code, 0, 2);
		System.arraycopy("123456789012345".getBytes(), 0, params._merchant_id, 0, 15);

		System.arraycopy(new byte[]{}, 0, params._trans_curr_code, 0, 2);
		params._trans_curr_exp = 2;

		System.arraycopy(new byte[]{}, 0, params._trans_ref_curr_code, 0, 2);
		params._trans_ref_curr_exp = 2;

		System.arraycopy(new byte[]{}, 0, params._term_country_code, 0, 2);
		System.arraycopy("".getBytes(), 0, params._ifd_serial_num, 0, 8);
		System.arraycopy("12345678".getBytes(), 0, params._terminal_id, 0, 8);
		params._fallback_posentry = (byte) 0x80;

		params._limit_exist = 0;
		System.arraycopy(new byte[]{}, 0, params._ec_limit, 0, 6);
		System.arraycopy(new byte[]{}, 0, params._cl_limit, 0, 6);
		System.arraycopy(new byte[]{}, 0, params._cl_offline_limit, 0, 6);
		System.arraycopy(new byte[]{}, 0, params._cvm_limit, 0, 6);

		// 交易属性
		Arrays.fill(params._trans_prop,(byte)0);
		// Transaction properties use bytes 0 to 3. For example, 0x380 sets mask 0x80 in byte 3.
		icsOptUnSet(params._trans_prop,0x80);
		icsOptUnSet(params._trans_prop,0x40);
		icsOptSet(params._trans_prop,0x20);
		icsOptSet(params._trans_prop,0x10);
		icsOptUnSet(params._trans_prop,0x08);
		icsOptSet(params._trans_prop,0x02);
		icsOptSet(params._trans_prop,0x180);
		icsOptSet(params._trans_prop,0x240);
		icsOptSet(params._trans_prop,0x380);

		params._status_check = 0x00;
		// 值为1，表示支持0金额
		params.ZeroAmountAllow = 1;
		//aid len
		params._aid_len = 0x10;
		System.arraycopy(new byte[]{}, 0, params._threshold_value, 0, 4);
		// 应用版本
		System.arraycopy(new byte[]{}, 0, params._app_ver, 0, 2);

		// 缺省DDOL
		System.arraycopy(new byte[]{}, 0, params._default_ddol, 0, 11);
		params._default_ddol_len = 0x0B;

		// 缺省TDOL
		System.arraycopy(new byte[]{}, 0, params._default_tdol, 0, 3);
		params._default_tdol_len = 0x03;

		//UDOL
		System.arraycopy(new byte[]{}, 0, params.DefaultUdol, 0, 3);
		params.DefaultUdolLen=0x03;

		//mag app ver
		System.arraycopy(new byte[]{}, 0, params.MagAppVer, 0, 2);
		System.arraycopy(new byte[]{}, 0, params.PwConfig, 0, 2);

		//payment kernel id
		System.arraycopy(new byte[]{}, 0, params.KernelId, 0, 8);
		params.CapNoCvm = 8;
		//app sel indicator
		params._app_sel_indicator = 1;
		// Kernel Configuration
		params.KernelConfig = (byte) 0x20;
		// The record is written back with code 64. A failure is only logged, and both sync calls
		// below run either way.
		int iRet2 =emvcore.jniSDKEPOperAID(params, 64);
		if(iRet2 !=0){
			LoggerUtils.e("failed to init trmnl params!"+iRet2);
		}
		SyncAIDFile();
		SyncCAPKFile();
	}

	/**
	 * Emv初始化
	 * 
	 * @param listener
	 */

	public void initEmvEnv(EmvUiListener listener, String profilePath, boolean isOpenEmvDebug) {
		LoggerUtils.d("profilePath:" + profilePath);
		// profile路径存在核查
		File dir = new File(profilePath);
		// Makes sure profilePath is a directory. A regular file already at that path is deleted
		// and replaced by a directory. mkdir creates only the last path level and reports failure
		// only through its ignored return value.
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdir();
			}
		} else {
			dir.mkdir();
		}
		try {
			setOpenEmvDebug(isOpenEmvDebug);
			// The same operator instance is handed to both the contact core and the entry-point
			// core. If anything in this block throws, the exception is printed and swallowed, and
			// emvOperator may stay null.
			emvOperator = new EmvCoreOperator(listener);
			emvcore.jniemvInitialize(profilePath, emvOperator);
			int ret=emvcore.jniRpcSDKEntryPointInitialize(profilePath, emvOperator);
			LoggerUtils.d("jniRpcSDKEntryPointInitialize->start"+ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建AID列表
	 */
	public void buildAIDList() {
		LoggerUtils.d("");
		// Builds the contact core's list first and then the entry-point list. Both return codes
		// only go to the log.
		int iRet = emvcore.jniemvbuildAidList();
		LoggerUtils.d("" + iRet);
		LoggerUtils.d("111 jniRpcSDKEntryPointBuildAIDList->start");
		iRet = emvcore.jniRpcSDKEntryPointBuildAIDList();
		LoggerUtils.d("111 jniRpcSDKEntryPointBuildAIDList return: " + iRet);
		LoggerUtils.d("111 buildAIDList->end");
	}

	public boolean clearAllAID() {
		emvparam params = new emvparam();
		// Returns true only when the native call returns zero. A nonzero code is logged, not
		// thrown.
		int iRet = emvcore.jniSDKEPOperAID(params, 128);
		if (iRet != 0) {
			LoggerUtils.d("failed to"+" clear aids!" + iRet);
		}
		return iRet == 0;
	}

	public boolean clearAllCAPK() {
		capk key = new capk();
		int iRet = emvcore.jniSDKEPOperCAPK(key, 32);
		if (iRet != 0) {
			LoggerUtils.d("failed to clear capks!" + iRet);
		}
		return iRet == 0;
	}

	/**
	 * 设置AID
	 * 
	 * @param aidhex
	 * @return
	 * @throws Exception
	 */
	public boolean setAID(String aidhex, boolean ecEnabled) throws Exception {
		emvparam params = new emvparam();

		// The input is a hex string of concatenated TLVs. Tag 9F06 (the AID) is the only one whose
		// absence throws; any other missing mandatory tag returns false before anything is stored.
		EmvTLV[] dataList = TLVUtils.getTLVList(BytesUtils.hexToBytes(aidhex));
		byte[] value = TLVUtils.getValueFromTLVlist(0x9F06, dataList);
		if (value == null) {
			throw new Exception("aid should not be null!");
		}
		System.arraycopy(value, 0, params._aid, 0, value.length);
		params._aid_len = (byte) value.length;
		// 查找AID, 不存在时读取终端配置

		int aid_opt = emvcore.jniSDKEPOperAID(params, 16);
		// Tries to load an existing entry for this AID. If that fails, the terminal configuration
		// record is read instead and serves as the template for the new entry.
		if(aid_opt != 0) {
			aid_opt = emvcore.jniSDKEPOperAID(params, 32);
			if (aid_opt != 0) {
				LoggerUtils.e("failed to read trmnl config!" + aid_opt);
				return false;
			}
			LoggerUtils.d("111 jniemvOperAID params._status:" + params._status);
			LoggerUtils.d("111 jniemvOperAID params._ec_indicator:"+params._ec_indicator);

		}
		// The AID is copied again after the lookup or configuration read, so the requested AID
		// stays in params whatever those calls wrote.
		System.arraycopy(value, 0, params._aid, 0, value.length);
		params._aid_len = (byte) value.length;

		//9F08
		// 若应用版本为空, 则取用9F09
		value = TLVUtils.getValueFromTLVlist(0x9F08, dataList);
		// The application version comes from 9F08 when present and otherwise from 9F09. Only when
		// both are missing does the method fail.
		if (value == null) {
			LoggerUtils.d("");

			value = TLVUtils.getValueFromTLVlist(0x9F09, dataList);
			if (value == null) {
				LoggerUtils.d("");
				return false;
			}
		}
		// Each copy is capped at the destination length. A longer TLV value is truncated silently,
		// and a shorter one leaves the remaining bytes as they were.
		System.arraycopy(value, 0, params._app_ver, 0, Math.min(value.length, params._app_ver.length));

		//TAC-Default
		value = TLVUtils.getValueFromTLVlist(0xDF11, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		System.arraycopy(value, 0, params._tac_default, 0, Math.min(value.length, params._tac_default.length));

		//TAC-Online
		value = TLVUtils.getValueFromTLVlist(0xDF12, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		System.arraycopy(value, 0, params._tac_online, 0, Math.min(value.length, params._tac_online.length));

		//TAC-Denial
		value = TLVUtils.getValueFromTLVlist(0xDF13, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		System.arraycopy(value, 0, params._tac_denial, 0, Math.min(value.length, params._tac_denial.length));

		//Floor Limit
		value = TLVUtils.getValueFromTLVlist(0x9F1B, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		System.arraycopy(value, 0, params._floorlimit, 0, Math.min(value.length, params._floorlimit.length));

		//threshold value
		value = TLVUtils.getValueFromTLVlist(0xDF15, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		System.arraycopy(value, 0, params._threshold_value, 0, Math.min(value.length, params._threshold_value.length));

		//max threshold percent
		value = TLVUtils.getValueFromTLVlist(0xDF16, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		// Only the first byte is read, as BCD. A value of 0x50 gives 50 percent.
		params._max_target_percent = (byte) BytesUtils.bcdToInt(value[0]);

		//targetpercent
		value = TLVUtils.getValueFromTLVlist(0xDF17, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		params._target_percent = (byte) BytesUtils.bcdToInt(value[0]);
		//ddol
		value = TLVUtils.getValueFromTLVlist(0xDF14, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}


		// The DDOL length is capped at the buffer size and read back through & 0xff as unsigned.
		// This keeps lengths above 127, stored as negative bytes, from turning into a negative
		// copy count.
		params._default_ddol_len = (byte) Math.min(value.length, params._default_ddol.length);
		System.arraycopy(value, 0, params._default_ddol, 0, params._default_ddol_len & 0xff);
		// Sets kernel id byte 0, adjusts _cap byte 1 from the AID's first five bytes, and returns
		// the type code that decides electronic-cash support below.
		params._status = peekTypeByAid(params._aid, params._cap, params.KernelId);
		value = TLVUtils.getValueFromTLVlist(0xDF18, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		// DF18 is applied after peekTypeByAid, so its choice for bit 0x140 (byte 1, mask 0x40)
		// overrides whatever that method set.
		if (value[0] != 0x00) {
			icsOptSet(params._cap,0x140);
		} else {
			icsOptUnSet(params._cap,0x140);
		}
		//应用选择指示标志
		value = TLVUtils.getValueFromTLVlist(0xDF01, dataList);
		if (value == null) {
			LoggerUtils.d("");
			return false;
		}
		// The mapping is inverted: DF01 equal to 0x00 stores 1, and any other value stores 0.
		if (value[0] == 0x00) {
			params._app_sel_indicator = 1;
		} else {
			params._app_sel_indicator = 0;
		}
		//电子现金Terminal Transaction Limit
		params._limit_exist = 0;
		// The optional limits each add a flag to _limit_exist: 9F7B adds 0x01, DF20 adds 0x02,
		// DF19 adds 0x04 and DF21 adds 0x08. With only 9F7B and DF21 present the result is 0x09. A
		// tag present with an empty value adds no flag.
		value = TLVUtils.getValueFromTLVlist(0x9F7B, dataList);
		if (value != null) {
			System.arraycopy(value, 0, params._ec_limit, 0, Math.min(value.length, params._ec_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x01;
			}
			LoggerUtils.d("");
		}

		value = TLVUtils.getValueFromTLVlist(0xDF19, dataList);
		if (value != null) {
			System.arraycopy(value, 0, params._cl_offline_limit, 0, Math.min(value.length, params._cl_offline_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x04;
			}
		}

		//非接触Terminal Transaction Limit
		value = TLVUtils.getValueFromTLVlist(0xDF20, dataList);
		if (value != null) {
			System.arraycopy(value, 0, params._cl_limit, 0, Math.min(value.length, params._cl_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x02;
			}
		}

		//非接触Cvm Limit
		value = TLVUtils.getValueFromTLVlist(0xDF21, dataList);
		if (value != null) {
			System.arraycopy(value, 0, params._cvm_limit, 0, Math.min(value.length, params._cvm_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x08;
			}
		}
		LoggerUtils.d("params._status:" + params._status);
		// Electronic cash is enabled only when the type code is 2 and the caller passed ecEnabled.
		// Every other combination stores 0.
		if (params._status != 2) {
			params._ec_indicator = 0;
		} else {
			if (ecEnabled) {
				params._ec_indicator = 1;
			} else {
				params._ec_indicator = 0;
			}
		}
		LoggerUtils.d("params._ec_indicator:" + params._ec_indicator);
		// Stores the entry with code 2. This method does not call SyncAIDFile.
		int iRet = emvcore.jniSDKEPOperAID(params, 2);
		if(iRet !=0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Stores the caller's object unchanged, with none of the TLV parsing, defaults or kernel
	 * selection done by the string overload.
	 */
	public boolean setAID(emvparam params) {
		int iRet = emvcore.jniSDKEPOperAID(params, 2);
		return iRet == 0;
	}

	/**
	 * The argument 0 is the same file type that synKernalFile receives when called with 0.
	 */
	public boolean SyncAIDFile() {
		int iRet = emvcore.jniSyncRpcFiles(0);
		if (iRet != 0) {
			LoggerUtils.d("failed to"+" SyncAIDFile!" + iRet);
		}
		return iRet == 0;
	}

	/**
	 * 设置CAPK
	 * 
	 * @param capkhex
	 * @return
	 */
	public boolean setCAPK(String capkhex) {
		capk key = new capk();
		// Like setAID, parses a hex TLV string. Each mandatory tag missing is logged by its tag
		// name and makes the method return false before anything is stored.
		EmvTLV[] dataList = TLVUtils.getTLVList(BytesUtils.hexToBytes(capkhex));
		byte[] value = TLVUtils.getValueFromTLVlist(0x9F06, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0x9F06" );
			return false;
		}
		System.arraycopy(value, 0, key._rid, 0, Math.min(value.length, key._rid.length));

		value = TLVUtils.getValueFromTLVlist(0x9F22, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0x9F22" );
			return false;
		}
		// Only the first byte of 9F22 is used as the key index.
		key._index = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF05, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF05" );
			return false;
		}
		// 有效期: 8字节字符串, 4字节BCD或3字节BCD(补世纪0x20)
		if(value.length == 8)
		{
			// An 8-byte expiry is treated as ASCII hex digits and converted into 4 bytes. A 4-byte
			// value is copied as is. A 3-byte value is shifted to positions 1 to 3 behind a
			// leading 0x20. Any other length fails.
			String acvkDate=new String(value);
			LoggerUtils.d("setCAPK Date:"+acvkDate);
			System.arraycopy(BytesUtils.hexStringToBytes(acvkDate), 0, key._expired_date, 0, 4);
		}
		else if (value.length == 4) {
			System.arraycopy(value, 0, key._expired_date, 0, 4);
		} else if (value.length == 3) {
			key._expired_date[0] = 0x20;
			System.arraycopy(value, 0, key._expired_date, 1, 3);
		} else {
			LoggerUtils.d("setCAPK  else fail 0xDF05" );
			return false;
		}

		value = TLVUtils.getValueFromTLVlist(0xDF06, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF06" );
			return false;
		}
		key._hash_algorithm = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF07, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF07" );
			return false;
		}
		key._pk_algorithm = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF02, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF02" );
			return false;
		}
		// The modulus length is capped at the buffer size and read back as unsigned. A 248-byte
		// modulus is stored as the byte -8, and & 0xff turns it back into 248.
		key.pk_mod_len = (byte) Math.min(value.length, key.pk_modulus.length);
		System.arraycopy(value, 0, key.pk_modulus, 0, key.pk_mod_len & 0xff);

		value = TLVUtils.getValueFromTLVlist(0xDF04, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF04" );
			return false;
		}
		System.arraycopy(value, 0, key.pk_exponent, 0, Math.min(key.pk_exponent.length, value.length));
		// A one-byte exponent such as 0x03 ends up at index 2, with index 0 set to 0x00. Exponents
		// of two or more bytes are not shifted.
		if (value.length == 1) {
			// 单字节指数移到末位
			key.pk_exponent[2] = key.pk_exponent[0];
			key.pk_exponent[0] = 0x00;

		}

		value = TLVUtils.getValueFromTLVlist(0xDF03, dataList);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF03" );
			return false;
		}
		System.arraycopy(value, 0, key._hashvalue, 0, Math.min(key._hashvalue.length, value.length));

		//禁用标记 =0,启用 =1,禁用
		key._disable = 0x00;

		// Stores the key with code 2 and returns true only on a zero result. This method does not
		// call SyncCAPKFile.
		int iRet = emvcore.jniSDKEPOperCAPK(key, 2);
		if (iRet != 0) {
			LoggerUtils.d("failed to setCAPK:" + iRet);
			return false;
		}
		return iRet == 0;
	}

	public boolean setCAPK(capk key) {
		int iRet = emvcore.jniSDKEPOperCAPK(key, 2);
		if (iRet != 0) {
			LoggerUtils.d("failed to setCAPK:" + iRet);
			return false;
		}

		return true;
	}

	public boolean SyncCAPKFile() {
		int iRet = emvcore.jniSyncRpcFiles(1);
		if (iRet != 0) {
			LoggerUtils.d("" + iRet );
		}
		return iRet == 0;
	}

	// Index高字节为数组下标, 低字节为位掩码
	public static void icsOptSet(byte[] ics, int Index)
	{
		// Decodes the packed index: 0x140 becomes byte 1 and mask 0x40. A null array or a byte
		// index outside the array is ignored without error.
		int arrayIndex = Index>>8;
		int bitMask = Index&0xff;
		if(ics == null)
			return;
		if(arrayIndex < 0 || arrayIndex >= ics.length)
			return;
		ics[arrayIndex] |= bitMask;
	}

	public static void icsOptUnSet(byte[] ics, int Index)
	{
		// The mask is inverted before the AND, so only its own bits are cleared: ~0x40 leaves 0xBF
		// in the low byte.
		int arrayIndex = Index>>8;
		int bitMask = Index&0xff;
		if(ics == null)
			return;
		if(arrayIndex < 0 || arrayIndex >= ics.length)
			return;
		ics[arrayIndex] &= ~bitMask;
	}

	// 按RID设置内核ID和终端性能, 返回卡类型
	private byte peekTypeByAid(byte[] aid,byte[] cap,byte[] PaymentKernelId)
	{
		// Each branch writes only byte 0 of the kernel id and bits in cap byte 1. The branch that
		// sets kernel 0x04 never assigns retCode, so it returns the initial 0x20. Only the final
		// else path returns 0x02, the value setAID requires for electronic cash.
		int retCode = 0x20;
		if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
			PaymentKernelId[0] = 0x03;
			icsOptSet(cap, 0x180);
			icsOptSet(cap, 0x140);
			icsOptSet(cap, 0x120);
			icsOptSet(cap, 0x110);
			icsOptSet(cap, 0x108);
			icsOptSet(cap, 0x101);
			retCode = 0x04;
		} else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
			PaymentKernelId[0] = 0x02;
			icsOptSet(cap, 0x180);
			icsOptSet(cap, 0x140);
			icsOptSet(cap, 0x120);
			icsOptSet(cap, 0x110);
			icsOptSet(cap, 0x108);
			icsOptUnSet(cap, 0x101);
			retCode = 0x08;
		} else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
			retCode = 0x10;
			PaymentKernelId[0] = 0x05;
			icsOptSet(cap, 0x180);
			icsOptSet(cap, 0x140);
			icsOptSet(cap, 0x120);
			icsOptSet(cap, 0x110);
			icsOptSet(cap, 0x108);
			icsOptUnSet(cap, 0x101);
		} else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
			PaymentKernelId[0] = 0x04;
			icsOptSet(cap, 0x180);
			icsOptUnSet(cap, 0x140);
			icsOptSet(cap, 0x120);
			icsOptSet(cap, 0x110);
			icsOptUnSet(cap, 0x108);
			icsOptUnSet(cap, 0x101);
		} else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
			PaymentKernelId[0] = 0x20;
			icsOptSet(cap, 0x180);
			icsOptSet(cap, 0x140);
			icsOptSet(cap, 0x120);
			icsOptSet(cap, 0x110);
			icsOptSet(cap, 0x108);
			icsOptUnSet(cap, 0x101);
			retCode = 0x81;
		} else {
			if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
				PaymentKernelId[0] = 0x07;
				icsOptSet(cap, 0x180);
				icsOptSet(cap, 0x140);
				icsOptSet(cap, 0x120);
				icsOptUnSet(cap, 0x110);
				icsOptSet(cap, 0x108);
				icsOptSet(cap, 0x101);
			} else {
				LoggerUtils.v("111 Unknown Rid:" + BytesUtils.bytesToHex(aid, 5));
				PaymentKernelId[0] = 0x07;
				icsOptSet(cap, 0x180);
				icsOptSet(cap, 0x140);
				icsOptSet(cap, 0x120);
				icsOptUnSet(cap, 0x110);
				icsOptSet(cap, 0x108);
				icsOptSet(cap, 0x101);
			}
			retCode = 0x02;
		}
		LoggerUtils.d("111 kernelID:" + BytesUtils.bytesToHex(PaymentKernelId, 8));
		return (byte) retCode;
	}

	public String getPanFrom5A() {
		// Reads tag 5A as hex and cuts it at the first 'f' or 'F' padding nibble, so
		// "1234567890123F" becomes "1234567890123". The result is also pushed into emvOperator,
		// which must already exist.
		String panFrom5A=getEmvDataStr(0x5a);
		if(StringUtils.isEmpty(panFrom5A)){
			LoggerUtils.e("");
			return null;
		}
		for(int i=0;i<panFrom5A.length();i++){
			if(panFrom5A.charAt(i)=='f'||panFrom5A.charAt(i)=='F'){
				panFrom5A = panFrom5A.substring(0,i);
				break;
			}
		}
		emvOperator.setPan(panFrom5A);
		return panFrom5A;
	}

	/**
	 * 打包emv数据为55域数据
	 * 
	 * @param
	 * @return
	 */
	public String packField55(boolean reversal) {
		// Collects 21 fixed tags, plus 9F26 when reversal is false, for 22 tags in all. The array
		// has room for 30.
		int[] tag_list = new int[30];
		int fieldIndex = 0;
		// 密文信息数据
		tag_list[fieldIndex++] = 0x9F27;
		// 发卡行应用数据
		tag_list[fieldIndex++] = 0x9F10;
		// 不可预知数
		tag_list[fieldIndex++] = 0x9F37;
		// 应用交易计数器
		tag_list[fieldIndex++] = 0x9F36;
		// TVR
		tag_list[fieldIndex++] = 0x95;
		// 交易日期
		tag_list[fieldIndex++] = 0x9A;
		// 交易类型
		tag_list[fieldIndex++] = 0x9C;
		// 授权金额
		tag_list[fieldIndex++] = 0x9F02;
		// 交易货币代码
		tag_list[fieldIndex++] = 0x5F2A;
		// AIP
		tag_list[fieldIndex++] = 0x82;
		// 终端国家代码
		tag_list[fieldIndex++] = 0x9F1A;
		// 其它金额
		tag_list[fieldIndex++] = 0x9F03;
		// 终端性能
		tag_list[fieldIndex++] = 0x9F33;
		// CVM结果
		tag_list[fieldIndex++] = 0x9F34;
		// 终端类型
		tag_list[fieldIndex++] = 0x9F35;
		// IFD序列号
		tag_list[fieldIndex++] = 0x9F1E;
		// DF Name
		tag_list[fieldIndex++] = 0x84;
		// 应用版本号
		tag_list[fieldIndex++] = 0x9F09;
		// 交易序列号
		tag_list[fieldIndex++] = 0x9F41;
		tag_list[fieldIndex++] = 0x9F63;
		tag_list[fieldIndex++] = 0x9F6E;
		if (reversal == false) {
			// ARQC
			tag_list[fieldIndex++] = 0x9F26;
		}
		int tag_list_len = fieldIndex;
		// A 9216-byte output buffer (4096 * 2 + 1024). The native call returns how many bytes it
		// filled.
		byte[] data = new byte[4096 * 2 + 1024];
		int len = 0;
		if(isRpc)
			len = emvcore.jniRpcSDKEPFetchData(tag_list, tag_list_len, data, data.length);
		else
			len = emvcore.jniemvFetchData(tag_list, tag_list_len, data, data.length);
		// A zero or negative length gives an empty string, never null. Otherwise each fetched byte
		// becomes two hex characters.
		if (len <= 0) {
				return "";
		}
		byte[] field = new byte[len];
		System.arraycopy(data, 0, field, 0, field.length);
		return BytesUtils.bytesToHex(field);
	}

	/**
	 * 打包emv数据为冲正55域数据
	 *
	 * @param
	 * @return
	 */
	public String packReversalField55(boolean bNo8583) {
		// Sends four tags, or five when bNo8583 adds 9F36, to whichever core isRpc selects.
		int[] tag_list = new int[30];
		int fieldIndex = 0;

		tag_list[fieldIndex++] = 0x95;
		tag_list[fieldIndex++] = 0x9F1E;
		// IAD-1
		tag_list[fieldIndex++] = 0x9F10;

		if(bNo8583) {
			tag_list[fieldIndex++] = 0x9F36;
		}

		tag_list[fieldIndex++] = 0xDF31;
		int tag_list_len = fieldIndex;
		byte[] data = new byte[4096 * 2 + 1024];
		int len = 0;
		if(isRpc)
			len = emvcore.jniRpcSDKEPFetchData(tag_list, tag_list_len, data, data.length);
		else
			len = emvcore.jniemvFetchData(tag_list, tag_list_len, data, data.length);
		if (len <= 0) {
			return "";
		}
		byte[] field = new byte[len];
		System.arraycopy(data, 0, field, 0, field.length);
		return BytesUtils.bytesToHex(field);
	}

	/**
	 * 打包emv数据为脚本通知55域数据
	 *
	 * @return
	 */
	public String packScriptField55() {
		int fieldIndex = 0;
		// The tag count passed below is the literal 11, matching the eleven entries filled here.
		// Adding a tag means raising that literal as well, and the array holds at most 15.
		int[] tag_list = new int[15];

		tag_list[fieldIndex++] = 0x9F33;
		tag_list[fieldIndex++] = 0x9F37;
		tag_list[fieldIndex++] = 0x95;
		tag_list[fieldIndex++] = 0x9F1E;
		tag_list[fieldIndex++] = 0x9F10;
		tag_list[fieldIndex++] = 0x9F26;
		tag_list[fieldIndex++] = 0x9F36;
		tag_list[fieldIndex++] = 0x82;
		tag_list[fieldIndex++] = 0xDF31;
		tag_list[fieldIndex++] = 0x9F1A;
		tag_list[fieldIndex++] = 0x9A;
		byte[] data = new byte[4096 * 2 + 1024];
		int len = 0;
		if(isRpc)
			len = emvcore.jniRpcSDKEPFetchData(tag_list, 11, data, data.length);
		else
			len = emvcore.jniemvFetchData(tag_list, 11, data, data.length);
		if (len <= 0) {
			return "";
		}
		byte[] field = new byte[len];
		System.arraycopy(data, 0, field, 0, len);
		return BytesUtils.bytesToHex(field);
	}


	/**
	 * ARQC     16进制数据
	 */
	public String getArqc() {
		// Rewraps the 9F26 value as one TLV and returns it as hex.
		byte[] arqc = getEmvData(0x9f26);
		TLVUtils.PackTLV packTLV = TLVUtils.newPackTLV();
		packTLV.append(0x9f26,arqc);
		return BytesUtils.bytesToHex(packTLV.pack());
	}

	public void setEmvData(int tag, byte[] value) {
		if(isRpc) {
			LoggerUtils.d("111 setEmvRpcData");
			// value must be non-null, since its length is read for the native call.
			emvcore.jniRpcSDKEPSetData(tag, value, value.length);
			LoggerUtils.d("111 setEmvRpcData end");
		}
		else {
			LoggerUtils.d("111 setEmvData");
			emvcore.jniemvsetdata(tag, value, value.length);
			LoggerUtils.d("111 setEmvData end");
		}
	}

	/**
	 * 获取EMV的指定TAG数据
	 */

	public byte[] getEmvData(int tag) {
		// Values longer than 256 bytes cannot fit this buffer. A zero or negative return gives
		// null, and otherwise exactly the returned number of bytes is copied out.
		byte[] data = new byte[256];
		int iRet=-1;
		if(isRpc)
		{
			LoggerUtils.d("111 getEmvRpcData");
			iRet = emvcore.jniRpcSDKEPGetData(tag, data, data.length);
			LoggerUtils.d("111 getEmvRpcData end");
		}
		else {
			LoggerUtils.d("111 getEmvData");
			iRet = emvcore.jniemvgetdata(tag, data, data.length);
			LoggerUtils.d("111 getEmvData end");
		}

		if (iRet <= 0) {
			return null;
		}
		byte[] value = new byte[iRet];
		System.arraycopy(data, 0, value, 0, iRet);
		return value;
	}

	public String getEmvDataStr(int tag) {
		byte[] data = new byte[256];
		int iRet=-1;
		if(isRpc)
		{
			iRet = emvcore.jniRpcSDKEPGetData(tag, data, data.length);
		}
		else {
			iRet = emvcore.jniemvgetdata(tag, data, data.length);
		}

		if (iRet <= 0) {
			return null;
		}
		// Same lookup as getEmvData, but only the first iRet bytes are returned as hex, with no
		// trimming.
		return BytesUtils.bytesToHex(data, iRet);
	}

	/**
	 * Passes the arguments through unchanged to whichever core isRpc selects. The caller owns the
	 * buffer and its length.
	 */
	public int FetchData(int[] tag_list, int tag_list_len, byte[] outData, int outLen) {
		if(isRpc)
			return emvcore.jniRpcSDKEPFetchData(tag_list, tag_list_len, outData, outLen);
		else
			return emvcore.jniemvFetchData(tag_list, tag_list_len, outData, outLen);
	}

	public EmvCoreOperator getEmvOperator() {
		return emvOperator;
	}

	/**
	 * Stays null until initEmvEnv succeeds.
	 */
	private EmvCoreOperator emvOperator;



	/**
	 * 开始emv流程
	 * 
	 * @return 错误码
	 */
	public int startEmv(emv_opt opt) {
		emvparam params = new emvparam();
		// The configuration read's return code only goes to the log, and the params object is not
		// used afterwards.
		int iRet = emvcore.jniSDKEPOperAID(params, 32);
		LoggerUtils.d("" + iRet +"");


		// Clears isRpc before starting, so every later data call during this contact transaction
		// goes to the contact core.
		isRpc = false;
		LoggerUtils.d("111 startEmv");
		int code = emvcore.jniemvStart(opt);
		LoggerUtils.d("" + code);
		return code;
	}

	/**
	 * Emv流程挂起
	 * 
	 * @param status
	 *            EMV状态
	 * @return 错误码
	 */
	public int emvSuspend(int status) {
		LoggerUtils.d("111 emvSuspend");
		return emvcore.jniemvSuspend(status);
	}

	public int emvGetErrorCode() {
		if(isRpc) {
			// The error code is queried twice, once for the log and once for the return value.
			LoggerUtils.d("111 emvcore.jniRpcSDKEPErrorCode():"+emvcore.jniRpcSDKEPErrorCode());
			return emvcore.jniRpcSDKEPErrorCode();
		}
		else {
			LoggerUtils.d("111 emvcore.jniemvErrorCode():"+emvcore.jniemvErrorCode());
			return emvcore.jniemvErrorCode();
		}
	}

	/**
	 * 按标签读取IC卡数据
	 * 
	 * @param count
	 * @param content
	 *            输出的标签数据
	 * @param len
	 * @return
	 */
	public int emvICCGetDataByTagName(int count, byte[] content, int[] len) {
		int iRet = emvcore.jniemvICCGetDataByTagName(count, content, len);
		LoggerUtils.d("" + iRet + " count:" + count + " len:" + len);
		return iRet;
	}


	/**
	 * 获取emv下支持的AID列表
	 * 
	 * @return
	 */
	public List<emvparam> getAIDList() {
		List<emvparam> list = new ArrayList<emvparam>();
		// Asks for the count and then fetches each entry by index into a new object. Return codes
		// from jniGetAID are ignored, so every index yields a list element.
		int count = emvcore.jniGetAIDCount();
		for (int i = 0; i < count; i++) {
			emvparam param = new emvparam();
			emvcore.jniGetAID(i, param);
			list.add(param);
		}
		return list;
	}

	public List<capk> getCAPKList() {
		List<capk> list = new ArrayList<capk>();
		// Same index-based walk as getAIDList, for the stored keys.
		int count = emvcore.jniGetCAPKCount();
		for (int i = 0; i < count; i++) {
			capk param = new capk();
			emvcore.jniGetCAPK(i, param);
			list.add(param);
		}
		return list;
	}

	/**
	 * Lets callers override the routing that startEmv and the contactless calls otherwise set.
	 */
	public void setRpc(boolean isRpc) {
		this.isRpc = isRpc;
	}
	public boolean emvSetTerminalId(String terminalId) {
		emvparam params = new emvparam();
		LoggerUtils.d("" + terminalId + "]");
		int iRet = emvcore.jniSDKEPOperAID(params, 32);
		if ( iRet!= 0)
		{
			LoggerUtils.d("");
			return false;
		}
		// The length is checked after the record is read, and shorter ids are rejected. Only the
		// first 8 bytes are compared and stored.
		if (terminalId.length() < 8)
		{
			return false;
		}
		// The record is written and the AID file synced only when the stored id differs, so
		// repeated calls with the same id change nothing.
		if (!BytesUtils.compareBytes(BytesUtils.getBytes(terminalId),params._terminal_id,8))
		{
			LoggerUtils.d("222 emvSetTerminalId->开始更新");
			System.arraycopy(BytesUtils.getBytes(terminalId), 0, params._terminal_id, 0, 8);
			iRet = emvcore.jniSDKEPOperAID(params, 64);
			if (iRet != 0) {
				LoggerUtils.d("");
				return false;
			}
			SyncAIDFile();
		}

		return true;
	}
	public boolean emvSetMerchantId(String merchantId) {
		emvparam params = new emvparam();
		LoggerUtils.d("" + merchantId + "]");
		int iRet = emvcore.jniSDKEPOperAID(params, 32);
		if ( iRet!= 0)
		{
			LoggerUtils.d("");
			return false;
		}
		// Same pattern as emvSetTerminalId, using the first 15 bytes of the merchant id.
		if (merchantId.length() < 15)
		{
			return false;
		}
		if (!BytesUtils.compareBytes(BytesUtils.getBytes(merchantId),params._merchant_id,15))
		{
			LoggerUtils.d("222 emvSetMerchantId->开始更新");
			System.arraycopy(BytesUtils.getBytes(merchantId), 0, params._merchant_id, 0, 15);
			iRet = emvcore.jniSDKEPOperAID(params, 64);
			if (iRet != 0) {
				LoggerUtils.d("");
				return false;
			}
		SyncAIDFile();
		}

		return true;
	}
	// 设置商户名称 传的byte长度 限制在20为了防止溢出
	public boolean emvSetMerchantName(String merchantName) {
		emvparam params = new emvparam();
		LoggerUtils.d("" + merchantName + "]");
		int iRet = emvcore.jniSDKEPOperAID(params, 32);
		if (iRet != 0) {
			LoggerUtils.d("");
			return false;
		}
		byte[] buffer = BytesUtils.getBytes(merchantName);
		LoggerUtils.d("222 emvSetMerchantName->开始更新");
		Arrays.fill(params._merchant_name, (byte) 0); // no bytes of a longer old name stay
		// Copies at most 20 bytes: a 25-byte name stores 20 bytes, and a 12-byte name stores 12.
		// The record is written and synced on every call, without comparing to the old name.
		System.arraycopy(buffer, 0, params._merchant_name, 0, buffer.length<21?buffer.length:20);
		iRet = emvcore.jniSDKEPOperAID(params, 64);
		if (iRet != 0) {
			LoggerUtils.d("");
			return false;
		}
		SyncAIDFile();
		return true;
	}
	public boolean emvSetSupportEc(boolean isSupport) {
		emvparam params = new emvparam();
		LoggerUtils.d("dd emvSetSupportEc->设置是否支持电子现金:" + isSupport);
		int iRet = emvcore.jniSDKEPOperAID(params, 32);
		if (iRet != 0) {
			LoggerUtils.d("");
			return false;
		}

		byte value;
		if (isSupport) {
			value = 0x01;
		} else {
			value = 0x00;
		}
		// The record is written only when the flag changes. Unlike the id and name setters, this
		// method does not call SyncAIDFile.
		if (params._ec_indicator != value) {
			params._ec_indicator = value;
			iRet = emvcore.jniSDKEPOperAID(params, 64);
			if (iRet != 0) {
				LoggerUtils.d("");
				return false;
			}
		}
		return true;
	}
	protected void emvSet9CTransType(byte Type) {
		LoggerUtils.d("" + BytesUtils.byteToHex(Type) + "]");
		emvcore.jniemvset9CTransType(Type);
	}

	public void clearEmvLog(Context context) {
		LoggerUtils.d(""+context.getFilesDir()+File.separator+""+File.separator+"");
		File file = new File(context.getFilesDir()+File.separator+""+File.separator+"");
		file.delete();
		LoggerUtils.d("111 jniRpcDeleteEmvTransLog->");
		// After the file deletion above, the Rpc side's transaction log is removed through its own
		// call.
		emvcore.jniRpcDeleteEmvTransLog();
		LoggerUtils.d("111 jniRpcDeleteEmvTransLog->end");
	}
	public void setOpenEmvDebug(boolean isOpen) {
		// debug开关
		LoggerUtils.d("111 isOpenEmvDebug:" + isOpen);
		// Maps the flag to 1 or 0 for the native debug mode.
		if (isOpen) {
			LoggerUtils.d("");
			emvcore.jniemvSetDebugMode(1);
		} else {
			LoggerUtils.d("");
			emvcore.jniemvSetDebugMode(0);
		}
	}

	public int sdkClssPreProcess(ep_opt opt, rf_transdata rfout) {
		// Sets isRpc before the contactless pre-process, so the data calls that follow read from
		// the entry-point core.
		isRpc = true;
		LoggerUtils.d("111 jniRpcClssPreProcess->start");
		int code = emvcore.jniRpcClssPreProcess(opt, rfout);
		LoggerUtils.d("" + code);
		return code;
	}


	public int sdkClssGetResult(ep_opt opt, rf_transdata rfout) {
		isRpc = true;
		LoggerUtils.d("111 jniRpcClssGetResult->start");
		int code = emvcore.jniRpcClssGetResult(opt, rfout);
		LoggerUtils.d("111 jniRpcClssGetResult->ret:" + code);
		return code;
	}


	public int sdkEntryPointSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKEntryPointSuspend->start");
		// Each of these suspend methods forwards status to its own native suspend call and returns
		// that call's code unchanged.
		int iRet = emvcore.jniRpcSDKEntryPointSuspend(status);
		LoggerUtils.d("111 jniRpcSDKEntryPointSuspend->ret:"+iRet);
		return iRet;
	}
	public int sdkPayPassSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKPayPassSuspend->start");
		int iRet = emvcore.jniRpcSDKPayPassSuspend(status);
		LoggerUtils.d("111 jniRpcSDKPayPassSuspend->ret:"+iRet);
		return iRet;
	}
	public int sdkPayWaveSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKPayWaveSuspend->start");
		int iRet = emvcore.jniRpcSDKPayWaveSuspend(status);
		LoggerUtils.d("111 jniRpcSDKPayWaveSuspend->ret:"+iRet);
		return iRet;
	}
	public int sdkQpbocSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKQpbocSuspend->start");
		int iRet = emvcore.jniRpcSDKQpbocSuspend(status);
		LoggerUtils.d(""+iRet);
		return iRet;
	}
	public int sdkExpressSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKExpressPaySuspend->start");
		int iRet = emvcore.jniRpcSDKExpressPaySuspend(status);
		LoggerUtils.d("111 jniRpcSDKExpressPaySuspend->ret:"+iRet);
		return iRet;
	}
	public int sdkDiscoverSuspend(int status)
	{
		LoggerUtils.d("111 jniRpcSDKDiscoverPaySuspend->start");
		int iRet = emvcore.jniRpcSDKDiscoverPaySuspend(status);
		LoggerUtils.d("111 jniRpcSDKDiscoverPaySuspend->ret:"+iRet);
		return iRet;
	}
	public String getEntryPointVersion()
	{
		return emvcore.jniRpcSDKEPGetVersion();
	}
	public String getPayPassVersion()
	{
		return emvcore.jniRpcSDKPPGetVersion();
	}
	public String getPayWaveVersion()
	{
		return emvcore.jniRpcSDKPWGetVersion();
	}
	public String getQpbocVersion()
	{
		return emvcore.jniRpcSDKQpbocGetVersion();
	}
	public String getExpressVersion()
	{
		return emvcore.jniRpcSDKXPGetVersion();
	}
	public String getDiscoverVersion()
	{
		return emvcore.jniRpcSDKDPGetVersion();
	}

	/**
	 * Always goes through the entry-point function, whatever isRpc says.
	 */
	public int getIccData(int tag, byte[] content, int[] len) {
		LoggerUtils.d("111 jniRpcSDKEPICCGetDataByTagName");
		int iRet = emvcore.jniRpcSDKEPICCGetDataByTagName(tag,  content, len);
		LoggerUtils.d("111 jniRpcSDKEPICCGetDataByTagName,ret=" + iRet);
		return iRet;
	}
	public String getCLL2Status()
	{
		LoggerUtils.d("");
		String status = emvcore.jniRpcSDKEPGetCLL2Status();
		LoggerUtils.d("" + status);
		return status;
	}

	public void exportEmvDebugLog()
	{
		LoggerUtils.d("111 jniRpcExportEmvDebugLog->");
		emvcore.jniRpcExportEmvDebugLog();
		LoggerUtils.d("111 jniRpcExportEmvDebugLog->end");
	}

	public String getPinBlock() {
		// Throws if initEmvEnv has not created the operator.
		return emvOperator.getPinBlock();
	}


	public boolean synKernalFile(int nKernalFileType) {
		LoggerUtils.d("111 SynKernalFile,type:"+nKernalFileType);
		// The caller chooses the file type. SyncAIDFile and SyncCAPKFile are the fixed cases 0 and
		// 1.
		int iRet = emvcore.jniSyncRpcFiles(nKernalFileType);
		if (iRet != 0) {
			LoggerUtils.e("111 failed to"+" SynKernalFile!" + iRet);
		}
		return iRet == 0;
	}
}

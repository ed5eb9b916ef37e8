/*
 * Wraps a terminal key store and its cipher operations behind one shared instance. Callers set a
 * current main key index, load main and work keys as hex strings, and then run MAC, DES and 3DES
 * operations that the native layer performs with the stored keys. The public key types MAC, PIN,
 * TDK and DATA are mapped to the native layer's own type codes before each work key load and each
 * keyed cipher call. Work key slot numbers come from the main key index held in a static field, so
 * they change whenever setCurrentMainKeyIndex is called. The soft* methods skip the native store
 * and run DES or 3DES in ECB without padding through the standard Java Cipher API, taking the key
 * as hex.
 */
package com.newland.pos.sdk.security;

import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全模块接口
 * 提供的功能主要有：密钥管理和加解密服务
 * 引用类型：单例
 */
public class SecurityModule{
	/*  CONSTANTS About Key Type  */
    public static final int MAC = 0;   // MAC密钥类型
    /**
     * These public codes differ from the codes sent to the native layer: MAC is 0 here but 1
     * natively and PIN is 1 here but 0 natively, while TDK and DATA keep 2 and 3 (see the switch
     * in each keyed method).
     */
    public static final int PIN = 1;   // PIN密钥类型
    public static final int TDK = 2;      // 磁道加密密钥类型
    public static final int DATA = 3;       // 数据加密密钥类型

    /*  MAC TYPE  */
    public static final int MAC_TYPE_ECB = 0;   // ECB算法
    public static final int MAC_TYPE_X99 = 1;   // X9.9算法
    public static final int MAC_TYPE_X919 = 2;  // X9.19算法
    public static final int MAC_TYPE_9606 = 3;  // 9606算法

    /**
     * ECB with NoPadding means input must already be a whole number of 8-byte blocks;
     * Cipher.doFinal throws IllegalBlockSizeException otherwise, and the soft* methods let that
     * exception reach the caller.
     */
    private static final String Algorithm_3DES = "DESede/ECB/NoPadding";
    private static final String Algorithm_DES = "DES/ECB/NoPadding";

    /*  DEFAULT WK INDEX  */
    private static final int DEFAULT_MAC_WK_INDEX = 1;
    private static final int DEFAULT_PIN_WK_INDEX = 2;
    private static final int DEFAULT_TRACK_WK_INDEX = 3;
    private static final int DEFAULT_DATA_WK_INDEX = 4;
    /**
     * Size of the slot group each main key owns. For example, with main key index 2 the MAC key is
     * slot 2*4+1=9 and the data key is slot 2*4+4=12.
     */
    private static final int WORKKEY_COUNT = 4;

    /**  主密钥的索引 */
    private static int mainKeyIndex = 0;

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private SecurityModule() {
    }

    /*  3DES加密(不填充) */
    private static byte[] encrypt3DESNoPadding(byte[] data, byte[] keybyte) throws Exception {
        try {
            // The caller's key is widened by build3DesKey first, so the provider always receives a
            // full 24-byte DESede key.
            SecretKey deskey = new SecretKeySpec(build3DesKey(keybyte), Algorithm_3DES);
            Cipher cipher = Cipher.getInstance(Algorithm_3DES);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // The stack trace is printed, but the exception is rethrown, so the caller still sees
            // the failure.
            e.printStackTrace();
            throw e;
        }
    }

    /** DES加密(不填充). */
    private static byte[] encryptDESNoPadding(byte[] data, byte[] keybyte) throws Exception{
        try {
            // No length check is made here; softdes and softundes require 8 key bytes before
            // calling.
            SecretKey deskey = new SecretKeySpec(keybyte, Algorithm_DES);
            Cipher cipher = Cipher.getInstance(Algorithm_DES);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Unlike the other three cipher helpers, this rethrows without printing the stack
            // trace.
            throw e;
        }
    }

    /**  DES解密(不填充). */
    private static byte[] decryptDESNoPadding(byte[] data, byte[] keybyte) throws Exception{
        try {
            SecretKey deskey = new SecretKeySpec(keybyte, Algorithm_DES);
            Cipher cipher = Cipher.getInstance(Algorithm_DES);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*  3DES解密(不填充) */
    private static byte[] decrypt3DESNoPadding(byte[] data, byte[] keybyte) throws Exception {
        try {
            SecretKey deskey = new SecretKeySpec(build3DesKey(keybyte), Algorithm_3DES);
            Cipher cipher = Cipher.getInstance(Algorithm_3DES);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*  构造3DES密钥 */
    private static byte[] build3DesKey(byte[] key) {
        byte key3Des[] = new byte[24];
        if (key.length == 16) {
            // A 16-byte key K1|K2 becomes K1|K2|K1: bytes 0..15 are copied, then bytes 0..7 again
            // into positions 16..23, which gives two-key 3DES.
            System.arraycopy(key, 0, key3Des, 0, key.length);
            System.arraycopy(key, 0, key3Des, 16, 8);
        } else if (key.length == 24) {
            // A 24-byte key is used unchanged as three separate DES keys.
            System.arraycopy(key, 0, key3Des, 0, key.length);
        } else {
            // Any other length, including a single 8-byte DES key, is rejected; the soft 3DES
            // methods only ever pass 16 bytes.
            throw new IllegalArgumentException("Des3Encrypt only support keylength:16,24");
        }
        return key3Des;
    }

    /**单例*/
    private static class InnerSecurityModule{
        /**
         * Initialization-on-demand holder: the instance is built the first time getInstance
         * touches this class, and JVM class initialization makes that creation thread-safe.
         */
        private static final SecurityModule INSTANCE = new SecurityModule();
    }

    /**
     * 获取单例
     *
     * @return the instance
     */
    public static SecurityModule getInstance() {
        return InnerSecurityModule.INSTANCE;
    }

    /**
     * 设定当前主密钥
     *
     * @param   index 主密钥的索引
     * @see         SecurityModule#getCurrentMainKeyIndex
     */
    public void setCurrentMainKeyIndex(int index) {
        // The native layer is told first; if that call throws, the Java-side index keeps its old
        // value.
        PublicLibJNIService.jnisetcurrentmainkeyindex(index);
        // mainKeyIndex is static, so every caller reads the same current index through
        // getCurrentMainKeyIndex.
        this.mainKeyIndex = index;
    }

    /**
     * 返回当前主密钥
     * @return 当前主密钥的索引
     * @see SecurityModule#setCurrentMainKeyIndex
     */
    public int getCurrentMainKeyIndex(){
        return mainKeyIndex;
    }

    /**
     * 计算工作密钥的索引.
     *
     * @param       index 子密钥的索引
     * @return 工作密钥的索引
     */
    private int getWorkKeyIndex(int index) {
        // For example, main key 0 gives slots 1 to 4 (MAC, PIN, TDK, data) and main key 3 gives
        // slots 13 to 16. Neither index is range-checked.
        return getCurrentMainKeyIndex() * WORKKEY_COUNT + index;
    }

    
    /**
     * 返回mac密钥的索引
     * <p>注意：mac密钥与当前的主密钥有关
     *
     * @return mac密钥的索引
     * @see SecurityModule#setCurrentMainKeyIndex
     */
    public int getMACIndex() {
        // The result depends on the current main key, so read it again after any
        // setCurrentMainKeyIndex call instead of caching it.
        return getWorkKeyIndex(DEFAULT_MAC_WK_INDEX);
    }

    /**
     * 返回pin密钥的索引
     * <p>注意：pin密钥与当前的主密钥有关
     *
     * @return pin密钥的索引
     * @see SecurityModule#setCurrentMainKeyIndex
     */
    public int getPINIndex() {
        return getWorkKeyIndex(DEFAULT_PIN_WK_INDEX);
    }

    /**
     * 返回磁道加密密钥的索引
     * <p>注意：磁道加密密钥与当前的主密钥有关
     *
     * @return the tDK index
     * @see SecurityModule#setCurrentMainKeyIndex
     */
    public int getTDKIndex() {
        return getWorkKeyIndex(DEFAULT_TRACK_WK_INDEX);
    }

    /**
     * 返回数据加密密钥的索引
     * <p>注意：数据加密密钥与当前的主密钥有关
     *
     * @return the data index
     * @see SecurityModule#setCurrentMainKeyIndex
     */
    public int getDataIndex() {
        return getWorkKeyIndex(DEFAULT_DATA_WK_INDEX);
    }

    /**
     * 密钥管理. 载入主密钥
     *
     * @param index     主密钥索引号
     * @param keyString 密钥串
     * @return 成功返回0，失败返回非0
     */
    public int loadMainKey (int index, String keyString){
		LoggerUtils.d("密钥index:"+index);
		// keyString is read outside the try block, so a null key string throws
		// NullPointerException here instead of returning -1.
		LoggerUtils.d("主密钥string长度："+keyString.length());
    	byte[] buffer = new byte[keyString.length() / 2];     	 
        try {
            // The byte length passed on is half the hex character count, so the string should hold
            // an even number of hex digits. A nonzero native code is logged and returned as it is,
            // and -1 covers any exception raised in Java.
            int nRet  = PublicLibJNIService.jniloadmainkey(index, BytesUtils.hexStringToBytes(keyString),keyString.length()/2);
             if(nRet != 0)
				{
					LoggerUtils.d("loadMainKey__FAIL:nRet = "+nRet);
				}
            return nRet;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    
    /**
     * 密钥管理. 载入工作密钥
     *
     * @param keytype           工作密钥类型
     * @param mainkey_string    加密的密钥串
     * @param cv_string         密钥校验串，可为空
     * @throws Exception       工作密钥载入失败
     */
    public void loadWorkKey(int keytype ,String mainkey_string, String cv_string) throws Exception{
		int nkeytype = 0;
		byte[] buffer = new byte[mainkey_string.length() / 2];
        // Maps the public key type to the native type code; DATA is the only case that logs
        // nothing.
        switch (keytype){
			case MAC:
				nkeytype = 1;
				LoggerUtils.d("nkeytype:MAC");
				break;
            case PIN:
				nkeytype = 0;
				LoggerUtils.d("nkeytype:PIN");
				break;
            case TDK:
				LoggerUtils.d("nkeytype:TDK");
				nkeytype = 2;
				break;
            case DATA:
				nkeytype = 3;
				break;
            default:
				// An unknown type fails before any hex conversion or native call.
				throw new IllegalArgumentException("unkown type :"+keytype);
        }
        LoggerUtils.d("key_string长度："+mainkey_string.length());
		LoggerUtils.d("cv_string："+cv_string);
        byte[] key_bytes = BytesUtils.hexStringToBytes(mainkey_string);
		byte[] cv_string_bytes = null;
		// The check value is optional: when it is null, null is passed to the native call, and
		// otherwise it is converted from hex first.
		if (cv_string!=null) {
			cv_string_bytes = BytesUtils.hexStringToBytes(cv_string);
		}

        // Only a zero return counts as success. Any other value becomes a checked Exception,
        // unlike loadMainKey, which returns the code to the caller.
        if(PublicLibJNIService.jniloadworkkey(nkeytype,key_bytes,mainkey_string.length()/2,cv_string_bytes)!=0){
			LoggerUtils.d("loadWorkKey________FAIL");
			throw new Exception("loadworkkey_fail");
		};
    }

    /**
     * 计算MAC
     *
     * @param index      密钥索引号
     * @param dataToMAC  要计算MAC的数据串
     * @return 8字节mac数据.
     */
    public String calcMac(int index, String dataToMAC){
		byte[] buffer = new byte[dataToMAC.length() / 2];
		byte[] bContent = new byte[8];
		try {  
			// index is a raw key slot, such as the value from getMACIndex, and not one of the type
			// constants. The native call fills the 8-byte bContent, which bcdToString then
			// renders. A nonzero result or any exception yields null, so callers must check for
			// null.
			int nRet = PublicLibJNIService.jnicalcmac(index, BytesUtils.hexStringToBytes(dataToMAC), dataToMAC.length()/2, bContent);
			if(nRet != 0)
			{
			LoggerUtils.d("jnicalcmac________FAIL");
			return null;
			}
			return BytesUtils.bcdToString(bContent);
		} catch (Exception e) {
			e.printStackTrace();
		}   
		return null;
    }

    /**
     * 密钥管理. 清除密钥
     *
     * @return 成功返回true
     */
    public boolean clearKey(){
        // Passes -1 to the native init call, and any non-negative return counts as success.
        return PublicLibJNIService.jniinitkey(-1)>=0;
    }

    /**
     * DES加密
     * @param type	密钥种类
     */
    public String des(int type, String dataString){
		int nkeytype = 0;
        // Same type mapping as loadWorkKey. No slot index is passed here, only this type code.
        switch (type){
			case MAC:
				nkeytype = 1;
				break;
            case PIN:
				nkeytype = 0;
				break;
            case TDK:
				nkeytype = 2;
				break;
            case DATA:
				nkeytype = 3;
				break;
            default:
				throw new IllegalArgumentException("unkown type :"+type);
        } 
        // The output buffer holds exactly one 8-byte block. The native call fills it, and null is
        // returned on a nonzero result or on any exception.
        byte[] bContent = new byte[8]; 
        try {  
        	int nRet = PublicLibJNIService.jnides(nkeytype, BytesUtils.hexStringToBytes(dataString), bContent);
        	if(nRet == 0)
        	{
        		LoggerUtils.d("des________SUCC");
          	}else
        	{
        		LoggerUtils.d("des________FAIL");
        		return null;
        	}
        	return BytesUtils.bcdToString(bContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
    }
    /**
     * undes
     * @param type	密钥种类
     */
    public String undes(int type, String dataString){
		int nkeytype = 0;
        // Same mapping as des. Only the native entry differs, since this one decrypts.
        switch (type){
			case MAC:
				nkeytype = 1;
				break;
            case PIN:
				nkeytype = 0;
				break;
            case TDK:
				nkeytype = 2;
				break;
            case DATA:
				nkeytype = 3;
				break;
            default:
				throw new IllegalArgumentException("unkown type :"+type);
        }
        byte[] bContent = new byte[8];
        try {
        	// Mirrors des: one 8-byte output block, rendered by bcdToString, with null on a
        	// nonzero code or an exception.
        	int nRet = PublicLibJNIService.jniundes(nkeytype, BytesUtils.hexStringToBytes(dataString), bContent);
        	if(nRet == 0)
        	{
        		LoggerUtils.d("undes________SUCC");
          	}else
        	{
        		LoggerUtils.d("undes________FAIL");
        		return null;
        	}
        	return BytesUtils.bcdToString(bContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES3加密
     * @param type	密钥种类
     */
    public String des3(int type, String dataString){
		int nkeytype = 0;
        switch (type){
			case MAC:
				nkeytype = 1;
				break;
            case PIN:
				nkeytype = 0;
				break;
            case TDK:
				nkeytype = 2;
				break;
            case DATA:
				nkeytype = 3;
				break;
            default:
				throw new IllegalArgumentException("unkown type :"+type);
        } 
        byte[] bContent = new byte[8]; 
        LoggerUtils.d("type=["+type+"]");
		LoggerUtils.d("nkeytype=["+nkeytype+"]");
		LoggerUtils.d("data length=["+dataString.length()+"]");
        try {  
        	// As in des, the result buffer is a single 8-byte block whatever the length of
        	// dataString.
        	int nRet = PublicLibJNIService.jnides3(nkeytype, BytesUtils.hexStringToBytes(dataString), bContent);
        	if(nRet == 0)
        	{
        		LoggerUtils.d("output=["+bContent+"]");
        		LoggerUtils.d("des3________SUCC");
          	}else
        	{
        		LoggerUtils.d("des3________FAIL");
        		return null;
        	}
        	return BytesUtils.bcdToString(bContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
    }
    /**
     * undes3
     *
     * @param type 密钥种类
     */
    public String undes3(int type, String dataString) {
		int nkeytype = 0;
        // Same type mapping as des3, used for the native 3DES decrypt entry.
        switch (type){
			case MAC:
				nkeytype = 1;
				break;
            case PIN:
				nkeytype = 0;
				break;
            case TDK:
				nkeytype = 2;
				break;
            case DATA:
				nkeytype = 3;
				break;
            default:
				throw new IllegalArgumentException("unkown type :"+type);
        }
        byte[] bContent = new byte[8];
        try {
        	// A zero code returns the rendered 8-byte block. Any other code, or any exception,
        	// returns null.
        	int nRet = PublicLibJNIService.jniundes3(nkeytype, BytesUtils.hexStringToBytes(dataString), bContent);
        	if(nRet == 0)
        	{
        		LoggerUtils.d("undes3________SUCC");
          	}else
        	{
        		LoggerUtils.d("undes3________FAIL");
        		return null;
        	}
        	return BytesUtils.bcdToString(bContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces a main key through the native update call, which gets both indexes shifted up by
     * one (index 0 is sent as 1), while loadMainKey passes its index unchanged. Returns the native
     * code, or -1 if an exception is raised in Java.
     */
    public int updatemainkey (int oldindex, int newindex, String mainkey_string){
		LoggerUtils.d("旧密钥index:"+oldindex);
		LoggerUtils.d("新密钥index:"+newindex);
		LoggerUtils.d("主密钥密文string："+mainkey_string);
		byte[] buffer = new byte[mainkey_string.length() / 2];
        try {
			// The byte length is again half the hex character count of mainkey_string.
			int nRet  = PublicLibJNIService.jniupdatemainkey(oldindex+1, newindex+1, BytesUtils.hexStringToBytes(mainkey_string),mainkey_string.length()/2);
			if(nRet != 0)
				{
					LoggerUtils.d("updatemainkey__FAIL:nRet = "+nRet);
				}
            return nRet;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 软件DES加密
     * 该方法可以不用刷卡下载密钥理解使用,不需要调用loadMainKey、loadWorkKey才能使用。
     * @param hexkeystring		16进制密钥（8字节）
     * @param datahexstring		16进制加密的数据
     */
    public String softdes(String hexkeystring, String datahexstring) throws Exception {
        byte[] keybyte = BytesUtils.hexStringToBytes(hexkeystring);
        byte[] databyte = BytesUtils.hexStringToBytes(datahexstring);
        // Exactly 8 key bytes (16 hex digits) are required. The data must also be a multiple of 8
        // bytes, or the NoPadding cipher throws.
        if (keybyte.length != 8) {
            throw new IllegalArgumentException("key length is not 8 bytes");
        }
        // Needs no loaded keys: the key comes from the caller and encryption runs in Java.
        return BytesUtils.bcdToString(encryptDESNoPadding(databyte, keybyte));
    }

    /**
     * 软件DES解密
     * 该方法可以不用刷卡下载密钥理解使用,不需要调用loadMainKey、loadWorkKey才能使用。
     * @param hexkeystring		16进制密钥（8字节）
     * @param datahexstring		16进制加密的数据
     */
    public String softundes(String hexkeystring, String datahexstring) throws Exception {
        byte[] keybyte = BytesUtils.hexStringToBytes(hexkeystring);
        byte[] databyte = BytesUtils.hexStringToBytes(datahexstring);
        // Same 8-byte key rule as softdes, because DES decryption uses the same single key.
        if (keybyte.length != 8) {
            throw new IllegalArgumentException("key length is not 8 bytes");
        }
        return BytesUtils.bcdToString(decryptDESNoPadding(databyte, keybyte));
    }

    /**
     * 软件实现3DES加密
     * 该方法可以不用刷卡下载密钥理解使用,不需要调用loadMainKey、loadWorkKey才能使用。
     * @param hexkeystring		16进制密钥（16字节）
     * @param datahexstring		16进制加密的数据
     */
    public String softdes3(String hexkeystring, String datahexstring) throws Exception {
        byte[] keybyte = BytesUtils.hexStringToBytes(hexkeystring);
        byte[] databyte = BytesUtils.hexStringToBytes(datahexstring);
        // Only a 16-byte key is accepted here, although build3DesKey would also take 24 bytes; the
        // key is expanded to K1|K2|K1 before use.
        if (keybyte.length != 16) {
            throw new IllegalArgumentException("key length is not 16 bytes");
        }
        return BytesUtils.bcdToString(encrypt3DESNoPadding(databyte, keybyte));
    }

    /**
     * 软件实现3DES解密
     * 该方法可以不用刷卡下载密钥理解使用,不需要调用loadMainKey、loadWorkKey才能使用。
     * @param hexkeystring		16进制密钥（16字节）
     * @param datahexstring		16进制加密的数据
     */
    public String softundes3(String hexkeystring, String datahexstring)throws Exception {
        byte[] keybyte = BytesUtils.hexStringToBytes(hexkeystring);
        byte[] databyte = BytesUtils.hexStringToBytes(datahexstring);
        // Same 16-byte rule as softdes3, so encrypt and decrypt use the same two-key expansion.
        if (keybyte.length != 16) {
            throw new IllegalArgumentException("key length is not 16 bytes");
        }
        return BytesUtils.bcdToString(decrypt3DESNoPadding(databyte, keybyte));
    }
   
}

/*
 * Stores and reads key-value parameters for one package name, sending every operation to one of
 * two back ends chosen once in the constructor. When the provider's apps-info query for the
 * Context's own package yields a value, calls go to the content provider at the apps URI. There
 * the package name travels as the selection string and, on insert, as an extra PACKAGE_KEY column.
 * Otherwise calls go to a private SharedPreferences file. Each public method switches on
 * useProvider between a provider helper and a prefs helper, and the merchant, terminal and
 * key-index accessors are built on the single-key commit and query.
 */
package com.newland.mtms.imp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.newland.mtms.imp.util.ParamsReader;
import com.newland.mtms.imp.util.ValueCodec;
import com.newland.mtms.imp.util.Logger;
import com.newland.mtms.inf.IParamsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数管理类<br>
 * 未检测到mtms客户端时使用sharedpreference<br>
 * 否则使用应用参数管理机contentProvider
 */
public class ParamsManagerImpl implements IParamsManager {
	private Context context;
	private String packageName;
	/**
	 * Fixed for the object's lifetime: if the provider becomes available or unavailable later,
	 * only a new instance picks a different back end.
	 */
	private boolean useProvider;


	private Logger logger = new Logger(getClass());
	private final String appsInfoUri = "content://com.newland.mtms.provider/newland/mtms/apps_info.properties";
	private final String appsUri = "content://com.newland.mtms.provider/newland/mtms/apps";
	private final String onlineUpdateUri = "content://com.newland.mtms.provider/newland/mtms/apps/appid/app-online-update.param";
	
	/**
	 * Extra column added to every provider insert, carrying packageName next to the caller's
	 * pairs; it is put after them, so a caller key with this same name is replaced by the package
	 * name.
	 */
	private final String packageKeyName = "PACKAGE_KEY";
	/**
	 * These reserved keys go through the ordinary commit and query path, so they share the store
	 * with the caller's own pairs and can appear in query() results.
	 */
	private final String merchantNumberKey = "_FIXED_MerchantNumber";
	private final String terminalNumberKey = "_FIXED_TerminalNumber";
	private final String mtkIndexKey = "_FIXED_TMK_INDEX";
	
	/**
	 * Every prefs helper opens this same file, so delete() in prefs mode also wipes the merchant,
	 * terminal and key-index entries.
	 */
	private final String paramsFileName = "params_file";
	
	/**
	 * 新建一个参数管理机
	 * 
	 * @param context
	 * @param packageName
	 */
	public ParamsManagerImpl(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		
		// A non-null column value from apps_info selects the provider. A null cursor, zero rows, a
		// null value or a swallowed exception all select SharedPreferences. The probe uses
		// context.getPackageName(), while later operations use the packageName argument.
		if(queryAppsInfoValue(context) != null){
			useProvider = true;
		}else{
			useProvider = false;
		}
		
	}

	/**
	 * 提交键值对信息到指定应用的参数管理机里面 <br>
	 * 如果键已存在，值将被覆盖；键值对已存在时更新， 反之提交；
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean commit(String key, String value) {
		if(useProvider){
			return commitToProvider(key, value);
		}else{
			return commitToPrefs(key, value);
		}
	}
	
	/**
	 * 提交键值对信息到指定应用的《应用参数管理器》里面 <br>
	 * 如果键已存在，值将被覆盖；键值对已存在时更新， 反之提交；
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	private boolean commitToProvider(String key, String value) {
		ContentResolver cResolver = context.getContentResolver();
		if (cResolver == null) {
			return false;
		}
		Uri appsuri = Uri.parse(appsUri);
		// A null or empty key fails here without contacting the provider, whereas commitToPrefs
		// reports true for it.
		if (key == null || "".equals(key)) {
			return false;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(key, value);
		contentValues.put(packageKeyName, this.packageName);

		Uri uri = null;
		try {
			// Provider exceptions are swallowed and only IllegalArgumentException is logged; uri
			// then stays null and the method reports false, the same pattern used by every
			// provider call below.
			uri = cResolver.insert(appsuri, contentValues);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		return uri != null;
	}
	
	/**
	 * 提交键值对信息到指定应用的SharedPreference里面
	 * @param key
	 * @param value
	 * @return
	 */
	private boolean commitToPrefs(String key, String value) {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			// A null or empty key returns true without writing anything.
			if (key == null || "".equals(key)) {
				return true;
			}
			
			// commit() writes synchronously, but its boolean result is ignored, so only a thrown
			// exception produces false.
			prefs.edit().putString(key, value).commit();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 提交Map里面的所有键值对到指定应用的《应用参数管理器》里面
	 * 
	 * @param keyMap
	 *            键值对Map
	 * @return <code>true</code> 成功<br>
	 *         <code>false</code>失败
	 */
	@Override
	public boolean commit(Map<String, String> keyMap) {
		if(useProvider){
			return commitMapToProvider(keyMap);
		}else{
			return commitMapToPrefs(keyMap);
		}
	}
	
	
	private boolean commitMapToProvider(Map<String, String> keyMap) {
		ContentResolver cResolver = context.getContentResolver();
		if (cResolver == null) {
			return false;
		}
		Uri appsuri = Uri.parse(appsUri);
		// A null conversion result aborts before the insert; otherwise the whole map plus
		// PACKAGE_KEY is sent in a single insert.
		ContentValues contentValues = ValueCodec.toContentValues(keyMap);
		if (contentValues == null) {
			return false;
		}
		contentValues.put(packageKeyName, this.packageName);

		Uri uri = null;
		try {
			uri = cResolver.insert(appsuri, contentValues);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		return uri != null;
	}
	
	private boolean commitMapToPrefs(Map<String, String> map) {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// All pairs share one editor and one commit, so they are applied together; a null map
			// throws NullPointerException inside the try and yields false, and null or empty keys
			// are not filtered out.
			for(String key : map.keySet()){
				editor.putString(key, map.get(key));
			}
			editor.commit();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 删除指定应用《应用参数管理器》里面所有属于本应用的键值对
	 * 
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean delete() {
		if(useProvider){
			return deleteAllFromProvider();
		}else{
			return clearPrefs();
		}
	}
	
	private boolean deleteAllFromProvider() {
		ContentResolver cResolver = this.context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return false;
		}
		int deleteResult = -1;
		try {
			// Package name as selection with null selectionArgs targets all of the package's
			// pairs; success requires the provider to report exactly 1, so a count of 0 or 5 both
			// return false.
			deleteResult = cResolver.delete(appsuri, this.packageName, null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}
		return deleteResult == 1; 
	}
	
	private boolean clearPrefs() {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			prefs.edit().clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除指定key的值
	 * 
	 * @param key
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean delete(String key) {
		if(useProvider){
			return deleteKeyFromProvider(key);
		}else{
			return deleteKeyFromPrefs(key);
		}
	}
	
	private boolean deleteKeyFromProvider(String key) {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return false;
		}

		// A null or empty key fails before the provider is asked; deleteKeyFromPrefs has no such
		// check.
		if (key == null || "".equals(key)) {
			return false;
		}

		int deleteResult = -1;
		try {
			deleteResult = cResolver.delete(appsuri, this.packageName,
					new String[] { key });
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		return deleteResult == 1;
	}
	
	private boolean deleteKeyFromPrefs(String key) {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			// A null value removes the entry, so queryFromPrefs then returns null for that key.
			prefs.edit().putString(key, null).commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除指定多个key的值
	 * 
	 * @param keys
	 *            键列表
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean delete(List<String> keys) {
		if(useProvider){
			return deleteKeysFromProvider(keys);
		}else{
			return deleteKeysFromPrefs(keys);
		}
	}
	
	private boolean deleteKeysFromProvider(List<String> keys) {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return false;
		}

		// A null array aborts with false, while an empty array is still sent to the provider.
		String[] selectionArgs = ValueCodec.toStringArray(keys);
		if (selectionArgs == null) {
			return false;
		}

		int deleteResult = -1;
		try {
			// As in the other deletes, true requires the provider to report exactly 1.
			deleteResult = cResolver.delete(appsuri, this.packageName,
					selectionArgs);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		return deleteResult == 1; 
	}
	
	private boolean deleteKeysFromPrefs(List<String> keys) {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			for(String key : keys){
				// Putting null removes the key, so a later single-key query returns null.
				editor.putString(key, null);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 查询本应用的所有键值对
	 * 
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	@Override
	public Map<String, String> query() {
		if(useProvider){
			return queryAllFromProvider();
		}else{
			return queryAllFromPrefs();
		}
	}
	
	/**
	 * 查询本应用的所有键值对
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	private Map<String, String> queryAllFromProvider() {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			// A null projection with the package as selection requests all of the package's pairs;
			// each row is read as column 0 key and column 1 value.
			cursor = cResolver.query(appsuri, null, this.packageName, null,
					null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		Map<String, String> ret = null;

		// Zero rows and a failed query both give null rather than an empty map; a key repeated in
		// a later row overwrites the earlier value.
		if (cursor != null && cursor.getCount() > 0) {
			ret = new HashMap<String, String>();

			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				ret.put(key, value);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return ret;
	}

	/**
	 * 查询本应用的所有键值对
	 * 
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	private Map<String, String> queryAllFromPrefs() {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			
			// An empty file gives an empty map, not null; the cast is unchecked and relies on
			// every entry having been stored as a String.
			return (Map<String, String>) prefs.getAll();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询本应用的指定键的值，键如指定的值
	 * 
	 * @param key
	 *            键名
	 * @return 值 <br>
	 *         <code>null</code>失败
	 */
	@Override
	public String query(String key) {
		if(useProvider){
			return queryFromProvider(key);
		}else{
			return queryFromPrefs(key);
		}
	}
	
	/**
	 * 查询本应用的指定键的值，键如指定的值
	 * @param key 键名
	 * @return 值 <br>
	 *         <code>null</code>失败
	 */
	private String queryFromProvider(String key) {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return null;
		}

		// Only null is rejected here, so an empty key is still sent to the provider, while
		// queryFromPrefs returns null for it.
		if (key == null) {
			return null;
		}

		Map<String, String> keyMap = null;

		Cursor cursor = null;
		try {
			// The key goes in as a one-element projection. All returned rows are collected, but
			// only the entry whose column 0 equals the requested key is returned, so rows under
			// other names are dropped.
			cursor = cResolver.query(appsuri, new String[] { key },
					this.packageName, null, null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		if (cursor != null && cursor.getCount() > 0) {
			keyMap = new HashMap<String, String>();
			while (cursor.moveToNext()) {
				String keyReturn = cursor.getString(0);
				String value = cursor.getString(1);

				keyMap.put(keyReturn, value);
			}

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		if (keyMap != null) {
			
			return keyMap.get(key);
		}

		return null;
	}
	
	/**
	 * 查询本应用的指定键的值，键如指定的值
	 * 
	 * @param key
	 *            键名
	 * @return 值 <br>
	 *         <code>null</code>失败
	 */
	private String queryFromPrefs(String key) {
		try {
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			if (key == null || "".equals(key)) {
				return null;
			}
			
			// A missing key yields the default null; a stored non-String value makes getString
			// throw ClassCastException, caught below as null.
			return prefs.getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询本应用的指定多个键的值，键如指定的值
	 * 
	 * @param keys
	 *            键列表
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	@Override
	public Map<String, String> query(List<String> keys) {
		if(useProvider){
			return queryKeysFromProvider(keys);
		}else{
			return queryKeysFromPrefs(keys);
		}
	}
	
	/**
	 * 查询本应用的指定多个键的值，键如指定的值
	 * @param keys 键列表
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	private Map<String, String> queryKeysFromProvider(List<String> keys) {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsuri = Uri.parse(appsUri);
		if (cResolver == null) {
			return null;
		}

		String[] selection = ValueCodec.toStringArray(keys);
		// A null or empty key array returns null without querying.
		if (selection == null || selection.length == 0) {
			return null;
		}

		Map<String, String> keyMap = null;

		Cursor cursor = null;
		try {
			cursor = cResolver.query(appsuri, selection, this.packageName,
					null, null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		// Keys the provider returns no row for are simply absent from the map, and no rows at all
		// give null.
		if (cursor != null && cursor.getCount() > 0) {
			keyMap = new HashMap<String, String>();
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				keyMap.put(key, value);
			}

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return keyMap;
	}
	
	/**
	 * 查询本应用的指定多个键的值，键如指定的值
	 * 
	 * @param keys
	 * @return Map<br>
	 *         <code>null</code>失败
	 */
	private Map<String, String> queryKeysFromPrefs(List<String> keys) {
		try {
			// A null or empty list returns null, while a list holding only empty keys gives an
			// empty map.
			if (keys == null || keys.size() == 0) {
				return null;
			}
			
			SharedPreferences prefs = this.context.getSharedPreferences(
					paramsFileName, Context.MODE_PRIVATE);
			Map<String, String> map = new HashMap<String, String>();
			for(String key : keys){
				if(key == null || "".equals(key)){
					continue;
				}else{
					// A requested key that is not stored still appears in the map with a null
					// value. For example, keys [a, b] with only a stored give {a=v, b=null}. The
					// provider path would omit b instead.
					map.put(key, prefs.getString(key, null));
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取在线更新参数
	 * 
	 * @return Map对象 <br>
	 *         <code>null</code>失败
	 */
	@Override
	public Map<String, String> getParamsByOnlineUpdate() {
		// Online-update parameters come only from the provider, so prefs mode returns null here.
		if(!useProvider){
			return null;
		}
		ContentResolver cResolver = context.getContentResolver();
		Uri uri = Uri.parse(onlineUpdateUri);
		if (cResolver == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = cResolver.query(uri, null, this.packageName, null,
					null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		String ret = null;

		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				// When several rows come back, column 1 of the last row is the one kept.
				ret = cursor.getString(1);
			}

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		if (ret == null) {
			return null;
		}

		// The stored string is decoded by ValueCodec, and the decoded result is parsed into the
		// returned map by ParamsReader.
		return ParamsReader.parse(ValueCodec.decode(ret));
	}

	/**
	 * 获取商户号
	 * 
	 * @return 商户号
	 */
	@Override
	public String getMerchantNumber() {
		return query(merchantNumberKey);
	}

	/**
	 * 设置商户号
	 * 
	 * @param merchantNumber
	 *            商户号
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean setMerchantNumber(String merchantNumber) {
		// Requires one or more digits: "00123" is stored as-is, while "12A" or "" returns false
		// without touching the store.
		if (merchantNumber == null || !merchantNumber.matches("[0-9]+")) {
			return false;
		}

		return commit(merchantNumberKey, merchantNumber);
	}

	/**
	 * 获取终端号
	 * 
	 * @return 终端号
	 */
	@Override
	public String getTerminalNumber() {
		return query(terminalNumberKey);
	}

	/**
	 * 设置终端号
	 * 
	 * @param terminalNumber
	 *            终端号
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean setTerminalNumber(String terminalNumber) {
		// Letters and digits only: "T01" passes, "T-01" or "" fails.
		if (terminalNumber == null || !terminalNumber.matches("[a-zA-Z0-9]+")) {
			return false;
		}
		return commit(terminalNumberKey, terminalNumber);
	}

	/**
	 * 获取主秘钥索引
	 * 
	 * @return 主秘钥索引
	 */
	@Override
	public int getMtkIndex() {
		String index = query(mtkIndexKey);
		// Missing or non-numeric values fall back to 0, which looks the same as a stored "0". A
		// digit string beyond int range, such as "99999999999", makes Integer.valueOf throw
		// NumberFormatException.
		if (index == null || !index.matches("[0-9]+")) {
			return 0;
		}

		return Integer.valueOf(index);
	}

	/**
	 * 设置主秘钥索引
	 * 
	 * @param index
	 *            主秘钥索引
	 * @return <code>true</code> 成功 <br>
	 *         <code>false</code> 失败
	 */
	@Override
	public boolean setMtkIndex(int index) {
		// Accepts 0 through 255 inclusive: 255 is stored as the string "255", while 256 or -1
		// return false.
		if (index < 0 || index > 255) {
			return false;
		}
		return commit(mtkIndexKey, String.valueOf(index));
	}

	/**
	 * 查询本应用在mtms客户端中的应用信息，查不到时返回null
	 */
	private String queryAppsInfoValue(Context context) {
		ContentResolver cResolver = context.getContentResolver();
		Uri appsinfouri = Uri.parse(appsInfoUri);
		if (cResolver == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = cResolver.query(appsinfouri, null, context.getPackageName(), null,
					null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}

		String ret = null;
		if (cursor != null && cursor.getCount() > 0) {

			// Only the first row's column 1 is read, and the constructor uses it solely as a
			// non-null test.
			cursor.moveToNext();
			ret = cursor.getString(1);

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return ret;
	}

}

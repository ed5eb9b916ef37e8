/*
 * Uploads, deletes and reads certificate files through the content provider at its security URI,
 * keyed by file name and tagged with the Context's own package name. Each commit sends the name,
 * the bytes encoded by ValueCodec and the package in one insert, and query reverses this by
 * decoding the stored string into an in-memory stream. Provider exceptions are swallowed, with
 * only IllegalArgumentException logged, so a provider failure shows up as false or null.
 */
package com.newland.mtms.imp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.newland.mtms.imp.util.ValueCodec;
import com.newland.mtms.imp.util.Logger;
import com.newland.mtms.inf.ISecurityCerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 安全证书管理机
 */
public class SecurityCerManagerImpl implements ISecurityCerManager {
	private Context context;
	
	
	private Logger logger = new Logger(getClass());
	private final String securityUri = "content://com.newland.mtms.provider/newland/mtms/security";
	
	/**
	 * 创建安全证书管理机
	 * @param context
	 */
	public SecurityCerManagerImpl(Context context) {
		this.context = context;
	}

	/**
	 * 提交证书文件到应用证书管理机里面
	 * @param dataFile 证书文件
	 * @return <code>true</code> - 成功 <br>
	 * <code>false</code> - 失败
	 */
	@Override
	public boolean commit(File dataFile) {
		ContentResolver cResolver = context.getContentResolver();
		if(cResolver == null){
			return false;
		}
		Uri securityuri = Uri.parse(securityUri);
		// A null or missing file fails before any read, and a null result from readFile also gives
		// false.
		if(dataFile == null || !dataFile.exists()){
			return false;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("SECURITY_FILE_KEY", dataFile.getName());
		
		byte[] fileData = ValueCodec.readFile(dataFile);
		if(fileData == null){
			return false;
		}
		
		contentValues.put("SECURITY_FILE_DATA_KEY", ValueCodec.encode(fileData));
		contentValues.put("PACKAGE_KEY",context.getPackageName());
		
		Uri uri = null; 
		try {
			uri = cResolver.insert(securityuri, contentValues);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}
		
		return  uri != null;
	}
	
	/**
	 * 根据数据和名字提交证书文件到应用证书管理机里面，如果名字存在，将被覆盖
	 * @param name 文件名字
	 * @param data 文件数据
	 * @return <code>true</code> - 成功 <br>
	 * <code>false</code> - 失败
	 */
	@Override
	public boolean commit(String name,byte[] data) {
		ContentResolver cResolver = context.getContentResolver();
		if(cResolver == null){
			return false;
		}
		
		if(name == null || "".equals(name)){
			return false;
		}
		
		// Null or zero-length data is rejected before anything is sent.
		if(data == null || data.length == 0){
			return false;
		}
		
		Uri securityuri = Uri.parse(securityUri);
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("SECURITY_FILE_KEY", name);
		
		
		contentValues.put("SECURITY_FILE_DATA_KEY", ValueCodec.encode(data));
		contentValues.put("PACKAGE_KEY",context.getPackageName());
		
		Uri uri = null;
		try {
			uri = cResolver.insert(securityuri, contentValues);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		} 
		
		return  uri != null;
	}
	
	/**
	 * 删除应用证书管理机指定文件名字的文件
	 * @param fileName 文件名字
	 * @return <code>true</code> - 成功 <br>
	 * <code>false</code> - 失败
	 */
	@Override
	public boolean delect(String fileName) {
		ContentResolver cResolver = context.getContentResolver();
		Uri securityuri = Uri.parse(securityUri);
		if(cResolver == null){
			return false;
		}
		if(fileName == null || "".equals(fileName)){
			return false;
		}
		
		int result = -1;
		try {
			// Package name as selection and the file name as the only argument; true only when the
			// provider reports exactly one deleted item.
			result = cResolver.delete(securityuri, this.context.getPackageName(), new String[]{fileName});
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}
		
		return result == 1;
	}
	
	/**
	 * 查询指定名字的文件数据
	 * @param name 文件名字
	 * @return 文件数据流<br>
	 * <code>null</code> - 失败
	 */
	@Override
	public InputStream query(String name) {
		ContentResolver cResolver = context.getContentResolver();
		Uri securityuri = Uri.parse(securityUri);
		if(cResolver == null){
			return null;
		}
		
		if(name == null || "".equals(name)){
			return null;
		}

		Cursor cursor = null; 
		try {
			// The name goes in as a one-element projection, and column 1 of the last returned row
			// is taken as the encoded data.
			cursor  = cResolver.query(securityuri, new String[]{name}, this.context.getPackageName(), null, null);
		} catch (Exception e) {
			if (e instanceof IllegalArgumentException) {
				logger.d("未安装mtms客户端");
			}
		}
		
		String fileData = null;
		
		if(cursor != null && cursor.getCount() > 0){
			
			while(cursor.moveToNext()){
				fileData = cursor.getString(1);
			}
			
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		if(fileData == null){
			return null;
		}
		
		// The decoded bytes are wrapped in a ByteArrayInputStream, so the returned stream stays
		// readable after the cursor has been closed.
		return new ByteArrayInputStream(ValueCodec.decode(fileData));
	}
	
}

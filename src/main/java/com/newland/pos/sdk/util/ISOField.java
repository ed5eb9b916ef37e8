package com.newland.pos.sdk.util;

/**
 * ISOField是中间层类
 * 由于类属性全部为包级别访问权限，该类仅用于ISO8583包内部通信
 */
class ISOField {
	
	/**
	 * No constructor, so these start as false and null until set.
	 */
	boolean 	bIsExist;	/*域中携带有数据 */
	String 		sData;		/*域数据 */

}

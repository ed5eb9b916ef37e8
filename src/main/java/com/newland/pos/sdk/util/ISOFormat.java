/*
 * Holds one field's length type, maximum byte length, signing option and field type, and prints
 * them for debugging.
 */
package com.newland.pos.sdk.util;

/**
 * ISOFormat格式定义类 
 */
class ISOFormat {
	int lengthType; /*长度类型 */
	int maxLen; 	/*域的最大长度字节数 */	
	int option;//true代表参与签名运算false代表不参与签名运算
	int type; 		/*域类型 */ 	
	
	@Override
	public String toString(){ 
		return "ISOFormat [len=" + maxLen + ", type=" + type + ", flag=" + lengthType+ ", option=" + option + "]"; 
	}
}

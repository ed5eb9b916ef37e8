/*
 * Static text formatters: minor-unit digit strings become decimal amounts, numeric currency codes
 * map to unit names, three-letter codes and symbols, card and phone numbers are grouped or masked,
 * and compact timestamps become slash-separated date times. The methods share no state and each
 * builds a new string, so call order does not matter. Bad input mostly yields null or an empty
 * string, though some paths throw, as noted where they do.
 */
package com.newland.pos.sdk.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化工具类。
 * 
 */
public class FormatUtils {
	
	/** 获取的金额格式化为*.**,2为小数位数*/
	public static String formatAmount(String sAmount) {
		// Uses two decimal places, so "12345" becomes "123.45".
		return formatAmount(sAmount, 2);
	}
	
	/** 获取的金额格式化为*.**,2为小数位数 */
	public static String formatAmount(String sAmount, int decimalNumber) {
		StringBuilder sb = new StringBuilder();
		if (sAmount == null || sAmount.length() == 0)
			return null;
		// The sign is removed before the digit check and put back at the end, so "-5" yields
		// "-0.05".
		boolean negative = sAmount.startsWith("-");
		if (negative)
			sAmount = sAmount.substring(1);
		sAmount = sAmount.trim();
		if (!StringUtils.isDigital(sAmount)){
			return null;
		}
		String iStr = "0";
		String decimalStr = null;
		// Digits before the decimal places form the integer part; Long.valueOf drops leading
		// zeros, so "000123" gives "1.23".
		if (sAmount.length() > decimalNumber) {
			iStr = Long.valueOf(
					sAmount.substring(0, sAmount.length() - decimalNumber))
					.toString();
			if (iStr.length() > 3) {
				// Groups of three are cut starting at length mod 3: "1234567" is cut into "1",
				// "234" and "567" and becomes "1,234,567".
				int start = iStr.length() % 3;
				int end = iStr.length();
				int temp = 0;
				while (start <= end) {
					sb.append(iStr.subSequence(temp, start));
					if (start < end) {
						// When the length is a multiple of three the first slice is empty, and
						// this check stops a comma from leading the result, so "123456" gives
						// "123,456".
						if (temp != start) {
							sb.append(",");
						}
					} 
					temp = start;
					start += 3;
				}
				iStr = sb.toString();
			}
			decimalStr = sAmount.substring(sAmount.length()-decimalNumber);
		} else {
			// With too few digits, the integer part stays "0" and the digits are left-padded with
			// zeros to the decimal width, so "5" gives "0.05".
			decimalStr = String.format("%0" + decimalNumber + "d",
					Integer.parseInt(sAmount));
		}
		if (negative) {
			sAmount = "-" + iStr + "." + decimalStr;
		} else {
			sAmount = iStr + "." + decimalStr;
		}
		return sAmount;
	}
	 
	/** 获取的金额格式化为*.**,2为小数位数 */
	public static String formatMount(String amount) {
		amount = amount.trim();
		if ("".equals(amount) || amount == null) {
			return "";
		}
		if(StringUtils.isDigital(amount)){
			// Digits are read as minor units times 0.01; "##0.00" adds no thousands separators, so
			// "123456" gives "1234.56" and zero gives "0.00".
			double amountValue = Long.parseLong(amount) * 0.01;
			amount = "";
			if (amountValue > 0) {
				java.text.DecimalFormat df = new java.text.DecimalFormat(
						"##0.00");
				amount = df.format(amountValue);
			} else {
				amount += "" + "0.00";
			}
		}else{
			// Non-digit input yields an empty string, not null as in formatAmount.
			amount = "";
		}
		return amount;
	}
	
	
	/**
	 * 根据币种标志返回币种单位
	 * 
	 * @param currencyCode
	 *            币种标志
	 * @return 币种单位
	 */
	public static String getCurrencyUnit(String currencyCode) {
		String strCurrencyUnit = "";
		// A null code becomes -1 and falls to the default, and so does any unlisted code; a
		// non-numeric code makes Integer.valueOf throw NumberFormatException.
		switch (currencyCode == null?-1:Integer.valueOf(currencyCode)) {
		case 110: // 港币
			strCurrencyUnit = "港元";
			break;
		case 116: // 日元
			strCurrencyUnit = "日元";
			break;
		case 121: // 澳门元
			strCurrencyUnit = "澳元";
			break;
		case 136: // 泰铢
			strCurrencyUnit = "泰铢";
			break;
		case 142: // 人民币
			strCurrencyUnit = "元";
			break;
		case 300: // 欧元
			strCurrencyUnit = "欧元";
			break;
		case 302: // 英镑
			strCurrencyUnit = "英镑";
			break;
		case 331: // 法郎
			strCurrencyUnit = "法郎";
			break;
		case 502: // 美元
			strCurrencyUnit = "美元";
			break;
		default:
			strCurrencyUnit = "元";
		}
		return strCurrencyUnit;
	}

	/**
	 * 根据币种标志返回币种符号
	 * 
	 * @param currencyCode
	 *            币种标志
	 * @return 币种符号
	 */
	public static String getCurrencySymbol(String currencyCode) {
		String strCurrencySymbol = "";
		// Uses the same code table as getCurrencyUnit; null or unlisted codes give "RMB".
		switch (currencyCode == null?-1:Integer.valueOf(currencyCode)) {
		case 110: // 港币
			strCurrencySymbol = "HKD";
			break;
		case 116: // 日元
			strCurrencySymbol = "JPY";
			break;
		case 121: // 澳门元
			strCurrencySymbol = "MOP";
			break;
		case 136: // 泰铢
			strCurrencySymbol = "THB";
			break;
		case 142: // 人民币
			strCurrencySymbol = "RMB";
			break;
		case 300: // 欧元
			strCurrencySymbol = "EUR";
			break;
		case 302:
			strCurrencySymbol = "GBP";
			break;
		case 331: // 法郎
			strCurrencySymbol = "CHF";
			break;
		case 502: // 美元
			strCurrencySymbol = "USD";
			break;
		default:
			strCurrencySymbol = "RMB";
		}
		return strCurrencySymbol;
	}

	/**
	 * 根据币种标志返回货币符号
	 * 
	 * @param currencyCode
	 *            币种标志
	 * @return 货币符号
	 */
	public static String getCurrencyIdentify(String currencyCode) {
		String strCurrencyIdentify = "";
		// Several codes share "$" or "￥", so the symbol alone does not identify the currency.
		switch (currencyCode == null?-1:Integer.valueOf(currencyCode)) {
		case 110: // 港币
			strCurrencyIdentify = "$";
			break;
		case 116: // 日元
			strCurrencyIdentify = "￥";
			break;
		case 121: // 澳门元
			strCurrencyIdentify = "$";
			break;
		case 136: // 泰铢
			strCurrencyIdentify = "฿";
			break;
		case 142: // 人民币
			strCurrencyIdentify = "￥";
			break;
		case 300: // 欧元
			strCurrencyIdentify = "€";
			break;
		case 302: // 英镑
			strCurrencyIdentify = "£";
			break;
		case 331: // 法郎
			strCurrencyIdentify = "₣";
			break;
		case 502: // 美元
			strCurrencyIdentify = "$";
			break;
		default:
			strCurrencyIdentify = "￥";
		}
		return strCurrencyIdentify;
	}
	
	/**
	 * 卡号显示格式（返回号与号之间加空格的形式）
	 */
	public static String formatCardNoWithSpace(String cardNo) {
		String retCardNo = "";
		if (cardNo != null && !"".equals(cardNo)) {
			// Spaces are removed first, so input that is already grouped is regrouped instead of
			// getting doubled spaces.
			cardNo = cardNo.replaceAll(" ", "");
			int cardNoLen = cardNo.length();
			int div = cardNoLen / 4;
			int rem = cardNoLen % 4;

			if (div == 0) {
				return cardNo;// 长度小于4
			} else {
				int index = 0;
				for (int i = 0; i < div; i++) {
					int endIndex = index + 4;
					retCardNo = retCardNo + cardNo.substring(index, endIndex);
					index = endIndex;
					// Every full group is followed by a space except the last one when no
					// remainder follows; 19 digits give four groups of four and then a group of
					// three.
					if (i < div-1 || (i == div-1 && rem != 0)) {
						retCardNo = retCardNo + " ";
					}
				}
				if (rem > 0) {
					retCardNo = retCardNo
							+ cardNo.substring(index, index + rem);
				}
			}
		}

		return retCardNo;
	}
	
	/**
	 * 卡号显示格式（隐藏中间部分）
	 */
	public static String formatCardNoWithStar(String cardNo) {
		String retCardNo = "";
		if (cardNo != null && !"".equals(cardNo)) {
			int cardNoLen = cardNo.length();	
			// Keeps the first six and last four characters and stars the rest, so a 16-digit
			// number gets six stars.
			if (cardNoLen <= 10) {
				return cardNo;// 卡号长度不大于10
			}
			String start = cardNo.substring(0, 6);
			String end = cardNo.substring(cardNoLen-4, cardNoLen);
			for (int i = 0; i < cardNoLen-10; i++) {
				retCardNo += "*";
			}
			return start+retCardNo+end;
		}
		return retCardNo;
	}
	
	/**
	 * 手机号显示格式（隐藏中间部分）
	 */
	public static String formatPhoneNumberWithStar(String phoneNumber) {
		String retPhoneNumber = "";
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			int phoneNumberLen = phoneNumber.length();	
			// Keeps three characters at each end, so "13812345678" becomes "138*****678".
			if (phoneNumberLen <= 6) {
				return phoneNumber;// 手机号码长度不大于6
			}
			String start = phoneNumber.substring(0, 3);
			String end = phoneNumber.substring(phoneNumberLen-3, phoneNumberLen);
			for (int i = 0; i < phoneNumberLen-6; i++) {
				retPhoneNumber += "*";
			}
			return start+retPhoneNumber+end;
		}
		return retPhoneNumber;
	}
	
	/**
	 * 手机号显示格式（前3位后每4位以空格分隔）
	 */
	public static String formatPhoneNo(String inString){		
		String retString = "";
		if (inString == null||"".equals(inString)) {
			return retString;
		}
		inString = inString.replaceAll(" ", "");
		// Three or fewer characters, after spaces are removed, are returned as they are.
		if((inString.length()-3)<=0){
			return inString;
		}
		// After the first three characters, the rest is split into groups of four: "13812345678"
		// gives div 2, rem 0 and "138 1234 5678"; any rem leftover follows a final space.
		int div = (inString.length()-3) / 4;
		int rem = (inString.length()-3) % 4;
		int index = 0;
		for(int i=0;i<div+1;i++){
			int endIndex = 0;
			String temp = "";
			if(i > 0){
				endIndex = index+4;
				temp = inString.substring(index,endIndex);
			}else{
				endIndex = index+3;
				temp = inString.substring(index,endIndex);
			}
			index = endIndex;
			retString += temp;
			if(i<div||(i==div&&rem!=0)){
				retString += " ";
			}
		}
		if(rem>0)
			retString = retString + inString.substring(index, index+rem);
		return retString;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(String stringDate,String stringTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		// The input has no year, so the current year is put in front before the text is parsed as
		// "yyyyMMddHHmmss".
		String currentYear = String.valueOf(Calendar.getInstance(Locale.CHINA)  
				  .get(Calendar.YEAR));
		Date date = null;
		try {
			date = sdf1.parse(currentYear+stringDate+stringTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse error prints a stack trace and returns an empty string instead of throwing.
			return "";
		}
		
		return sdf.format(date);
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(String stringDateTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// A null argument formats the current time instead of failing.
		if(stringDateTime==null)
			return sdf.format(date);
		try {
			date = sdf1.parse(stringDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		
		return sdf.format(date);
		
	}
	
	public static String getDate(String stringDateTime){
		// Characters 5-6 and 8-9 are the month and day in timeFormat's "yyyy/MM/dd" output, giving
		// "MMdd"; input shorter than ten characters throws StringIndexOutOfBoundsException.
		return stringDateTime.substring(5,7)+stringDateTime.substring(8,10);
	}
}

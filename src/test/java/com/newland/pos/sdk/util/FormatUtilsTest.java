/*
 * Checks FormatUtils' text formatting of minor-unit amounts, currency codes, card and phone
 * numbers and timestamps, including the inputs that give null or an empty string.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

	@Test
	public void formatsAmountsCardsPhonesAndTimes() {
		// Amounts are in minor units, with two implied decimals and comma grouping, so 123456
		// gives 1,234.56.
		assertEquals("1,234.56", FormatUtils.formatAmount("123456"));
		assertEquals("123,456.78", FormatUtils.formatAmount("12345678"));
		assertEquals("-0.05", FormatUtils.formatAmount("-5"));
		// With 3 decimals, the leading zeros of 001234 are dropped, giving 1.234.
		assertEquals("1.234", FormatUtils.formatAmount("001234", 3));
		assertNull(FormatUtils.formatAmount("12a4"));
		assertNull(FormatUtils.formatAmount(""));
		assertEquals("123.45", FormatUtils.formatMount(" 12345 "));
		assertEquals("0.00", FormatUtils.formatMount("0"));
		// formatMount accepts only digits after trimming, so a decimal point gives an empty
		// string.
		assertEquals("", FormatUtils.formatMount("1.5"));
		assertEquals("USD", FormatUtils.getCurrencySymbol("502"));
		// Null falls back to RMB.
		assertEquals("RMB", FormatUtils.getCurrencySymbol(null));
		assertEquals("GBP", FormatUtils.getCurrencySymbol("302")); // 英镑, as getCurrencyUnit has it
		assertEquals("元", FormatUtils.getCurrencyUnit("0142"));
		assertEquals("€", FormatUtils.getCurrencyIdentify("300"));
		// Spaces are removed before the digits are regrouped in fours, and a short last group is
		// kept.
		assertEquals("6222 0212 3456 7", FormatUtils.formatCardNoWithSpace("6222 021234567"));
		assertEquals("6222 0212 3456 7890", FormatUtils.formatCardNoWithSpace("6222021234567890"));
		// The first 6 and last 4 digits are kept, and a 10-digit number is left unchanged.
		assertEquals("622202******7890", FormatUtils.formatCardNoWithStar("6222021234567890"));
		assertEquals("1234567890", FormatUtils.formatCardNoWithStar("1234567890"));
		assertEquals("138*****678", FormatUtils.formatPhoneNumberWithStar("13812345678"));
		assertEquals("138 1234 5678", FormatUtils.formatPhoneNo("13812345678"));
		assertEquals("2024/01/02 03:04:05", FormatUtils.timeFormat("20240102030405"));
		assertEquals("", FormatUtils.timeFormat("abc"));
		assertEquals("0102", FormatUtils.getDate(FormatUtils.timeFormat("0102", "030405")));
	}
}

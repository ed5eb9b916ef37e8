/*
 * Checks that kernel error codes turn into message text, and that codes with no entry, zero
 * included, give null.
 */
package com.newland.pos.sdk.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmvErrorCodeHelperTest {

	@Test
	public void mapsEmvErrorCodes() {
		// -6 is the code a card read gives when no stored AID can be selected on the card.
		assertEquals("No match for aid", EmvErrorCodeHelper.getEmvErrorCode(-6));
		assertEquals("Expired card", EmvErrorCodeHelper.getEmvErrorCode(-1531));
		assertNull(EmvErrorCodeHelper.getEmvErrorCode(-16));
		assertNull(EmvErrorCodeHelper.getEmvErrorCode(0));
	}
}

/*
 * Checks the broadcast reporters. AppEventReporter sends app-status and transaction-line intents
 * for a package, and DevStatusReporter sends terminal module status intents. Each call returns 1
 * after sending and -1 for a null argument, and the tests read back the broadcasts to check their
 * actions and the extra codes each enum value maps to.
 */
package com.newland.mtms.imp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.newland.mtms.inf.IAppEventManager.AppState;
import com.newland.mtms.inf.IAppEventManager.AppType;
import com.newland.mtms.inf.IAppEventManager.TransResult;
import com.newland.mtms.inf.IDevStateManager.Dev;
import com.newland.mtms.inf.IDevStateManager.DevState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void assertSent(Intent intent, String action, String... extras) {
		assertEquals(action, intent.getAction());
		for (int i = 0; i < extras.length; i += 2) {
			// Extras are compared through String.valueOf, so an int extra of 1 matches "1".
			assertEquals(extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
		}
	}

	@Test
	public void appEventsAreBroadcast() {
		AppEventReporter events = new AppEventReporter(app, "com.example.pay");
		// Month 0 is January in GregorianCalendar.
		Date date = new GregorianCalendar(2024, 0, 2, 13, 4, 5).getTime();
		assertEquals(1, events.appStatusChange(AppState.ON_BUSINESS));
		assertEquals(1, events.appStatusChange(AppState.ON_IDLE));
		assertEquals(1, events.transWaterCommit(AppType.TOOL, date, TransResult.SUCCESS));
		assertEquals(1, events.transWaterCommit(AppType.PAYMENT_APP, date, TransResult.FAIL));
		// A null state or date returns -1 and sends nothing, which is why six calls give four
		// broadcasts.
		assertEquals(-1, events.appStatusChange(null));
		assertEquals(-1, events.transWaterCommit(AppType.OTHER, null, TransResult.SUCCESS));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(4, sent.size());
		// ON_BUSINESS is sent as APPSTATUS 1, and ON_IDLE as 0 in the next intent.
		assertSent(sent.get(0), "com.newland.mtms.APP_STATUS_CHANGE", "PACKAGE", "com.example.pay", "APPSTATUS", "1");
		assertEquals(0, sent.get(1).getIntExtra("APPSTATUS", -1));
		// TOOL maps to TYPE 02 and SUCCESS to 00; the time is formatted as yyyy-MM-dd HH:mm:ss.
		assertSent(sent.get(2), "com.newland.mtms.APP_TRANS_LINE_CHANGE", "TYPE", "02", "PACKAGE", "com.example.pay",
				"TRANS_TIME", "2024-01-02 13:04:05", "TRANS_RESULT", "00");
		// PAYMENT_APP maps to TYPE 01 and FAIL to 01.
		assertSent(sent.get(3), "com.newland.mtms.APP_TRANS_LINE_CHANGE", "TYPE", "01", "TRANS_RESULT", "01");
	}

	@Test
	public void devStatusIsBroadcast() {
		DevStatusReporter reporter = new DevStatusReporter(app);
		assertEquals(1, reporter.statusChange(Dev.PRINTER, DevState.NO_PAPER));
		assertEquals(1, reporter.statusChange(Dev.MODULE_3G, DevState.NO_SIGNAL));
		assertEquals(-1, reporter.statusChange(null, DevState.FAULT));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		// MODULE carries a name (MODULE_3G becomes 3G) and STATUS a two-digit code: NO_PAPER is
		// 10, NO_SIGNAL 05.
		assertSent(sent.get(0), "com.newland.mtms.TERM_STATUS_CHANGE", "MODULE", "PRINTER", "STATUS", "10");
		assertSent(sent.get(1), "com.newland.mtms.TERM_STATUS_CHANGE", "MODULE", "3G", "STATUS", "05");
	}
}

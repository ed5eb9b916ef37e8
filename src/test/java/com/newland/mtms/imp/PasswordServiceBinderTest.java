/*
 * Checks that PasswordServiceBinder both starts and binds K21KernelService. Closing releases the
 * binding even before the connection is made, and closing twice leaves no binding and does not
 * fail. Robolectric is told which binder to return for the service's component.
 */
package com.newland.mtms.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.newland.mtms.imp.service.K21KernelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PasswordServiceBinderTest {

	@Test
	public void bindsK21KernelServiceAndClosesOnce() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		Intent intent = new Intent(app, K21KernelService.class);
		// Robolectric hands this binder, taken from a real created service's onBind, to any
		// bindService call for the component.
		shadow.setComponentNameAndServiceForBindService(intent.getComponent(),
				Robolectric.buildService(K21KernelService.class, intent).create().get().onBind(intent));
		PasswordServiceBinder passwords = new PasswordServiceBinder();

		passwords.openPasswordService(app);
		// Opening starts the service as well as binding it.
		assertEquals(intent.getComponent(), shadow.getNextStartedService().getComponent());
		passwords.closePasswordService(app); // not connected yet: the binding is released all the same
		assertEquals(1, shadow.getUnboundServiceConnections().size());
		assertTrue(shadow.getBoundServiceConnections().isEmpty());
		passwords.openPasswordService(app);
		// Running the main looper delivers the connection, after which it counts as bound.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadow.getBoundServiceConnections().size());
		passwords.closePasswordService(app);
		// A second close after the binding is gone is tolerated.
		passwords.closePasswordService(app);
		assertTrue(shadow.getBoundServiceConnections().isEmpty());
	}
}

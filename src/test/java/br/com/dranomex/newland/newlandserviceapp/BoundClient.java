package br.com.dranomex.newland.newlandserviceapp;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.dranomex.newland.newlandservice.UDeviceService;

import com.newland.ndk.SimTerminal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A client bound to UDeviceServiceBind on a powered-on stand-in terminal. Listeners in the tests
 * put what they receive into calls; next() waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoundClient {
    protected UDeviceService svc;
    protected final List<Object> calls = new CopyOnWriteArrayList<>();

    @Before
    public void bind() {
        SimTerminal.reset();
        // fresh page and enabled tracks; the readers' static search state stays with their instances
        UDeviceServiceImpl.printer = UDeviceServiceImpl.magReader = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UDeviceServiceBind.class);
        svc = UDeviceService.Stub.asInterface(
                Robolectric.buildService(UDeviceServiceBind.class, intent).create().get().onBind(intent));
    }

    /** Runs the main looper until a listener call arrives (at most 5 s) and returns it. */
    protected Object next() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no listener call", calls.isEmpty());
        return calls.remove(0);
    }
}

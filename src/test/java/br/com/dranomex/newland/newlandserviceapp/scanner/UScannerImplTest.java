/*
 * Tests the scanner service's camera flow under Robolectric. startScan launches the CameraScanner
 * activity, packing the camera id, a timeout and the client's listener binder into its intent. The
 * activity then reports a decoded result, a cancel or a timeout back through that listener. Camera
 * permission is granted before each test.
 */
package br.com.dranomex.newland.newlandserviceapp.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import br.com.dranomex.newland.newlandservice.scanner.OnScanListener;
import br.com.dranomex.newland.newlandservice.scanner.UScanner;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UScannerImplTest extends BoundClient {
    /**
     * Its shadow grants permissions and returns the activities startScan launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UScanner scanner;
    private final OnScanListener listener = new OnScanListener.Stub() {
        public void onSuccess(String result) { calls.add(result); }
        public void onCancel() { calls.add("onCancel"); }
        public void onError(int error) { calls.add("onError " + error); }
        public void onTimeout() { calls.add("onTimeout"); }
    };

    @Before
    public void camera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner = UScanner.Stub.asInterface(svc.getScanner(0));
    }

    /** The CameraScanner that startScan opened. */
    private CameraScanner open(Intent started) {
        // Built from the exact launched intent, so the activity gets the listener binder and
        // options the service packed.
        return Robolectric.buildActivity(CameraScanner.class, started).create().get();
    }

    @Test
    public void scanOpensCameraScannerThatReportsTheResult() throws Exception {
        // With a null options Bundle the intent carries camera 0 from getScanner(0) and a timeout
        // of 60000.
        scanner.startScan(null, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraScanner.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("cameraId", -1));
        assertEquals(60000, started.getIntExtra("timeout", -1));
        // The listener travels as a binder in a nested Bundle under "bundle", so the activity
        // calls the client's listener itself.
        assertSame(listener.asBinder(), started.getBundleExtra("bundle").getBinder("listener"));
        // as ZXingScannerView does after decoding a frame
        open(started).handleResult(new Result("7891234567895", null, null, BarcodeFormat.EAN_13));
        assertEquals("7891234567895", next());
    }

    @Test
    public void scanEndsByStopScanOrTimeout() throws Exception {
        scanner.startScan(null, listener);
        open(shadowOf(app).getNextStartedActivity());
        scanner.stopScan();
        // stopScan on the service ends the open activity with onCancel.
        assertEquals("onCancel", next());
        scanner.startScan(null, listener);
        open(shadowOf(app).getNextStartedActivity()).onBackPressed(); // the user's back button
        // The back button ends the scan with onCancel as well, the same as stopScan.
        assertEquals("onCancel", next());
        Bundle b = new Bundle();
        // An options Bundle overrides the default timeout; 300 lets the scan time out within the
        // test.
        b.putInt("timeout", 300);
        scanner.startScan(b, listener);
        open(shadowOf(app).getNextStartedActivity());
        assertEquals("onTimeout", next());
    }
}

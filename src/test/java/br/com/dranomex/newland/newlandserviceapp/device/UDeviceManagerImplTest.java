package br.com.dranomex.newland.newlandserviceapp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import br.com.dranomex.newland.newlandservice.device.DeviceInfo;
import br.com.dranomex.newland.newlandservice.device.UDeviceManager;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;
import com.newland.ndk.h.PosTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

public class UDeviceManagerImplTest extends BoundClient {
    private UDeviceManager manager;

    @Before
    public void manager() throws Exception {
        manager = UDeviceManager.Stub.asInterface(svc.getDeviceManager());
    }

    @Test
    public void deviceInfoFromTerminalAndSystem() throws Exception {
        ShadowBuild.setModel("N910");
        ShadowBuild.setHardware("HW-2.1");
        ShadowBuild.setId("FW-3.4.5");
        ShadowBuild.setVersionIncremental("K21-1.0.7");
        DeviceInfo info = manager.getDeviceInfo();
        assertEquals(Build.SERIAL, info.getSerialNo());
        assertEquals(Build.SERIAL, info.getHardWareSn());
        assertEquals("N910", info.getModel());
        assertEquals("HW-2.1", info.getHardwareVersion());
        assertEquals("FW-3.4.5", info.getFirmwareVersion());
        assertEquals("K21-1.0.7", info.getAndroidKernelVersion());
        assertEquals("35", info.getAndroidOSVersion());
        assertEquals(Build.DISPLAY, info.getRomVersion());
        assertEquals("Newland Payment", info.getManufacture());
        assertEquals("", info.getPsamId());
        assertEquals("", info.getIMEI()); // READ_PHONE_STATE not granted
        assertEquals("", info.getIMSI());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("724051234567890");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setIccId("8955051234567890123").buildSubscriptionInfo());
        assertEquals("356938035643809", info.getIMEI());
        assertEquals("724051234567890", info.getIMSI());
        assertEquals("8955051234567890123", info.getICCID());
    }

    @Test
    public void clockAndRebootReachTheTerminal() throws Exception {
        assertTrue(manager.updateSystemDatetime("20261217114500"));
        PosTime t = SimTerminal.getPosTime();
        assertEquals("2026-12-17 11:45:00", String.format("%d-%02d-%02d %02d:%02d:%02d",
                t.tm_year, t.tm_mon, t.tm_mday, t.tm_hour, t.tm_min, t.tm_sec));
        manager.reboot();
        assertEquals(1, SimTerminal.getRebootCount());
    }
}

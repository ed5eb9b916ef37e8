/*
 * Device-management Binder stub that hands out device-info objects, reboots the terminal and sets
 * its clock through the SysN handle fetched at construction.
 */
package br.com.dranomex.newland.newlandserviceapp.device;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.device.DeviceInfo;
import br.com.dranomex.newland.newlandservice.device.UDeviceManager;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

import com.newland.ndk.SysN;
import com.newland.ndk.h.PosTime;

public class UDeviceManagerImpl extends UDeviceManager.Stub {

    private SysN ndkDevice;

    public UDeviceManagerImpl() {
        ndkDevice = NewlandServiceApp.getDevice();
    }

    @Override
    public DeviceInfo getDeviceInfo() throws RemoteException {
        // Each call builds a new DeviceInfoImpl instead of reusing one.
        return new DeviceInfoImpl();
    }

    @Override
    public void reboot() throws RemoteException {
        // The native return value is ignored, so a failed reboot is not reported.
        ndkDevice.NDK_SysReboot();
    }

    // Expects the date and time as yyyyMMddHHmmss
    @Override
    public boolean updateSystemDatetime(String datetime) throws RemoteException {
        PosTime posTime = new PosTime();

        // Values are taken as written, so characters 4-5 "07" give tm_mon 7; input shorter than 14
        // characters, or with non-digits, throws out of this method.
        posTime.tm_year = Integer.valueOf(datetime.substring(0,4));
        posTime.tm_mon = Integer.valueOf(datetime.substring(4,6));
        posTime.tm_mday = Integer.valueOf(datetime.substring(6,8));
        posTime.tm_hour = Integer.valueOf(datetime.substring(8,10));
        posTime.tm_min = Integer.valueOf(datetime.substring(10,12));
        posTime.tm_sec = Integer.valueOf(datetime.substring(12,14));

        // True only when the native setter returns 0.
        return ndkDevice.NDK_SysSetPosTime(posTime) == 0;
    }
}

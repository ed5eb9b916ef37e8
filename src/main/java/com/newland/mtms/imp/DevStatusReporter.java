/*
 * Broadcasts a device module's state change as a TERM_STATUS_CHANGE intent that carries a module
 * name and a status code. Both values come from fixed lookup maps built when the object is
 * constructed. statusChange returns -1 when either argument is null and 1 after sending.
 */
package com.newland.mtms.imp;

import android.content.Context;
import android.content.Intent;

import com.newland.mtms.inf.IDevStateManager;

import java.util.HashMap;
import java.util.Map;

public class DevStatusReporter implements IDevStateManager {

    private Context context;

    public DevStatusReporter(Context context) {

        this.context = context;

    }

    @Override
    public int statusChange(Dev dev, DevState devState) {

        if (dev == null || devState == null) {
            return -1;
        }

        Intent intent = new Intent();
        intent.setAction("com.newland.mtms.TERM_STATUS_CHANGE");
        intent.putExtra("MODULE", devName(dev));
        // A Dev or DevState without a map entry yields null, which is sent as a null extra; no
        // exception is thrown.
        intent.putExtra("STATUS", stateName(devState));

        context.sendBroadcast(intent);

        return 1;
    }

    /**
     * The names match the enum constant names, except MODULE_3G, which is sent as 3G.
     */
    private Map<Dev, String> devNames = new HashMap<Dev, String>() {

        {

            put(Dev.SCREEN, "SCREEN");

            put(Dev.PRINTER, "PRINTER");

            put(Dev.MSCR, "MSCR");

            put(Dev.PINPAD, "PINPAD");

            put(Dev.ICCARD, "ICCARD");

            put(Dev.RFCARD, "RFCARD");

            put(Dev.SDCARD, "SDCARD");

            put(Dev.MODULE_3G, "3G");

            put(Dev.CAMERA, "CAMERA");

            put(Dev.PSAM, "PSAM");

            put(Dev.BACKSCR, "BACKSCR");

            put(Dev.MIC, "MIC");

            put(Dev.USB, "USB");

            put(Dev.WIFI, "WIFI");

            put(Dev.ETHERNET, "ETHERNET");

            put(Dev.COM, "COM");

            put(Dev.HDMI, "HDMI");

            put(Dev.BUZZER, "BUZZER");

            put(Dev.STORAGE, "STORAGE");

            put(Dev.OS, "OS");

        }
    };

    /**
     * Status codes are two-digit strings and skip 02 and 06 through 09. For example, NO_PAPER is
     * sent as 10.
     */
    private Map<DevState, String> stateNames = new HashMap<DevState, String>() {

        {

            put(DevState.NORMAL, "00");

            put(DevState.FAULT, "01");

            put(DevState.WARNING, "03");

            put(DevState.RED_LINE, "04");

            put(DevState.NO_SIGNAL, "05");

            put(DevState.NO_PAPER, "10");

        }

    };

    private String devName(Dev dev) {
        return devNames.get(dev);
    }

    private String stateName(DevState state) {
        return stateNames.get(state);
    }

}

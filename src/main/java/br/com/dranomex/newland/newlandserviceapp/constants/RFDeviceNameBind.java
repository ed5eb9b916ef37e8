/*
 * Android Service that gives bound clients an RFDeviceNameImpl, which onBind builds anew each time
 * the system calls it.
 */
package br.com.dranomex.newland.newlandserviceapp.constants;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class RFDeviceNameBind extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new RFDeviceNameImpl();
    }
}

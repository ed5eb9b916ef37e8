/*
 * Android service that binds clients to a UScannerImpl built with camera id 0. CameraScanner maps
 * id 0 to starting camera 1.
 */
package br.com.dranomex.newland.newlandserviceapp.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class UScannerBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new UScannerImpl(0);
    }
}

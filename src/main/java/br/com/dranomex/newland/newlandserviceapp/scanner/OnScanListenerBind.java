/*
 * Android service that creates and returns a new OnScanListenerImpl binder whenever its onBind is
 * called.
 */
package br.com.dranomex.newland.newlandserviceapp.scanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OnScanListenerBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new OnScanListenerImpl();
    }
}

/*
 * Android Service that gives bound clients an OnInsertListenerImpl, which onBind builds anew each
 * time the system calls it.
 */
package br.com.dranomex.newland.newlandserviceapp.icreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OnInsertListenerBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new OnInsertListenerImpl();
    }
}

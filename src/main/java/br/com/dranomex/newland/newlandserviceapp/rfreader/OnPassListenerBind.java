/*
 * Android service that creates a fresh OnPassListenerImpl in every onBind call and hands it back
 * as the binder.
 */
package br.com.dranomex.newland.newlandserviceapp.rfreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OnPassListenerBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new OnPassListenerImpl();
    }
}

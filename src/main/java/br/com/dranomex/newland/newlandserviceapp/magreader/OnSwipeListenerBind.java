/*
 * Android service whose onBind returns a new OnSwipeListenerImpl each time, exposing that swipe
 * callback over a binder.
 */
package br.com.dranomex.newland.newlandserviceapp.magreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OnSwipeListenerBind extends Service {
    public OnSwipeListenerBind() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new OnSwipeListenerImpl();
    }
}

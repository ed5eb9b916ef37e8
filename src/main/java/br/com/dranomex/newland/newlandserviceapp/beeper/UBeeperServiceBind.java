package br.com.dranomex.newland.newlandserviceapp.beeper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

/**
 * Separate bind point that returns a fresh beeper stub on each bind.
 */
public class UBeeperServiceBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound before the main service: the beep sample loads with this service's context.
        if (NewlandServiceApp.getContext() == null) {
            NewlandServiceApp.setContext(this);
        }
        return new UBeeperServiceImpl(); }
}

package br.com.dranomex.newland.newlandserviceapp.beeper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Separate bind point that returns a fresh beeper stub on each bind.
 */
public class UBeeperServiceBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new UBeeperServiceImpl(); }
}

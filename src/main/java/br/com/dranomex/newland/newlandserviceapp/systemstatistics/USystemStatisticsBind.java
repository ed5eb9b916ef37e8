/*
 * Android service that returns a new USystemStatisticsImpl from onBind, exposing a printed-pixel
 * counter read from app storage.
 */
package br.com.dranomex.newland.newlandserviceapp.systemstatistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class USystemStatisticsBind extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new USystemStatisticsImpl();
    }
}

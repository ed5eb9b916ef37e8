/*
 * Android service that hands each binding client a new UMagReaderImpl; the static started flag and
 * searchTask still link all those instances.
 */
package br.com.dranomex.newland.newlandserviceapp.magreader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class UMagReaderBind extends Service {
    public UMagReaderBind() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new UMagReaderImpl();
    }
}

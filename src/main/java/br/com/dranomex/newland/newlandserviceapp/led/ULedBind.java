/*
 * Android service whose onBind hands each client a new ULedImpl binder, which switches device LEDs
 * through native calls; LED_BLUE matches the ID that ULedImpl accepts for the first LED.
 */
package br.com.dranomex.newland.newlandserviceapp.led;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ULedBind extends Service {

    public ULedBind() {
    }

    public static final int LED_BLUE = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ULedImpl();
    }

}

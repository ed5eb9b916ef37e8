package br.com.dranomex.newland.newlandserviceapp.beeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import br.com.dranomex.newland.newlandservice.beeper.UBeeper;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;
import br.com.dranomex.newland.newlandserviceapp.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class UBeeperServiceImplTest extends BoundClient {

    @Test
    public void beepPlaysBeep100RepeatedPerHundredMs() throws Exception {
        UBeeper beeper = UBeeper.Stub.asInterface(svc.getBeeper());
        // SoundUtils keeps its pool private and has no getter
        Field f = SoundUtils.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(SoundUtils.getInstance()));
        pool.notifyResourceLoaded(R.raw.beep100, true); // as SoundPool does once the sample is loaded
        pool.clearPlayed();
        assertEquals(350, beeper.startBeep(350));
        assertEquals(3, pool.getResourcePlaybacks(R.raw.beep100).get(0).loop);
    }
}

/*
 * Drives the LED service through its client stub and checks the simulated terminal's lamps after
 * every call. Lamps are switched on by ids 1 to 4 in turn, then off in the same order, so the lit
 * set at each step is a contiguous range.
 */
package br.com.dranomex.newland.newlandserviceapp.led;

import static org.junit.Assert.assertEquals;

import br.com.dranomex.newland.newlandservice.led.ULed;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;

import org.junit.Test;

public class ULedImplTest extends BoundClient {

    @Test
    public void eachIdSwitchesItsOwnLamp() throws Exception {
        ULed led = ULed.Stub.asInterface(svc.getLed());
        for (int id = 1; id <= 4; id++) {
            led.turnOn(id);
            // After turnOn(2), assertLamps(2, 0) expects lamps 1 and 2 lit and 3 and 4 dark, so
            // each id must switch only the lamp of the same number.
            assertLamps(id, 0);
        }
        for (int id = 1; id <= 4; id++) {
            led.turnOff(id);
            // Later lamps stay lit while earlier ones go out; after turnOff(3) only lamp 4 is
            // expected on.
            assertLamps(4, id);
        }
    }

    /** Lamps above off and up to on are lit, 1 blue, 2 yellow, 3 red, 4 green. */
    private static void assertLamps(int on, int off) {
        // Lamp k is expected lit exactly when off < k <= on, which covers every state this test
        // reaches, from none lit to all lit.
        for (int k = 1; k <= 4; k++) {
            assertEquals("lamp " + k, k > off && k <= on, SimTerminal.isLedOn(k));
        }
    }
}

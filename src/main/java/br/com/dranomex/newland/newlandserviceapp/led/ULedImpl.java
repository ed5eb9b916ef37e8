/*
 * Binder implementation of ULed that turns one LED ID into one native call through
 * PublicLibJNIService. turnOn and turnOff accept IDs 1 to 4. ID n sets only the nth flag, in the
 * parameter order BlueLight, YellowLight, RedLight, GreenLight. Any other ID does nothing. The
 * boolean from the native wrapper is dropped, so the caller gets no sign of failure.
 */
package br.com.dranomex.newland.newlandserviceapp.led;

import br.com.dranomex.newland.newlandservice.led.ULed;

import com.newland.pos.sdk.util.PublicLibJNIService;

public class ULedImpl extends ULed.Stub {

    public ULedImpl() {
    }

    public final static int LED_BLUE = 1;

    /**
     * Returns true only when the native call returns 0; a flag of 1 selects the LED at that
     * parameter position.
     */
    public static boolean lightTurnOn(int BlueLight, int YellowLight, int RedLight, int GreenLight) {
        return PublicLibJNIService.jniledturnon(BlueLight, YellowLight, RedLight, GreenLight) == 0;
    }

    /**
     * Uses the same flag layout as lightTurnOn, for switching LEDs off.
     */
    public static boolean lightTurnOff(int BlueLight, int YellowLight, int RedLight, int GreenLight) {
        return PublicLibJNIService.jniledturnoff(BlueLight, YellowLight, RedLight, GreenLight) == 0;
    }

    @Override
    public void turnOn(int id) {
        // Example: id 3 calls lightTurnOn(0, 0, 1, 0), which sets the RedLight position; id 0 or 5
        // falls to default and nothing is sent.
        switch (id) {
            case LED_BLUE: {
                lightTurnOn(1, 0, 0, 0);
                break;
            }

            case 2: {
                lightTurnOn(0, 1, 0, 0);
                break;
            }

            case 3: {
                lightTurnOn(0, 0, 1, 0);
                break;
            }

            case 4: {
                lightTurnOn(0, 0, 0, 1);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void turnOff(int id) {
        switch (id) {
            case LED_BLUE: {
                lightTurnOff(1, 0, 0, 0);
                break;
            }

            case 2: {
                lightTurnOff(0, 1, 0, 0);
                break;
            }

            case 3: {
                lightTurnOff(0, 0, 1, 0);
                break;
            }

            case 4: {
                lightTurnOff(0, 0, 0, 1);
                break;
            }

            default:
                break;
        }
    }
}

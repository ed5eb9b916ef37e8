/*
 * A remote beeper binder that forwards beep requests to the shared sound singleton.
 */
package br.com.dranomex.newland.newlandserviceapp.beeper;

import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.beeper.UBeeper;

public class UBeeperServiceImpl extends UBeeper.Stub {

    SoundUtils su;

    public UBeeperServiceImpl() {
        try{
            // The first getInstance call also loads the sample.
            su = SoundUtils.getInstance();
        }catch( Exception e ) {
            Log.e("UBeeperServiceImpl", e.getMessage());
        }
    }

    @Override
    public int startBeep(long milliseconds) throws RemoteException {
        su.play(milliseconds);
        // Returns the requested duration cast to int, not a measured play time.
        return (int) milliseconds;
    }
}

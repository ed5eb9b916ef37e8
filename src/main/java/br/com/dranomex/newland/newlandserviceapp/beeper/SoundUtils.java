/*
 * Plays the beep sample through a lazily created singleton sound pool. load starts loading the
 * sample and creates a semaphore with no permits. play blocks on it until the load-complete
 * callback releases one, then hands the permit back, so later calls pass straight through. The
 * loop count comes from the requested duration in steps of 100 ms.
 */
package br.com.dranomex.newland.newlandserviceapp.beeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;
import br.com.dranomex.newland.newlandserviceapp.R;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class SoundUtils{
    private static SoundUtils INSTANCE;
    private SoundPool soundPool;
    private HashMap<Integer,Integer> soundId;
    private Semaphore semaphore;

    private SoundUtils(){

    }

    public static SoundUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SoundUtils();
            // Loads with the shared app context, which a binding service must have set before this
            // first call.
            INSTANCE.load(NewlandServiceApp.getInstance().getContext());
        }
        return INSTANCE;
    }

    @SuppressLint("UseSparseArrays")
    public void load(Context context){
        soundPool = new SoundPool.Builder().build();

        soundId = new HashMap<Integer,Integer>();
        // Starting with zero permits makes the first play wait for the load callback.
        semaphore = new Semaphore(0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                semaphore.release();
            }
        });
        soundId.put(1,soundPool.load(context,R.raw.beep100,1));
    }

    public void play(long milliseconds){
        // calculate loop time
        long loop = 1;
        // Example: 250 ms gives 250 / 100 = 2 loops, 100 ms or less keeps 1, and 5000 ms or more
        // is capped at 50.
        if (milliseconds >= 5000) {
            loop = 50;
        } else if (milliseconds > 100) {
            loop = milliseconds / 100;
        }

        try{
            // Waits for the sample to finish loading, then hands the permit back for later beeps.
            semaphore.acquire();
            semaphore.release();
            // Arguments: sound id 1, full left and right volume, priority 0, the loop count and
            // normal rate; the result is the stream id, 0 on failure.
            int ret = soundPool.play(1,1,1,0,(int) loop,1.0f);
            NewlandServiceApp.Log("play ", "ret "+ ret);
        }catch (Exception e){
            Log.e("Newland.SoundUtils", e.getMessage());
        }

    }
}

package br.com.dranomex.newland.newlandserviceapp;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;

/**
 * State of the pool that the device searches run on, AsyncTask.THREAD_POOL_EXECUTOR.
 */
public class NDKExecutors {

    /**
     * True while the pool has not been shut down.
     */
    public static boolean isThreadPoolRuning() {
        return !((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR).isShutdown();
    }
}

/*
 * Runs as the periodic scheduled job and also offers a static battery check. Each job run only
 * broadcasts a keep-alive intent and returns at once. shouldShutDown first reads the sticky
 * battery-changed intent into a shared static field, and the two private helpers then read that
 * field, so it must be fetched before either helper is called.
 */
package br.com.dranomex.newland.newlandserviceapp;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class JobSchedulerService extends JobService{
    private static final String TAG = "JobSchedulerService";
    private static Intent batteryStatus;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "batteryCheck");
        Intent intent = new Intent();
        intent.setAction("newland.intent.category.KEEP_ALIVE");
        sendBroadcast(intent);
        // Returning false tells the system the work is already done, so no later jobFinished call
        // is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob:");
        // Returning false asks the system not to reschedule this interrupted run.
        return false;
    }

    public static boolean shouldShutDown(Context context, float minBattery){
        getBatteryStatus(context);
        // Example: a device that is not charging, at level 15 of scale 100, gives 15.0, so a
        // minBattery of 15 returns true; a charging or full battery always returns false.
        return !isBatteryCharging() && (getBatteryPercent() <= minBattery);
    }

    private static void getBatteryStatus(Context context){
        try {
            // Get the battery status information.
            if (context != null) {
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver registers nothing and only returns the last sticky
                // battery broadcast.
                batteryStatus = context.registerReceiver(null, iFilter);
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean isBatteryCharging() {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static float getBatteryPercent() {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast keeps fractions: level 7 of scale 40 gives 700 / 40.0 = 17.5.
        return (level * 100) / (float) scale;
    }
}

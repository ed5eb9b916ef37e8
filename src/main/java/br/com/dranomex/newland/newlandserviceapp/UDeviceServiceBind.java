/*
 * Answers binds to the main device service. Each bind sets up the shared app state with this
 * service as context, stores the bind intent in two places, schedules the periodic keep-alive job
 * and returns a new remote implementation.
 */
package br.com.dranomex.newland.newlandserviceapp;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class UDeviceServiceBind extends android.app.Service {
    @Nullable
    private JobScheduler mJobScheduler;
    @Override
    public IBinder onBind(Intent intent) {
        NewlandServiceApp.getInstance();
        NewlandServiceApp.setContext(this);
        NewlandServiceApp.setIntent(intent);
        UDeviceServiceImpl.intent = intent;
        mJobScheduler = (JobScheduler)getSystemService( JOB_SCHEDULER_SERVICE );
        // The job id is fixed at 1, so a later bind schedules under the same id and replaces the
        // earlier job instead of adding another.
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(getPackageName(), JobSchedulerService.class.getName()));
        // The period is 50000 ms, but the platform enforces a minimum periodic interval, so runs
        // may be spaced further apart.
        builder.setPeriodic(50000);
        builder.setPersisted(true);
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value at or below zero
        // means the job was not scheduled.
        if ( mJobScheduler.schedule(builder.build()) <= 0 ) {
            //If something goes wrong
            Log.e( "Main2Activity", "onCreate: Some error while scheduling the job" );
        }
        return new UDeviceServiceImpl();
    }
}

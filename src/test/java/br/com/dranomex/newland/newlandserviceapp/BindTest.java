package br.com.dranomex.newland.newlandserviceapp;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.dranomex.newland.newlandservice.UDeviceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void bindAnswersAndSchedulesKeepAlive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, UDeviceServiceBind.class);
        UDeviceServiceBind service = Robolectric.buildService(UDeviceServiceBind.class, intent).create().get();
        UDeviceService client = UDeviceService.Stub.asInterface(service.onBind(intent));

        assertEquals("Newland Service 0.50", client.getVersion());
        client.register(new Bundle(), null);
        client.debugLog(new Bundle());
        assertTrue(NewlandServiceApp.isShowLogs());
        client.unregister(new Bundle());

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
    }
}

package br.com.dranomex.newland.newlandserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jobBroadcastsKeepAlive() {
        assertFalse(Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null));
        assertEquals("newland.intent.category.KEEP_ALIVE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void shutDownOnlyWhenNotChargingAndAtOrBelowMinimum() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 45); // 45 of 50 = 90 %
        assertTrue(JobSchedulerService.shouldShutDown(app, 90));
        assertFalse(JobSchedulerService.shouldShutDown(app, 89));
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 45);
        assertFalse(JobSchedulerService.shouldShutDown(app, 95));
        battery(BatteryManager.BATTERY_STATUS_FULL, 45);
        assertFalse(JobSchedulerService.shouldShutDown(app, 95));
    }

    private void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
    }
}

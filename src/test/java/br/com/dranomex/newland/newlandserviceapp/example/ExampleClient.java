package br.com.dranomex.newland.newlandserviceapp.example;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.dranomex.newland.newlandservice.UDeviceService;
import br.com.dranomex.newland.newlandservice.device.DeviceInfo;
import br.com.dranomex.newland.newlandservice.device.UDeviceManager;
import br.com.dranomex.newland.newlandserviceapp.UDeviceServiceBind;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's client app: Robolectric hosts the service, the client binds it with an
 * Intent and prints the version and the terminal's serial number and model.
 */
public class ExampleClient {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Client.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Client {
        @Test
        public void bindAndPrint() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(context, UDeviceServiceBind.class);
            // The host creates the service and hands its binder to the bound client.
            UDeviceServiceBind service = Robolectric.buildService(UDeviceServiceBind.class, intent).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(context, UDeviceServiceBind.class), service.onBind(intent));

            final UDeviceService[] bound = new UDeviceService[1];
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    bound[0] = UDeviceService.Stub.asInterface(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            shadowOf(Looper.getMainLooper()).idle();

            DeviceInfo info = UDeviceManager.Stub.asInterface(bound[0].getDeviceManager()).getDeviceInfo();
            System.out.println("Version: " + bound[0].getVersion());
            System.out.println("Serial number: " + info.getSerialNo());
            System.out.println("Model: " + info.getModel());
        }
    }
}

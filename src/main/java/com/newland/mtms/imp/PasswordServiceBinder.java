package com.newland.mtms.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.newland.mtms.imp.service.K21KernelService;
import com.newland.mtms.inf.IBindPasswordManager;

/**
 * Binds K21KernelService and tracks whether the binding is registered, so that close unbinds it.
 */
public class PasswordServiceBinder implements IBindPasswordManager {

    private boolean bound = false;

    @Override
    public void openPasswordService(Context context) {
        Intent intent = new Intent(context, K21KernelService.class);

        // BIND_AUTO_CREATE creates the service if it is not running. The binding is registered
        // from here on, connected or not, until unbindService.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void closePasswordService(Context context) {
        // Unbinds once for each successful bindService, also before the connection is up or after
        // the service's process died.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered, and the system connects it again: bound stays set.
        }
    };

}

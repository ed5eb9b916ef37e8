package com.newland.mtms.imp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The password service that PasswordServiceBinder binds. Binding only keeps it alive: its binder
 * carries no calls.
 */
public class K21KernelService extends Service {

	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

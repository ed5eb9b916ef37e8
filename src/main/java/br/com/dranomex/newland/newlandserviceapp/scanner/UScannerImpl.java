/*
 * Remote scanner interface that starts a scan by launching the CameraScanner activity and stops
 * one by broadcasting finish_scanner. startScan packs the camera id, a timeout and the caller's
 * listener binder into the intent. CameraScanner reads those extras back, reports one outcome to
 * that listener and closes.
 */
package br.com.dranomex.newland.newlandserviceapp.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.scanner.OnScanListener;
import br.com.dranomex.newland.newlandservice.scanner.UScanner;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

public class UScannerImpl extends UScanner.Stub {

    private int cameraId;

    public UScannerImpl(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public void startScan(Bundle bundle, OnScanListener onScanListener) throws RemoteException {
        // Local, so concurrent calls each launch their own intent.
        Intent intent = new Intent(NewlandServiceApp.getContext(), CameraScanner.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cameraId", cameraId);

        int timeout = 60000; //Timeout de 1 minuto caso nenhum parametro seja especificado

        // A null bundle keeps the 60000 ms default. A bundle without a timeout key also gives
        // 60000, through the getInt default.
        if (bundle != null)
            timeout = bundle.getInt("timeout", 60000);

        intent.putExtra("timeout", timeout);

        if (bundle == null)
            bundle = new Bundle();

        // The listener travels as a raw binder inside the nested bundle, because CameraScanner
        // reads it from the bundle extra under the key listener.
        bundle.putBinder("listener", onScanListener.asBinder());
        intent.putExtra("bundle", bundle);

        NewlandServiceApp.getContext().startActivity(intent);
    }

    @Override
    public void stopScan() throws RemoteException {
        // The broadcast names no target, so every running CameraScanner's receiver gets it and
        // reports a cancel if it has reported nothing yet.
        Intent intent = new Intent("finish_scanner");
        NewlandServiceApp.getContext().sendBroadcast(intent);
    }
}

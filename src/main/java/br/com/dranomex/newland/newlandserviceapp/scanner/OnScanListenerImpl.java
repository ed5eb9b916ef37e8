/*
 * Binder stub for OnScanListener. All four outcome callbacks do nothing, so any result delivered
 * here is dropped: success with the scanned text, cancel, error code and timeout.
 */
package br.com.dranomex.newland.newlandserviceapp.scanner;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.scanner.OnScanListener;

public class OnScanListenerImpl extends OnScanListener.Stub {
    @Override
    public void onSuccess(String s) throws RemoteException {

    }

    @Override
    public void onCancel() throws RemoteException {

    }

    @Override
    public void onError(int i) throws RemoteException {

    }

    @Override
    public void onTimeout() throws RemoteException {

    }
}

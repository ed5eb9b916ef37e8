/*
 * Binder stub for the OnPassAndActiveListener interface. Both of its callbacks, activation with
 * the card bytes and failure with a code, do nothing when called.
 */
package br.com.dranomex.newland.newlandserviceapp.rfreader;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener;

public class OnPassAndActiveListenerImpl extends OnPassAndActiveListener.Stub {
    @Override
    public void onActivate(byte[] bytes) throws RemoteException {

    }

    @Override
    public void onFail(int i) throws RemoteException {

    }
}

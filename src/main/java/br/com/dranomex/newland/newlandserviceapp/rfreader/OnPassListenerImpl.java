/*
 * Binder stub for OnPassListener. Both of its callbacks, a card pass and a failure code, are
 * accepted and ignored.
 */
package br.com.dranomex.newland.newlandserviceapp.rfreader;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener;

public class OnPassListenerImpl extends OnPassListener.Stub {
    @Override
    public void onCardPass(int i) throws RemoteException {

    }

    @Override
    public void onFail(int i) throws RemoteException {

    }
}

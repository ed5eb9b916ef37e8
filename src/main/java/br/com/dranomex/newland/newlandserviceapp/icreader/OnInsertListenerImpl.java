/*
 * Listener stub whose card-inserted and failure callbacks have empty bodies, so either event
 * reaching it has no effect.
 */
package br.com.dranomex.newland.newlandserviceapp.icreader;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener;

public class OnInsertListenerImpl extends OnInsertListener.Stub {

    @Override
    public void onCardInsert() throws RemoteException {

    }

    @Override
    public void onFail(int i) throws RemoteException {

    }
}

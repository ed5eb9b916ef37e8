/*
 * Binder implementation of the swipe callback interface. Its three methods (onSuccess with the
 * card Bundle, onError with a code, onTimeout) all have empty bodies, so every event it receives
 * is ignored.
 */
package br.com.dranomex.newland.newlandserviceapp.magreader;

import android.os.Bundle;
import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener;

public class OnSwipeListenerImpl extends OnSwipeListener.Stub {

    @Override
    public void onSuccess(Bundle bundle) throws RemoteException {

    }

    @Override
    public void onError(int error) throws RemoteException {

    }

    @Override
    public void onTimeout() throws RemoteException {

    }
}

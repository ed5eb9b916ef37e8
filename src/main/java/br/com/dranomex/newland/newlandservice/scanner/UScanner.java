/*
 * Binder service interface for starting and stopping a scan. startScan takes an optional Bundle
 * and an OnScanListener; the listener crosses as a strong binder, so the service can call its
 * methods later from its own process. The Bundle is marshalled after a 1 or 0 presence flag, and
 * the service writes it back in the reply, so the caller's Bundle may be refilled after the call.
 * stopScan carries no arguments.
 */
package br.com.dranomex.newland.newlandservice.scanner;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface UScanner extends IInterface
{
  public abstract void startScan(Bundle bundle, OnScanListener listener)
    throws RemoteException;

  public abstract void stopScan()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements UScanner
  {
    private static final String DESCRIPTOR = "br.com.dranomex.newland.newlandservice.scanner.UScanner";
    static final int TRANSACTION_startScan = 1;
    static final int TRANSACTION_stopScan = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static UScanner asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof UScanner)))
        return (UScanner)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_startScan:
        data.enforceInterface(DESCRIPTOR);
        Bundle bundle;
        // A leading int of 0 means the caller passed no Bundle; any other value means one follows
        // in the Parcel.
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        else
          bundle = null;
        // The listener binder becomes a direct object when it is local and an OnScanListener Proxy
        // otherwise; a null binder becomes null.
        startScan(bundle, OnScanListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        if (bundle != null)
        {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value rather than an
          // argument.
          bundle.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      // Empty label: control leaves the switch and reaches the stopScan code after it.
      case TRANSACTION_stopScan:
      }
      data.enforceInterface(DESCRIPTOR);
      stopScan();
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements UScanner
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void startScan(Bundle bundle, OnScanListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // A null listener is sent as a null binder, which the service side turns back into null.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Blocks until the service's startScan returns; the reply then carries the exception
          // status followed by the Bundle flag and data.
          this.mRemote.transact(Stub.TRANSACTION_startScan, data, reply, 0);
          reply.readException();
          // the service sends the bundle back when one was passed in
          if (reply.readInt() != 0)
            bundle.readFromParcel(reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void stopScan()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_stopScan, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

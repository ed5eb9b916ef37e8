/*
 * Binder contract for reporting how a scan started through UScanner ended: onSuccess with a result
 * string, onError with an int code, and the argument-less onTimeout and onCancel. The receiver
 * extends Stub, whose onTransact verifies the interface token, decodes the argument and dispatches
 * by transaction code. The sender gets a Proxy from asInterface that encodes the same arguments
 * and blocks in transact until the reply comes back. Replies carry only the exception status.
 */
package br.com.dranomex.newland.newlandservice.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnScanListener extends IInterface
{
  public abstract void onCancel()
    throws RemoteException;

  public abstract void onError(int errorCode)
    throws RemoteException;

  public abstract void onSuccess(String result)
    throws RemoteException;

  public abstract void onTimeout()
    throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements OnScanListener
  {
    private static final String DESCRIPTOR = "br.com.dranomex.newland.newlandservice.scanner.OnScanListener";
    /**
     * Same numbering as the camera callback: success 1, timeout 2, cancel 3, error 4. The Proxy
     * sends these constants and onTransact switches on them, so the two must stay in step.
     */
    static final int TRANSACTION_onCancel = 3;
    static final int TRANSACTION_onError = 4;
    static final int TRANSACTION_onSuccess = 1;
    static final int TRANSACTION_onTimeout = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static OnScanListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A binder from this process yields the original listener, so its methods run directly on
      // the calling thread; any other binder is wrapped in a Proxy.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof OnScanListener)))
        return (OnScanListener)localInterface;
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
      // Replies with the descriptor when the framework asks which interface this binder
      // implements.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onSuccess:
        // Throws SecurityException if the request's token differs from DESCRIPTOR, before any
        // argument is read.
        data.enforceInterface(DESCRIPTOR);
        onSuccess(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onTimeout:
        data.enforceInterface(DESCRIPTOR);
        onTimeout();
        reply.writeNoException();
        return true;
      case TRANSACTION_onCancel:
        data.enforceInterface(DESCRIPTOR);
        onCancel();
        reply.writeNoException();
        return true;
      // Falls out of the switch to the onError code after the closing brace, which reads an int
      // rather than the string the camera callback uses.
      case TRANSACTION_onError:
      }
      data.enforceInterface(DESCRIPTOR);
      onError(data.readInt());
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements OnScanListener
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

      public void onCancel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_onCancel, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onError(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(errorCode);
          // A synchronous call: the thread blocks until the receiver's onError returns.
          this.mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Recycled in the finally block so the pooled parcels are released on both a normal
          // return and a RemoteException.
          reply.recycle();
          data.recycle();
        }
      }

      public void onSuccess(String result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(result);
          this.mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTimeout()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(Stub.TRANSACTION_onTimeout, data, reply, 0);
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

/*
 * Binder contract through which a camera scan reports its outcome: success with a result string,
 * error with a message string, or the argument-less timeout and cancel signals. The receiving side
 * extends Stub, and onTransact checks the interface token before mapping each transaction code to
 * one of the four abstract methods. The sending side obtains a Proxy through asInterface. Each
 * Proxy method writes the token and any string, makes a blocking transact call and rethrows any
 * exception reported back. No callback returns data, so every reply holds only the exception
 * status.
 */
package br.com.dranomex.newland.newlandservice.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraCallback extends IInterface
{
  public abstract void onCancel()
    throws RemoteException;

  public abstract void onError(String message)
    throws RemoteException;

  public abstract void onSuccess(String result)
    throws RemoteException;

  public abstract void onTimeout()
    throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements ICameraCallback
  {
    private static final String DESCRIPTOR = "br.com.dranomex.newland.newlandservice.scanner.ICameraCallback";
    /**
     * The codes do not follow the declaration order: onSuccess is 1, onTimeout 2, onCancel 3,
     * onError 4. Stub and Proxy both use these constants, so a callback is routed by number, not
     * by method order.
     */
    static final int TRANSACTION_onCancel = 3;
    static final int TRANSACTION_onError = 4;
    static final int TRANSACTION_onSuccess = 1;
    static final int TRANSACTION_onTimeout = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns a binder received over IPC into a usable callback: the same object if it was created
     * in this process, a Proxy otherwise, and null for null.
     */
    public static ICameraCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof ICameraCallback)))
        return (ICameraCallback)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Unknown codes go to Binder.onTransact, which handles the framework's own codes and returns
      // false for the rest.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onSuccess:
        data.enforceInterface(DESCRIPTOR);
        // readString may yield null, since the Proxy's writeString accepts null.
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
      // No statements follow this label, so the onError path is the code after the switch.
      case TRANSACTION_onError:
      }
      data.enforceInterface(DESCRIPTOR);
      onError(data.readString());
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements ICameraCallback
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

      public void onError(String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // The message string is the only argument; onTimeout and onCancel send just the token.
          data.writeString(message);
          this.mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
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

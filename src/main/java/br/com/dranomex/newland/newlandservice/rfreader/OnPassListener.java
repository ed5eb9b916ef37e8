/*
 * Binder contract for card-pass callbacks: onCardPass and onFail each carry one int and return
 * nothing. The receiving side extends Stub, whose onTransact checks the interface token, reads the
 * int and calls the matching method. The sending side gets a Proxy from asInterface, which writes
 * the token and the int, then blocks until the reply reports success or rethrows a remote
 * exception.
 */
package br.com.dranomex.newland.newlandservice.rfreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnPassListener extends IInterface
{
  public abstract void onCardPass(int value)
    throws RemoteException;

  public abstract void onFail(int errorCode)
    throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements OnPassListener
  {
    private static final String DESCRIPTOR = "br.com.dranomex.newland.newlandservice.rfreader.OnPassListener";
    /**
     * Codes 1 and 2 are shared with the Proxy; swapping them would route onCardPass calls to
     * onFail.
     */
    static final int TRANSACTION_onCardPass = 1;
    static final int TRANSACTION_onFail = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static OnPassListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // queryLocalInterface only finds an object when the binder belongs to this process; a remote
      // binder gets a Proxy instead.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof OnPassListener)))
        return (OnPassListener)localInterface;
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
      // Answers the framework's descriptor query with this interface's name.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onCardPass:
        data.enforceInterface(DESCRIPTOR);
        onCardPass(data.readInt());
        reply.writeNoException();
        return true;
      // Empty label: execution falls out of the switch into the shared onFail code after it.
      case TRANSACTION_onFail:
      }
      data.enforceInterface(DESCRIPTOR);
      onFail(data.readInt());
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements OnPassListener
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

      public void onCardPass(int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(value);
          this.mRemote.transact(Stub.TRANSACTION_onCardPass, data, reply, 0);
          // Rethrows an exception the receiver recorded in the reply; after the Stub's
          // writeNoException it simply returns.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onFail(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(errorCode);
          this.mRemote.transact(Stub.TRANSACTION_onFail, data, reply, 0);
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

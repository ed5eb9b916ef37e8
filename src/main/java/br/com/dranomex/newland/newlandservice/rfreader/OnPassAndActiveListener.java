/*
 * Defines a two-callback Binder contract: an activation call that carries a byte array, and a
 * failure call that carries an int code. The receiving side extends Stub, whose onTransact unpacks
 * each incoming Parcel and calls the matching abstract method. The sending side gets a Proxy,
 * which packs the arguments and blocks in transact until the reply arrives. For onActivate the
 * array travels both ways, so the receiver's changes to it are copied back into the caller's
 * array.
 */
package br.com.dranomex.newland.newlandservice.rfreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnPassAndActiveListener extends IInterface
{
  public abstract void onActivate(byte[] payload)
    throws RemoteException;

  public abstract void onFail(int errorCode)
    throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements OnPassAndActiveListener
  {
    /**
     * Written as the first item of every request and checked by enforceInterface on arrival, so
     * both sides must use the identical string.
     */
    private static final String DESCRIPTOR = "br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener";
    static final int TRANSACTION_onActivate = 1;
    static final int TRANSACTION_onFail = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local object itself when the binder lives in this process, so calls skip Parcel
     * marshalling; otherwise wraps it in a Proxy. A null binder gives null.
     */
    public static OnPassAndActiveListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof OnPassAndActiveListener)))
        return (OnPassAndActiveListener)localInterface;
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
      case TRANSACTION_onActivate:
        data.enforceInterface(DESCRIPTOR);
        byte[] payload = data.createByteArray();
        onActivate(payload);
        reply.writeNoException();
        // Sends the array back after the callback so the Proxy can copy any changes the receiver
        // made into the caller's array.
        reply.writeByteArray(payload);
        return true;
      // This last label has no statements, so control leaves the switch and runs the onFail
      // handling below it.
      case TRANSACTION_onFail:
      }
      data.enforceInterface(DESCRIPTOR);
      onFail(data.readInt());
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements OnPassAndActiveListener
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

      public void onActivate(byte[] payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(payload);
          // Flags 0 makes this a synchronous call that waits for the receiver to finish.
          this.mRemote.transact(Stub.TRANSACTION_onActivate, data, reply, 0);
          reply.readException();
          reply.readByteArray(payload);
          return;
        }
        finally
        {
          // Runs even when transact throws, so both parcels go back to the pool.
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

/*
 * Defines the channel from PushService back to a client: deliver(msg) hands the client one push
 * message. A client subclasses Adapter, whose onTransact unpacks the deliver call, and passes it
 * to RemotePushService.register. The service receives it as a binder and, through asInterface,
 * talks to it via Proxy2. The call is synchronous (flags 0), so PushService's broadcast loop waits
 * on each client in turn.
 */
package com.zy16163.cloudphone.plugin.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * push回调
 */
public interface ServiceCallback extends IInterface {
    public static abstract class Adapter extends Binder implements ServiceCallback {
        /**
         * Must match on both sides; it differs from this interface's name.
         */
        private static final String DESCRIPTOR = "com.zy16163.cloudphone.plugin.push.IPushCallback";
        private static final int TRANSACTION_deliver = IBinder.FIRST_CALL_TRANSACTION;
        public Adapter() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the Adapter itself within its own process, or a Proxy2
         * around a remote binder.
         */
        public static ServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin =
                    binder.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof ServiceCallback) {
                return (ServiceCallback) iin;
            }
            return new Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_deliver: {
                    // Throws SecurityException if the caller did not write this DESCRIPTOR first.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.deliver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements ServiceCallback {
            private IBinder remote;
            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void deliver(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    // A false result means the code was not handled; the default implementation
                    // then takes the call if one is set.
                    boolean _status = this.remote.transact(TRANSACTION_deliver, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().deliver(msg);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Used only when transact returns false; while it is null, that fallback is skipped.
             */
            public static ServiceCallback defaultImpl;
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }


        public static ServiceCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }


    /**
     * Called once per message, on a Binder thread when the client lives in another process.
     */
    void deliver(String msg)
            throws RemoteException;
}

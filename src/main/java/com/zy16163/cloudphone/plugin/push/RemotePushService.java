/*
 * Defines the cross-process interface that clients use to control PushService, and implements its
 * Binder plumbing by hand. Stub is the service side: PushService subclasses it, and onTransact
 * unpacks each incoming call by transaction code and runs the matching method. Clients wrap the
 * IBinder they get from binding with asInterface, which returns the Stub itself within the same
 * process or a Proxy2 that packs each call into a Parcel and sends it. Both sides must agree on
 * DESCRIPTOR and on the numbering of the transaction codes.
 */
package com.zy16163.cloudphone.plugin.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程IPC
 */
public interface RemotePushService extends android.os.IInterface {
    /**
     * Stops the push connection and cancels the keep-alive timers in the service.
     */
    public void stop() throws RemoteException;
    /**
     * Adds a callback that receives every later push message, plus any queued while no client was
     * registered, through deliver.
     */
    public void register(ServiceCallback cb) throws RemoteException;
    public void unregister(ServiceCallback cb) throws RemoteException;
    public void send(java.lang.String msg) throws RemoteException;

    /**
     * PushService's implementation always returns true.
     */
    boolean isReady() throws RemoteException;

    void setForeground(boolean foreground) throws RemoteException;

    /**
     * Returns the pid of the process hosting the service.
     */
    int getPid() throws RemoteException;

    public static abstract class Stub extends Binder implements RemotePushService {
        /**
         * Interface token written by every proxy call and checked by enforceInterface; it differs
         * from this class's own name, so any other client must use this exact string.
         */
        private static final String DESCRIPTOR = "com.zy16163.cloudphone.plugin.push.IPushService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in this order, not in the order the methods
         * are declared; Stub and Proxy2 share these constants, and a peer using another numbering
         * would call the wrong method, e.g. FIRST_CALL_TRANSACTION + 1 means send here.
         */
        private static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface find this object when the binder
            // is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy2 that marshals calls.
         */
        public static RemotePushService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin =
                    binder.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof RemotePushService) {
                return (RemotePushService) iin;
            }
            return new Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_stop: {
                    // Throws SecurityException if the caller did not write this DESCRIPTOR first.
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceCallback _arg0;
                    // The callback arrives as a binder and is wrapped by ServiceCallback.Adapter,
                    // giving the local object or a proxy; a null binder gives null.
                    _arg0 = ServiceCallback.Adapter.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceCallback _arg0;
                    _arg0 = ServiceCallback.Adapter.asInterface(data.readStrongBinder());
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.send(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply carries the no-exception header before the result, the order in
                    // which Proxy2 reads them.
                    boolean result = this.isReady();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, matching readInt() != 0
                    // in Proxy2.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setForeground:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true.
                    boolean foreground = data.readInt() != 0;
                    setForeground(foreground);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles the framework's built-in ones and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation that turns each method into a synchronous transact on the
         * remote binder; every method has the same shape.
         */
        private static class Proxy2 implements RemotePushService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; then
                    // the call goes to the default implementation if one is set, and otherwise the
                    // reply is read as usual.
                    boolean _status = this.remote.transact(TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                    // Rethrows an exception that the service side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, also when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(ServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_register, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().register(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(ServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregister(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void send(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    boolean _status = this.remote.transact(TRANSACTION_send, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().send(msg);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.remote.transact(TRANSACTION_isReady, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isReady();
                    }
                    _reply.readException();
                    // Reads the 1 or 0 written by onTransact.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setForeground(boolean foreground) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(foreground ? 1 : 0);
                    boolean _status = this.remote.transact(TRANSACTION_setForeground, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setForeground(foreground);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.remote.transact(TRANSACTION_getPid, _data, _reply, 0);
                    if(!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPid();
                    }
                    _reply.readException();
                    // The pid follows the no-exception header in the reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Used only when transact returns false; while it is null, that fallback is skipped.
             */
            public static RemotePushService defaultImpl;
            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy on hands over the service's
                // binder, not a new object.
                return this.remote;
            }
        }

        /**
         * One fallback shared by every proxy of this interface.
         */
        public static RemotePushService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }


}

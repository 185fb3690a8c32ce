package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for IPC proxies that marshal interface descriptors automatically.
 */
public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Obtain a Parcel with the interface token already written.
     */
    protected final Parcel newParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Execute a call and rethrow any exception propagated from the remote side.
     */
    protected final void transactAndRead(int code, Parcel data) throws RemoteException {
        // The reply comes from the pool and is recycled together with the caller's data, so
        // callers must not reuse either Parcel after this returns.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, so remote failures
            // surface here as exceptions.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Execute a one-way call. The transaction code sent is always 1.
     */
    protected final void transactOneWay(int code, Parcel data) {
        try {
            try {
                // The code argument is ignored and 1 is always sent; there is no reply Parcel
                // because one-way calls return before the remote side runs.
                binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // Any exception, checked or not, is rethrown unchanged so callers need not declare
            // RemoteException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

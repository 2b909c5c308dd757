// Stand-in for the ad service's AIDL callback (com.ixtavio.mobad.remote): the interface and its Binder Stub.
package com.ixtavio.mobad.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAdCallback extends IInterface {
    void notifyReady() throws RemoteException;

    void notifyClick() throws RemoteException;

    void notifyClose() throws RemoteException;

    void notifyError(int code, String msg) throws RemoteException;

    void notifyShowTime(long time) throws RemoteException;

    void notifyProgress(long progress) throws RemoteException;

    void notifyDuration(long duration) throws RemoteException;

    /**
     * Unlike AIDL's generated Stub, no asInterface or onTransact, so calls work only in-process.
     */
    abstract class Stub extends Binder implements IAdCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder stub for IAdCallback that forwards every notification to another IAdCallback held in
 * target. Each incoming call is wrapped in a Runnable and handed to ServiceExecutor.execute. The
 * runnable reads target when it runs, skips the call if target is null, and discards any
 * RemoteException the target throws. Arguments are final parameters that the queued task captures,
 * so it forwards the values passed in.
 */
package com.ixtavio.mobad.a.a.callback;

import android.os.RemoteException;

import com.ixtavio.mobad.remote.IAdCallback;
import com.ixtavio.mobad.service.ServiceExecutor;

public class AdCallbackStub extends IAdCallback.Stub {

  /**
   * Public and settable from outside; each task reads it when it runs, so a null at that moment
   * drops that notification.
   */
  public IAdCallback target;

  public AdCallbackStub(IAdCallback callback) {
    target = callback;
  }
    @Override
    public void notifyReady() throws RemoteException {
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is read into a local variable once, so the null check and the call
                    // use the same reference.
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyReady();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }
    @Override
    public void notifyClick() throws RemoteException {
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyClick();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void notifyClose() throws RemoteException {
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyClose();
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void notifyError(final int errorCode, final String errorMsg) throws RemoteException {
        // The error code and message are forwarded unchanged.
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyError(errorCode,errorMsg);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }


    @Override
    public void notifyShowTime(final long time) throws RemoteException {
        // The time, progress and duration variants forward their long argument in the same way.
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyShowTime(time);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }


    @Override
    public void notifyProgress(final long progress) throws RemoteException {
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyProgress(progress);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    @Override
    public void notifyDuration(final long duration) throws RemoteException {
        runOnService(new Runnable() {
            @Override
            public void run() {
                try {
                    final IAdCallback t = target ;
                    if( t != null){
                        t.notifyDuration(duration);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }
  /**
   * All seven notifications go through this method, so ServiceExecutor decides on which thread the
   * target is called.
   */
  private void runOnService(Runnable task) {
    ServiceExecutor.execute(task);
  }
}

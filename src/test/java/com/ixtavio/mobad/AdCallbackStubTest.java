/*
 * Tests that AdCallbackStub forwards each callback to its wrapped IAdCallback on a thread named
 * ad-service, in call order. The tests also check that it keeps going when the target throws
 * RemoteException or is null. A shared latch, released by notifyClose, lets each test wait for the
 * asynchronous forwarding before it checks the recorded calls.
 */
package com.ixtavio.mobad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.ixtavio.mobad.a.a.callback.AdCallbackStub;
import com.ixtavio.mobad.remote.IAdCallback;
import com.ixtavio.mobad.service.ServiceExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCallbackStubTest {
    /**
     * Each entry is tagged with the name of the thread that ran it. The list is copy-on-write
     * because the service thread writes to it while the test thread reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The tests send close last and expect every earlier call to be recorded by the time this
     * opens, so they rely on forwarding running in the order the calls were made.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private class Target extends IAdCallback.Stub {
        private void add(String s) { calls.add(s + "@" + Thread.currentThread().getName()); }
        /**
         * Throwing here lets the test check that the stub swallows the RemoteException and that
         * later calls still arrive; nothing is recorded for ready.
         */
        public void notifyReady() throws RemoteException { throw new RemoteException("target gone"); }
        public void notifyClick() { add("click"); }
        public void notifyClose() { add("close"); done.countDown(); }
        public void notifyError(int code, String msg) { add("error " + code + " " + msg); }
        public void notifyShowTime(long t) { add("showTime " + t); }
        public void notifyProgress(long p) { add("progress " + p); }
        public void notifyDuration(long d) { add("duration " + d); }
    }

    @Test
    public void callsReachTheTargetOnTheServiceThreadAndRemoteExceptionsAreSwallowed() throws Exception {
        AdCallbackStub stub = new AdCallbackStub(new Target());
        stub.notifyReady();
        stub.notifyShowTime(1);
        stub.notifyProgress(2);
        stub.notifyDuration(3);
        stub.notifyClick();
        stub.notifyError(4, "x");
        stub.notifyClose();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The expected list has no ready entry, because that target call threw. Every other call
        // appears in sending order with the @ad-service suffix.
        assertEquals(asList("showTime 1@ad-service", "progress 2@ad-service", "duration 3@ad-service",
                "click@ad-service", "error 4 x@ad-service", "close@ad-service"), calls);
    }

    @Test
    public void aNullTargetIsSkipped() throws Exception {
        AdCallbackStub stub = new AdCallbackStub(null);
        // The target is still null when this forwarded click runs, so it is dropped.
        stub.notifyClick();
        CountDownLatch clickRan = new CountDownLatch(1);
        // This is queued after the click on the same executor. Once it opens, the click has
        // already been handled with the null target; setting the target before this point could
        // let the click through.
        ServiceExecutor.execute(clickRan::countDown);
        assertTrue(clickRan.await(5, TimeUnit.SECONDS));
        // The stub reads target when each call runs, not once at construction, so assigning it
        // here redirects only the calls made afterwards.
        stub.target = new Target();
        stub.notifyClose();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(asList("close@ad-service"), calls);
    }
}

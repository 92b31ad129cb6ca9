package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

final class PhantomReferenceReaper extends Thread
{
    private ReferenceQueue<ByteBuffAndKey> fRefQueue = new ReferenceQueue<ByteBuffAndKey>();

    private static final int sTHREAD_SLEEP_AMOUNT  = 100; // time to sleep when the queue is empty

    private PhantomReferenceReaper()
    {
        super("FreeableDirectByteBuffer reference reaper"); // name thread
        setDaemon(true); // don't block JVM shutdown

    }

    private void init()
    {
        // The thread is started from build, after construction completes, not from the
        // constructor.
        start(); // start the thread
    }

    static PhantomReferenceReaper build()
    {
        PhantomReferenceReaper res = new PhantomReferenceReaper();
        res.init();
        return res;
    }

    ReferenceQueue<ByteBuffAndKey> getRefQueue() 
    {
        return fRefQueue;
    }
    
    @Override
    public void run()
    {
        while (true) {
            try {
                // poll does not block. An empty queue makes the loop sleep 100 ms, so a collected
                // buffer can wait about that long before it is freed.
                Reference<? extends ByteBuffAndKey> ref = fRefQueue.poll();
                if (ref instanceof PhantomRefToBBAK) {
                    FreeableDirectByteBuffer.freeByKey(((PhantomRefToBBAK)ref).getAllocationKey());
                } else {
                    assert ref == null : "Reference queue unexpectedly got: " + ref;
                    /*
                     * Only sleep when the queue is empty, so that a busy queue is drained without delay.
                     */
                    if (ref == null) {
                        Thread.sleep(sTHREAD_SLEEP_AMOUNT);
                    }
                }
            } catch (Throwable t) {
                // Any throwable, including an interrupt of the sleep, is printed and the loop
                // continues, so the thread never ends.
                t.printStackTrace();
            }
        }
    }

}

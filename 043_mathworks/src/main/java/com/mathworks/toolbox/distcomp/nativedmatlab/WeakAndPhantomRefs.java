/*
 * Pairs a weak reference for reaching the live buffer with a phantom reference that is enqueued on
 * the given queue after collection.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakAndPhantomRefs {
    WeakReference<ByteBuffAndKey> pWeak;
    PhantomRefToBBAK pPhantom;
    WeakAndPhantomRefs(ByteBuffAndKey ref, ReferenceQueue<ByteBuffAndKey> q) {
        pWeak = new WeakReference<ByteBuffAndKey>(ref);
        pPhantom = new PhantomRefToBBAK(ref, q);
    }
}

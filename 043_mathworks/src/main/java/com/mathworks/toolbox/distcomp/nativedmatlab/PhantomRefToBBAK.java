/*
 * Keeps a copy of the buffer's allocation key, because a phantom reference never returns its
 * referent and the key must be readable after collection.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

class PhantomRefToBBAK extends PhantomReference<ByteBuffAndKey> {
    private long fAllocationKey;

    PhantomRefToBBAK(ByteBuffAndKey ref, ReferenceQueue<ByteBuffAndKey> q) {
        super(ref, q);
        fAllocationKey = ref.getKey();
    }

    public long getAllocationKey() {
        return fAllocationKey;
    }
}

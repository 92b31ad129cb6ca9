package com.mathworks.toolbox.distcomp.util.concurrent;

import java.io.Serializable;

/**
 * Hands out counted references to a single Destructable. It is deleted when it is marked for
 * deletion and the last counted reference is closed.
 */
public final class SharedReference<E extends Exception, T extends Destructable<E>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T fSharedInstance;
    private final transient ReferenceCount fReferenceCount;

    public SharedReference(T object) {
        fSharedInstance = object;
        fReferenceCount = new ReferenceCount();
    }


    public int queryCount() {
        return fReferenceCount.fReferenceCount;
    }

    /**
     * Returns null once the instance is marked for deletion, so callers must check before use.
     */
    public CountedReference<E, T> get() {
        if (fReferenceCount.increment()) {
            return new CountedReference<E, T>(fReferenceCount, fSharedInstance);
        } else {
            return null;
        }
    }


    private static final class ReferenceCount {
        private final Object fLock;
        private int fReferenceCount;
        private boolean fDeletedFlag;

        private ReferenceCount() {
            fLock = new Object();
        }

        private boolean increment() {
            synchronized (fLock) {
                if (fDeletedFlag) {
                    return false;
                } else {
                    fReferenceCount++;
                    return true;
                }
            }
        }

        private boolean decrement() {
            synchronized (fLock) {
                fReferenceCount--;
                // Returns true only when the count reaches zero after marking. A later decrement
                // goes negative and never returns true again, so delete runs at most once.
                return fDeletedFlag && fReferenceCount == 0;
            }
        }

        private void markForDelete() {
            synchronized (fLock) {
                fDeletedFlag = true;
            }
        }
    }


    public static final class CountedReference<E extends Exception, T extends Destructable<E>> implements AutoCloseable {

        private final ReferenceCount fReferenceCount;
        private final T fSharedInstance;

        private CountedReference(ReferenceCount referenceCount, T object) {
            fReferenceCount = referenceCount;
            fSharedInstance = object;
        }


        public T get() {
            return fSharedInstance;
        }

        /**
         * Mark the shared instance for deletion. Once marked for deletion no new counted
         * references can be obtained.  When the last counted reference is closed, the shared instance
         * will automatically be deleted.
         */
        public void markForDelete() {
            // Marking does not reduce the count. The caller must still close its own reference for
            // deletion to happen.
            fReferenceCount.markForDelete();
        }

        /**
         * Decrement the reference count. When the reference count reaches zero and the
         * shared instance is marked for deletion, the shared instance is deleted.
         *
         * @throws  E exception
         */
        public void close() throws E {
            if (fReferenceCount.decrement()) {
                // delete runs outside the lock, on the thread that closes the last reference.
                fSharedInstance.delete();
            }
        }
    }

    // The reference count is not serialized; a deserialized instance starts with a fresh count.
    private Object readResolve() {
        return new SharedReference<E, T>(fSharedInstance);
    }

}

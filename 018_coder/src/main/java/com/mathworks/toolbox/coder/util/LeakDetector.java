package com.mathworks.toolbox.coder.util;

import com.mathworks.util.ClassLoaderBridge;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A process-wide registry of weakly held objects, binned by their exact runtime class. After a
 * forced GC, whatever is still reachable is reported as leaked.
 */
public final class LeakDetector {
    // Guards all accesses to `sObjects` and the garbage collection pass.
    private static final Object MUTEX = new Object();

    // The state of the `LeakDetector` is not volatile because we handle all of
    // reference accesses using synchronization.
    //
    // Tracked objects are binned by their concrete type, each bin being a set
    // of `WeakReference`s so that tracking does not prevent the GC from
    // collecting these objects.
    private static Map<Class<?>, Set<Object>> sObjects;

    // Read and written without synchronization, hence `volatile`.
    private static volatile boolean sEnabled = false;

    // Read without synchronization, hence `volatile`.
    private static volatile boolean sIndeterminate = false;

    /**
     * Enable or disable the leak detector.  By default, it is disabled so that
     * objects are not tracked.
     */
    public static void setEnabled(boolean isEnabled) { sEnabled = isEnabled; }

    /**
     * Test whether this leak detector is enabled.
     *
     * @return {@code true} if and only if this leak detector is enabled.
     */
    public static boolean isEnabled() { return sEnabled; }

    /**
     * "Track" the given {@link Object} so that it can be "leaked" and returned
     * later.
     *
     * @param heldObject The {@link Object} to be tracked and weakly-referenced.
     */
    public static void track(@NotNull final Object heldObject) {
        // While disabled, nothing is recorded, so objects created then are never reported.
        if (!isEnabled()) { return; }

        synchronized(MUTEX) {
            // Initialize `sObjects` if necessary.
            if (sObjects == null) {
                sObjects = new HashMap<Class<?>, Set<Object>>();
            }

            // Bins use the exact runtime class, so each subclass gets its own bin.
            Set<Object> objectsNamedAsClass = sObjects.get(heldObject.getClass());

            // Further initialize the type-slot if this is the first request for
            // this type of object, using a weak set.
            if (objectsNamedAsClass == null) {
                // WeakReference compares by identity, so two tracked objects that
                // are equal each keep their own slot.
                objectsNamedAsClass = new HashSet<Object>();
                sObjects.put(heldObject.getClass(), objectsNamedAsClass);
            }

            // An object tracked again keeps its single slot.
            for (Object ref : objectsNamedAsClass) {
                if (((WeakReference<?>) ref).get() == heldObject) { return; }
            }
            objectsNamedAsClass.add(new WeakReference<Object>(heldObject));
        }
    }

    private static void purgeReferenceMap() {
        synchronized(MUTEX) {
            // Tracking only ever adds, so a bin becomes empty only when its objects have been
            // collected.
            if (sObjects == null) { return; }

            // Remove the type bins whose objects have all been collected.
            final Iterator<Map.Entry<Class<?>, Set<Object>>> typedLeakedObjects =
                sObjects.entrySet().iterator();
            while (typedLeakedObjects.hasNext()) {
                final Set<Object> bin = typedLeakedObjects.next().getValue();
                final Iterator<Object> refs = bin.iterator();
                while (refs.hasNext()) {
                    if (((WeakReference<?>) refs.next()).get() == null) { refs.remove(); }
                }
                if (bin.isEmpty()) {
                    typedLeakedObjects.remove();
                }
            }

            // Clear the global map, too, if it is still empty after we've purged
            // all sub-type maps.
            if (sObjects.isEmpty()) { sObjects = null; }
        }
    }

    /**
     * Try to force a garbage collection.  Repeatedly requests a GC, allocating
     * memory between attempts, until either the GC statistics show a new
     * collection or, if they are unavailable, a weakly-referenced object has
     * been collected.
     *
     * @return {@code true} if a garbage collection was observed.
     */
    private static boolean forceGarbageCollection() {
        // Baseline taken before any GC is requested here. Any later count above it proves that a
        // collection ran.
        final int intialGarbageCollection = getCurrentGarbageCollectionCount();

        final Runtime runtime = Runtime.getRuntime();
        // Fallback indicator used when the GC count is unavailable.
        WeakReference<Object> certainlyDeadObject = new WeakReference<Object>(new Object());

        // Hold the references so the JVM does not optimize our allocations
        // away.
        final List<byte[]> blobs = new LinkedList<byte[]>();

        // Allocate 10% of the free heap per attempt, bounded to 10MB..100MB.
        int nBytes = (int)Math.min(Math.max(
            .1 * (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())),
            10e6), 100e6);

        // Example: with a 1 GB max heap and 200 MB in use, each attempt allocates 80 MB. A nearly
        // full heap gets the 10 MB floor, and a large heap gets the 100 MB cap. Up to 30 attempts
        // are made, about 10 ms apart.
        final int maxAttempts = 30;
        for (int nCycles = 0; nCycles < maxAttempts; ++nCycles) {
            // Pending finalizers run first, so objects they release can be collected by the
            // following gc().
            runtime.runFinalization();
            runtime.gc();

            // The garbage collection count may be unavailable (-1); fall back
            // to the weak reference in that case.
            final int thisGarbageCollection = getCurrentGarbageCollectionCount();

            // The count is -1 only when querying the GC beans threw an exception.
            if (thisGarbageCollection != -1 ? thisGarbageCollection > intialGarbageCollection :
                certainlyDeadObject.get() == null) {
                return true;
            }
            // Otherwise, wait a bit and force another allocation.
            else {
                try {
                    Thread.sleep(10);
                    // The blobs stay referenced until return, so memory pressure builds from one
                    // attempt to the next.
                    blobs.add(new byte[nBytes]);
                }
                catch (OutOfMemoryError e) {
                    // Example: after an OutOfMemoryError, 80 MB becomes 40 MB for the next
                    // attempt.
                    nBytes /= 2; // Lower the allocation rate.
                }
                catch (InterruptedException ignored) {
                    // An interrupt ends the attempts, and the result is reported as indeterminate.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Sums the counts across all collectors. A negative count, meaning undefined, adds 0. -1
     * signals that the query itself failed.
     */
    private static int getCurrentGarbageCollectionCount() {
        int total_collections = 0;
        try {
            final List<GarbageCollectorMXBean> mxBeans =
                ManagementFactory.getGarbageCollectorMXBeans();
            for (GarbageCollectorMXBean bean : mxBeans) {
                total_collections += Math.max(bean.getCollectionCount(), 0);
            }
        }
        catch (Exception e) { total_collections = -1; }

        return total_collections;
    }

    /**
     * Reset this leak detector so that objects may be tracked again.  Note that
     * this method wipes previous trace data so that any previous state is lost
     * permanently.
     */
    public static void reset() {
        // The enabled flag is left as it is.
        synchronized(MUTEX) {
            sObjects = null;
            sIndeterminate = false;
        }
    }

    /*
     * Logic related to inspecting for leaks.
     */

    /**
     * @return An {@link Object}-array of leaked objects or an empty array.
     * @throws IllegalStateException If {@code getAllLeaks()} is
     * invoked on a {@code LeakDetector} that has not been enabled.
     */
    @NotNull
    public static Object[] getAllLeaks() {
        if (isEnabled()) {
            final List<Object> leakedObjects = new LinkedList<Object>();

            // The whole GC pass runs while holding MUTEX, so concurrent track() calls wait until
            // it ends.
            synchronized(MUTEX) {
                // Only objects still reachable after a garbage collection are
                // reported; if no collection could be observed, the result is
                // indeterminate.
                sIndeterminate = !forceGarbageCollection();
                // When no collection could be observed, the result is empty, even if objects are
                // tracked.
                if (sIndeterminate) { return new Object[0]; }

                // Drop the type bins whose objects have all been collected.
                purgeReferenceMap();

                if (sObjects == null) { return new Object[0]; }

                for (Map.Entry<Class<?>, Set<Object>> objectBin : sObjects.entrySet()) {
                    for (Object ref : objectBin.getValue()) {
                        final Object leaked = ((WeakReference<?>) ref).get();
                        if (leaked != null) { leakedObjects.add(leaked); }
                    }
                }
            }

            // The returned array holds strong references, which keep the reported objects alive.
            return leakedObjects.toArray();
        }
        else {
            throw new IllegalStateException("LeakDetector is not enabled.");
        }
    }

    /**
     * Return the array of leaked objects by class name.  If the class cannot be
     * found for the class name, the method will return an empty array.  (If the
     * leak detector finds no leaks, the method will also return an empty
     * array.)
     *
     * @param className The class-name whose leaks should be returned.
     * @return The array of {@link Object}s (or an empty array) that leaked.
     * @throws ClassNotFoundException If the class lookup fails.
     * @throws IllegalStateException If this method is invoked on
     * a {@code LeakDetector} that has not been enabled.
     */
    @NotNull
    public static Object[] getLeakedByType(@NotNull final String className)
        throws ClassNotFoundException
    {
        final Class<?> clazz = ClassLoaderBridge.findClass(className);
        return (clazz != null) ? getLeakedByType(clazz) : new Object[0];
    }

    /**
     * @param clazz The class whose leaks should be returned.
     * @return The array of {@link Object}s (or an empty array) that leaked.
     * @throws IllegalStateException If this method is
     * invoked on a {@code LeakDetector} that has not been enabled.
     */
    @NotNull
    public static Object[] getLeakedByType(final Class<?> clazz) {
        final List<Object> leakedObjects = new LinkedList<Object>();
        // Every call forces its own GC pass, and so does each of the queries below.
        for (Object leakedObject : getAllLeaks()) {
            // isInstance also matches subclasses, unlike the per-class bins.
            if (clazz.isInstance(leakedObject)) {
                leakedObjects.add(leakedObject);
            }
        }
        return leakedObjects.toArray();
    }

    /**
     * @return The {@link Map} of {@link Class} keys to leaked object values.
     * @throws IllegalStateException If this method is
     * invoked on a {@code LeakDetector} that has not been enabled.
     */
    @NotNull
    public static Map<Class<?>, List<Object>> getLeakedByType() {
        final Map<Class<?>, List<Object>> leakedObjectsByType =
            new HashMap<Class<?>, List<Object>>();

        // Objects are grouped by exact runtime class, not by superclass.
        for (Object leakedObject : getAllLeaks()) {
            List<Object> leaksByCurrentType =
                leakedObjectsByType.get(leakedObject.getClass());

            if (leaksByCurrentType == null) {
                leaksByCurrentType = new LinkedList<Object>();
                leakedObjectsByType.put(leakedObject.getClass(), leaksByCurrentType);
            }

            leaksByCurrentType.add(leakedObject);
        }

        return leakedObjectsByType;
    }

    /**
     * @return The number of leaked objects.
     * @throws IllegalStateException If {@code getLeakCount()} is invoked on
     * a {@code LeakDetector} that has not been enabled.
     */
    public static int getLeakCount() { return getAllLeaks().length; }

    /**
     * @return {@code true} if any leaks were detected or {@code false}
     * otherwise.
     * @throws IllegalStateException If {@code hasLeaks()} is invoked
     * on a {@code LeakDetector} that has not been enabled.
     */
    public static boolean hasLeaks() { return getLeakCount() > 0; }

    /**
     * @return {@code true} if the last leak query could not observe a garbage
     * collection and therefore could not determine object reachability.
     */
    public static boolean isIndeterminate() { return sIndeterminate; }

    /* Prevent instantiation. */
    private LeakDetector() {}
}

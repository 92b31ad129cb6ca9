package com.mathworks.toolbox.coder.util;

/**
 * {@code LeakableObject} is a convenience class provided so that developers can
 * identify memory leaks in development or testing scenarios by tracking the
 * construction of {@code LeakableObject}-subtypes.
 *
 * The instance registration has a global side-effect on construction, with no
 * facility to "unregister" the object.  The global {@code LeakDetector} only
 * provides a means of querying objects that leaked.
 *
 * @see LeakDetector
 */
public abstract class LeakableObject
{
    /**
     * Registration happens before the subclass constructor body runs, but only a weak reference is
     * kept.
     */
    protected LeakableObject() {
        LeakDetector.track(this);
    }
}

/*
 * Supplies the real wall-clock time as a TimeProvider. It is Serializable, so objects that hold it
 * can be serialized with it.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

public class SystemTimeProvider implements TimeProvider, Serializable {

    /**
     * @see java.lang.System#currentTimeMillis()
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

}

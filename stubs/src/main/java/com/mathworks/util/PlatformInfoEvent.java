package com.mathworks.util;

import java.util.EventObject;

/** Stand-in for the host library class com.mathworks.util.PlatformInfoEvent (not in any part): the
 *  system's appearance changed. */
public class PlatformInfoEvent extends EventObject {
    public PlatformInfoEvent(Object source) {
        super(source);
    }
}

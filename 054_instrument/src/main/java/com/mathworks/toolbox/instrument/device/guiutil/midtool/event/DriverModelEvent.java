package com.mathworks.toolbox.instrument.device.guiutil.midtool.event;

import java.util.EventObject;

/**
 * A change of a driver model: its type, the object it concerns and, for an insertion, its index.
 */
public class DriverModelEvent extends EventObject {

    private final int type;
    private final Object target;
    private final int index;

    public DriverModelEvent(Object source, int type, Object target, int index) {
        super(source);
        this.type = type;
        this.target = target;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }
}

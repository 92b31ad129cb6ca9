package com.mathworks.toolbox.instrument.device.guiutil.midtool.event;

import java.util.EventListener;

/**
 * Told when a driver model or one of its groups, properties or functions changes.
 */
public interface DriverModelListener extends EventListener {
    void driverStateChanged(DriverModelEvent event);
}

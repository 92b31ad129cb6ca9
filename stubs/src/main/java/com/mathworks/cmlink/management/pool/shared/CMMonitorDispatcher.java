package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.util.interactor.CMMonitor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): a monitor that hands each event on to the monitors added to it. */
public class CMMonitorDispatcher implements CMMonitor {

    private final Collection<CMMonitor> fMonitors = new CopyOnWriteArrayList<>();

    public void addMonitor(CMMonitor monitor) {
        fMonitors.add(monitor);
    }

    public void removeMonitor(CMMonitor monitor) {
        fMonitors.remove(monitor);
    }

    @Override
    public void sendCMBusyEvent(String operationName) {
        for (CMMonitor monitor : fMonitors) {
            monitor.sendCMBusyEvent(operationName);
        }
    }

    @Override
    public void sendCMFreeEvent() {
        for (CMMonitor monitor : fMonitors) {
            monitor.sendCMFreeEvent();
        }
    }
}

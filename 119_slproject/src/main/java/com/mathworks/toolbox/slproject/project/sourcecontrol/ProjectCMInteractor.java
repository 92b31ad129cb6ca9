/*
 * Bundles the project-side services a CM interactor needs: a status change server, a monitor
 * dispatcher, a process terminator, an aggregating progress indicator and an exception handler,
 * each created once per instance and returned by its getter. A parent component set through
 * setParentComponent is held in an atomic reference. Both getParentFrame and the exception handler
 * factory use that reference, so they can reach the current component. dispose triggers the
 * terminator.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.management.pool.shared.CMMonitorDispatcher;
import com.mathworks.cmlink.management.pool.shared.CMProcessTerminator;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingProgressIndicator;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient.ProjectGroup;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

// Project Specific Services this includes frame creation and exception handling
public class ProjectCMInteractor implements MonitoringApplicationInteractor, Disposable {

    private final CMStatusChangeServer fCmStatusChangeServer = new CMStatusChangeServer();
    private final CMMonitorDispatcher fCMMonitorDispatcher = new CMMonitorDispatcher();
    private final TriggerableTerminator fTerminator = new CMProcessTerminator();
    private final AggregatingProgressIndicator fProgressIndicator = new AggregatingProgressIndicator();
    /**
     * Field initializers run in textual order, so this must stay above fExceptionHandler, which is
     * built from this holder.
     */
    private final AtomicReference<Component> fComponentContainer = new AtomicReference<Component>();
    /**
     * The handler is given the holder rather than a component, so a component set later is still
     * reachable through it.
     */
    private final ExceptionHandler fExceptionHandler = ProjectExceptionHandler.generateCMLinkHandler(fComponentContainer);


    @Override
    public void dispose() {
        fTerminator.terminate();
    }

    public Frame getParentFrame() {
        // The stored component's window is used only if it is a Frame. With no component, no
        // window ancestor, or a non-Frame window such as a dialog, it falls back to
        // ProjectGroup.getParentFrame().
        Component container = this.fComponentContainer.get();
        if (container != null) {
            Window container_w = SwingUtilities.getWindowAncestor(container);
            if (container_w != null && container_w instanceof Frame) {
                return (Frame) container_w;
            }
        }
        return ProjectGroup.getParentFrame();
    }

    public CMMonitorDispatcher getCMMonitorDispatcher() {
        return fCMMonitorDispatcher;
    }

    /**
     * Returns the same object as getCMMonitorDispatcher, exposed through its CMMonitor type.
     */
    public CMMonitor getCMMonitor() {
        return fCMMonitorDispatcher;
    }

    @Override
    public TriggerableTerminator getTerminator() {
        return fTerminator;
    }

    @Override
    public AggregatingProgressIndicator getProgressIndicator() {
        return fProgressIndicator;
    }

    @Override
    public CMStatusChangeServer getStatusBroadcaster() {
        return fCmStatusChangeServer;
    }

    public ExceptionHandler getExceptionHandler() {
        return fExceptionHandler;
    }

    public void setParentComponent(final Component comp) {
        this.fComponentContainer.set(comp);
    }
}

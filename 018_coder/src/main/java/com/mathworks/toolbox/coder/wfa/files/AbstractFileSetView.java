/*
 * Provides the selection handling shared by file set views. Listeners are registered with a proxy
 * event dispatcher. Incoming selection requests all end up as a call to select a file. Outgoing
 * selection events are broadcast unless a silent run is in progress. Subclasses supply
 * select(File) and call the protected fire methods when the selection changes, wrapping
 * programmatic changes in runSilently so that listeners do not receive them.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.app.ide.FileSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.io.File;

/**
 * Abstract superclass implementing some of the common behavior of {@link FileSetView}
 * implementations.
 */
public abstract class AbstractFileSetView implements FileSetView {
    private final ProxyEventDispatcher<SelectionListener> fSelectionListeners;
    /**
     * True only while runSilently is running its runnable; fireSelectionEvent checks it.
     */
    private boolean fIgnoreChanges;

    protected AbstractFileSetView() {
        fSelectionListeners = new ProxyEventDispatcher<>(SelectionListener.class);
    }

    @Override
    public void addSelectionListener(SelectionListener l) {
        fSelectionListeners.addObserver(l);
    }

    @Override
    public void removeSelectionListener(SelectionListener l) {
        fSelectionListeners.removeObserver(l);
    }

    @Override
    public boolean select(Function function) {
        // A function is selected by its file, so a null function becomes select(null). The
        // returned flag is whatever that file selection reports.
        return select(function != null ? function.getFile() : null);
    }

    @Override
    public void select(SelectionEvent event) {
        // When both are set, the function wins. An event with neither a function nor a file is
        // ignored.
        if (event.getFunction() != null) {
            select(event.getFunction());
        } else if (event.getFile() != null) {
            select(event.getFile());
        }
    }

    protected void fireSelectionEvent(SelectionEvent event) {
        if(!fIgnoreChanges) {
            // Calling the proxy forwards the event to each registered observer.
            fSelectionListeners.getProxyDispatcher().selectionChanged(event);
        }
    }

    protected void fireSelectionEvent(Function function) {
        fireSelectionEvent(new FunctionSelectionEvent(this, function));
    }

    protected void fireSelectionEvent(File file) {
        fireSelectionEvent(new FileSelectionEvent(this, file));
    }

    // Runs the given code without firing selection events.
    protected void runSilently(Runnable r) {
        fIgnoreChanges = true;
        r.run();
        fIgnoreChanges = false;
    }
    
    @Override
    public String getViewName() {
        // Defaults to null; subclasses override this when they have a view name or a
        // function-level selection.
        return null;
    }
    
    @Override
    public Function getSelectedFunction() {
        return null;
    }
    
    protected boolean isIgnoreChanges() {
        return fIgnoreChanges;
    }
}

/*
 * Fans selection events out to a set of installed Selectors while guarding against re-entrant
 * dispatch. Every installed selector gets the same wrapped listener. When a selector fires, the
 * wrapper sets fHandlingSelections, optionally redispatches the event to the other selectors, then
 * calls the handler. dispatch does the same fan-out from outside, skipping the event's source and
 * then calling runPostDispatch. Because the flag stays set for the whole run, any selection
 * triggered by select() during the fan-out is dropped instead of looping back.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class SelectorSupport {

    /**
     * A LinkedHashSet keeps install order for the fan-out and holds each selector once.
     */
    private final Set<Selector> fSelectors;
    private final SelectionListener fSelectionHandler;
    private final boolean fRedispatchOnHandle;
    /**
     * True only while a guarded run is in progress; runProtected checks it to drop nested
     * dispatches.
     */
    private boolean fHandlingSelections;

    /**
     * Create a {@link SelectorSupport} with auto-redispatch enabled
     * @param selectionHandler internal handler for selection events
     */
    public SelectorSupport(final SelectionListener selectionHandler) {
        this(selectionHandler, true);
    }

    /**
     * @param selectionHandler internal handler for selection events
     * @param redispatchOnHandle whether or not to propagate the default
     *                           selection event to all installed
     *                           {@link Selector}s automatically before
     *                           {@link SelectionListener#selectionChanged(SelectionEvent)} is
     *                           invoked on {@code selectionHandler}
     */
    public SelectorSupport(final SelectionListener selectionHandler,
                           final boolean redispatchOnHandle) {
        fSelectionHandler = wrapSelectionListener(selectionHandler);
        fRedispatchOnHandle = redispatchOnHandle;
        fSelectors = new LinkedHashSet<Selector>();
    }

    public final void installSelector(final Selector selector) {
        fSelectors.add(selector);
        selector.addSelectionListener(fSelectionHandler);
    }

    public final void uninstallSelector(final Selector selector) {
        fSelectors.remove(selector);
        selector.removeSelectionListener(fSelectionHandler);
    }

    /**
     * Treats the event as if an installed selector had fired it: redispatch if enabled, then the
     * handler, all under the guard. The event is dropped if a dispatch is already in progress.
     */
    public final void propagateSelect(final SelectionEvent enclosed) {
        fSelectionHandler.selectionChanged(enclosed);
    }

    public final boolean isHandlingSelections() {
        return fHandlingSelections;
    }

    /**
     * The public entry point is always guarded, so a call made while selections are being handled
     * does nothing.
     */
    public final void dispatch(final SelectionEvent selectionEvent) {
        dispatch(selectionEvent, true);
    }

    private void dispatch(final SelectionEvent selectionEvent,
                          final boolean runProtected) {
        // A null event is ignored before any guard is taken.
        if (selectionEvent == null) {
            return;
        }

        final Runnable selectAll = new Runnable() {
            @Override
            public void run() {
                // Iterating a copy lets select() install or uninstall selectors safely. An event
                // with a null source reaches every selector; otherwise its source is skipped, so
                // an event from selector A reaches only B and C.
                for (final Selector selector : new LinkedList<Selector>(fSelectors)) {
                    if (selectionEvent.getSource() == null || !selector.equals(selectionEvent.getSource())) {
                        selector.select(selectionEvent);
                    }
                }
                // The post-dispatch hook runs once, after all selectors and still inside the
                // guard.
                runPostDispatch(selectionEvent);
            }
        };

        if (runProtected) {
            runProtected(selectAll);
        } else {
            selectAll.run();
        }
    }

    /**
     * Does nothing here; subclasses may override it to act after each fan-out.
     */
    protected void runPostDispatch(final SelectionEvent selectionEvent) {
        //hook for subclasses
    }

    private void runProtected(final Runnable selectAll) {
        if (isHandlingSelections()) {
            //already dispatching, bail
            return;
        }

        fHandlingSelections = true;
        try {
            selectAll.run();
        } finally {
            // finally clears the flag even if a selector or handler throws, so later selections
            // are not blocked forever.
            fHandlingSelections = false;
        }
    }

    private SelectionListener wrapSelectionListener(final SelectionListener wrapped) {
        return new SelectionListener() {
            @Override
            public void selectionChanged(final SelectionEvent event) {
                runProtected(new Runnable() {
                    @Override
                    public void run() {
                        if (fRedispatchOnHandle) {
                            // Redispatch runs unguarded because this runnable already holds the
                            // flag; going through runProtected again would return at once.
                            dispatch(event, false);
                        }
                        wrapped.selectionChanged(event);
                    }
                });
            }
        };
    }
}

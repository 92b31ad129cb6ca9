package com.mathworks.toolbox.coder.app.ide;

/**
 * Base class for selection listener implementations which find the handler for a selection event
 * based on its type. Subclasses override the type-specific handler methods they need.
 */
public abstract class SelectionAdapter implements SelectionListener {
    /**
     * Routes the {@link SelectionEvent} to the matching <code>on<i>XXX</i>Selected</code>
     * method according to the {@linkplain SelectionEvent#getEventType() event's type}.
     *
     * @throws IllegalArgumentException if the event type is not supported
     */
    @Override
    public void selectionChanged(SelectionEvent event) {
        // Each type is cast to its matching event subclass, so an event whose type and class
        // disagree fails with a ClassCastException. The default handlers do nothing, which means
        // types a subclass does not override are ignored.
        switch (event.getEventType()) {
        case FUNCTION:
            onFunctionSelected((FunctionSelectionEvent) event);
            break;
        case CALLSITE:
            onCallSiteSelected((CallSiteSelectionEvent) event);
            break;
        case VARIABLE:
            onVariableSelected((VariableSelectionEvent) event);
            break;
        case FILE:
            onFileSelected((FileSelectionEvent) event);
            break;
        case ERROR:
            onErrorSelected((ErrorSelectionEvent) event);
            break;
        // This branch is reached only if EventType gains a constant that has no case above.
        default:
            throw new IllegalArgumentException("Unsupported selection event: " + event);
        }
    }

    /** Handle a variable selection event. */
    protected void onVariableSelected(VariableSelectionEvent event) {}
    
    /** Handle a call site selection event. */
    protected void onCallSiteSelected(CallSiteSelectionEvent event) {}
    
    /** Handle a function selection event. */
    protected void onFunctionSelected(FunctionSelectionEvent event) {}
    
    /** Handle a file selection event. */
    protected void onFileSelected(FileSelectionEvent event) {}
    
    /** Handle an error selection event. */
    protected void onErrorSelected(ErrorSelectionEvent event) {}
}

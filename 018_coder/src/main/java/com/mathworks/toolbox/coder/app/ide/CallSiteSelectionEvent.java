/*
 * Wraps a call-tree call site as a selection event of type CALLSITE tied to its enclosing
 * function; the typed getters cast the stored value back, and derive rebuilds the event for
 * another selector.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CallSiteSelectionEvent extends SelectionEvent
{
    public CallSiteSelectionEvent(@Nullable Selector selector,
                                  @NotNull CallTree.CallSite callSite)
    {
        // With no function given, the call site's own enclosing function is used.
        this(selector, callSite, callSite.getEnclosingFunction());
    }

    public CallSiteSelectionEvent(@Nullable Selector selector,
                                  @NotNull CallTree.CallSite callSite,
                                  @NotNull Function enclosingFunction)
    {
        super(selector, callSite, EventType.CALLSITE, enclosingFunction);
    }

    @Override
    @NotNull
    public CallTree.CallSite getSelectedValue()
    {
        // The cast holds because both constructors pass a CallSite as the selected value.
        return (CallTree.CallSite)super.getSelectedValue();
    }

    @Override
    @Nullable
    public CallTree.CallSite getCallSite()
    {
        return getSelectedValue();
    }

    @Override
    public SelectionEvent derive(Selector newSelector) {
        // Keeps the call site and function and swaps only the selector.
        return new CallSiteSelectionEvent(newSelector, getSelectedValue(), getFunction());
    }
}

package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;

import java.io.File;
import java.util.EventObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event which represents a selection within a {@link Selector}. Events
 * identify the type of object being selected using the {@link SelectionEvent.EventType} enum
 * returned by {@link #getEventType()}. In addition, events may
 * contain the value stored by the event itself, the function context
 * in which the selection occurred, and the associated file.
 */
public abstract class SelectionEvent extends EventObject {
    /**
     * Enumeration of supported event types.
     */
    public enum EventType {
        /**
         * SelectionAdapter switches on these constants. A new constant needs a case there, or
         * dispatching it throws IllegalArgumentException.
         */
        FILE, FUNCTION, CALLSITE, VARIABLE, ERROR
    }

    private final Function fFunction;
    private final File fFile;
    private final Object fValue;
    private final EventType fEventType;
    /**
     * This flag is not final, because listeners mark the event consumed while it is being
     * dispatched.
     */
    private boolean fConsumed;

    /**
     * Create a new {@code SelectionEvent}.
     *
     * @param source the {@link Selector} sourcing the event; if {@code null},
     *               an empty selector is used as the source
     * @param value the data value selected by the event
     * @param eventType the type of value being selected
     */
    SelectionEvent(@Nullable Selector source, Object value, @NotNull EventType eventType) {
        // Events built this way carry neither a function nor a file.
        this(source, value, eventType, (Function) null, (File) null);
    }

    /**
     * Create a new {@code SelectionEvent} with an associated file.
     *
     * @param source the {@link Selector} sourcing the event; if {@code null},
     *               an empty selector is used as the source
     * @param value the data value selected by the event
     * @param eventType the type of value being selected
     * @param file the {@link File} associated with this selection event
     */
    SelectionEvent(@Nullable Selector source, Object value, @NotNull EventType eventType, File file) {
        this(source, value, eventType, (Function) null, file);
    }

    /**
     * Create a new {@code SelectionEvent} with an associated function
     * context. The associated file is taken from the function, if any.
     *
     * @param source the {@link Selector} sourcing the event; if {@code null},
     *               an empty selector is used as the source
     * @param value the data value selected by the event
     * @param eventType the type of value being selected
     * @param function the {@link Function} associated with this event
     */
    SelectionEvent(@Nullable Selector source, Object value, @NotNull EventType eventType, Function function) {
        // Here the file always follows the function, and a null function leaves both unset.
        this(source, value, eventType, function, function != null ? function.getFile() : null);
    }

    private SelectionEvent(@Nullable Selector source, Object value, @NotNull EventType eventType,
                           Function function, File file) {
        // EventObject rejects a null source, so a no-op selector is used in its place. As a
        // result, getSource never returns null.
        super((source != null) ? source : createEmptySelector());
        fValue = value;
        fEventType = eventType;
        fFunction = function;
        fFile = file;
    }

    /**
     * Returns the {@link Selector} sourcing the event. If no source was
     * given, an empty selector is returned.
     */
    @Override
    @Nullable
    public Selector getSource() {
        return (Selector) super.getSource();
    }

    /**
     * Returns the data object associated with the selection event. The type of
     * data returned is indicated by the {@link #getEventType()} method.
     *
     * @return the currently selected value, or {@code null} if no selection
     */
    @Nullable
    public Object getSelectedValue() {
        return fValue;
    }

    /**
     * Returns the type of data being selected.
     *
     * @return the type of data object being selected by this event
     */
    @NotNull
    public final EventType getEventType() {
        return fEventType;
    }

    /**
     * Returns the associated function context, or {@code null} if none
     * has been set.
     *
     * @return the Function within which the selection occurred
     */
    @Nullable
    public final Function getFunction() {
        return fFunction;
    }

    /**
     * Returns the associated file, or {@code null} if none has been set.
     *
     * @return the associated File
     */
    @Nullable
    public final File getFile() {
        return fFile;
    }

    /**
     * Returns the selected {@link Variable}, or {@code null} if this event
     * does not select a variable.
     */
    @Nullable
    public Variable getVariable() {
        // Only subclasses that select a variable return one.
        return null;
    }

    /**
     * Returns the selected call site, or {@code null} if this event does
     * not select a call site.
     */
    @Nullable
    public CallTree.CallSite getCallSite() {
        return null;
    }

    /**
     * Returns the {@link com.mathworks.toolbox.coder.model.CodableEntity.Type} of the {@link CodableEntity} selected by this event,
     * or {@code null} if the selected value is not a {@code CodableEntity}.
     *
     * @see #isCodableEntity()
     */
    @Nullable
    public final CodableEntity.Type getCodableEntityType() {
        // This is null when the value is absent or is not a CodableEntity, so the cast never runs
        // on other types.
        return isCodableEntity() ? ((CodableEntity) getSelectedValue()).getEntityType() : null;
    }

    /**
     * Returns {@code true} if the selection value associated with
     * this event is a {@link CodableEntity}.
     */
    public final boolean isCodableEntity() {
        // instanceof is already false for null.
        return getSelectedValue() != null && getSelectedValue() instanceof CodableEntity;
    }

    /**
     * Returns {@code true} if the event has been consumed.
     *
     * @return whether the event has been consumed
     */
    public final boolean isConsumed() {
        return fConsumed;
    }

    /**
     * Mark the event as consumed.
     */
    public final void consume() {
        fConsumed = true;
    }

    /**
     * Set the consumed flag explicitly to the specified state.
     *
     * @param consumed whether this event should be set as consumed
     */
    void setConsumed(boolean consumed) {
        // Unlike consume(), which can only set the flag, this package-private setter can also
        // clear it.
        fConsumed = consumed;
    }

    /**
     * Return a copy of the current event which has a different source.
     */
    public abstract SelectionEvent derive(Selector source);

    /**
     * A new instance is created on each call. It ignores added listeners and every selection
     * passed to it.
     */
    private static Selector createEmptySelector() {
        return new Selector() {
            @Override
            public void addSelectionListener(SelectionListener listener) {}

            @Override
            public void removeSelectionListener(SelectionListener listener) {}

            @Override
            public void select(SelectionEvent event) {}
        };
    }
}

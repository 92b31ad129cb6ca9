package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Template class for implementations of {@link Decoration}s.
 */
public abstract class AbstractDecoration< I, O >
    implements    Decoration< I, O > {

    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being fired;
     * each loop iterates over a snapshot. Adding the same listener twice notifies it twice.
     */
    private final Collection< DecorationListener >    fListeners;
    /**
     * Atomics make the name and state visible across threads without locking, though setting and
     * firing are not one atomic step.
     */
    private final AtomicReference< String >        fName;
    private final AtomicBoolean                    fActive;

    /**
     * @param name The name of the {@link Decoration}.
     */
    public AbstractDecoration( final String name ) {
        super();
        fListeners = new CopyOnWriteArrayList< DecorationListener >();
        fName = new AtomicReference< String >();
        // Decorations start disabled.
        fActive = new AtomicBoolean( false );
        // setName is overridable, so a subclass override runs here before that subclass's own
        // fields are initialised.
        setName( name );
    }

    /**
     * A valid string which can be displayed in the UI using a label.
     *
     * {@inheritDoc}
     */
    public String getName() {
        return fName.get();
    }

    /**
     * A valid string which can be shown in a user interface.
     *
     * @param name A human readable name for the {@link Decoration}.
     */
    protected void setName( final String name ) {
        fName.set( name );
    }

    /**
     * Determines whether the {@link Decoration} is currently being used.
     *
     * {@inheritDoc}
     */
    public boolean isEnabled() {
        return fActive.get();
    }

    /**
     * Enables or disables the {@link Decoration} and notifies every
     * {@link DecorationListener}.
     *
     * {@inheritDoc}
     */
    public void setEnabled( final boolean active ) {
        // Fires even when the state does not change; listeners receive the passed value, which can
        // differ from isEnabled() if another thread sets it in between.
        fActive.set( active );
        fireEnabledEvent( active );
    }

    /**
     * This event represents a change in activity of this {@link Decoration}.
     *
     * @param active Whether the {@link Decoration} is being activated, or deactivated.
     */
    private void fireEnabledEvent( final boolean active ) {
        for( final DecorationListener l : fListeners ) {
            l.enabled( active );
        }
    }

    /**
     * The {@link Decoration} state may change. The client should check this
     * {@code Decoration} to ensure that it is ready to be displayed.
     */
    protected void fireUpdateEvent() {
        for( final DecorationListener l : fListeners ) {
            l.updated();
        }
    }

    public void addDecorationListener( final DecorationListener l ) {
        fListeners.add( l );
    }

    public void removeDecorationListener( final DecorationListener l ) {
        fListeners.remove( l );
    }
}

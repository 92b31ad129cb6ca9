package com.mathworks.toolbox.coder.nwfa.layout;

import com.mathworks.toolbox.coder.plugin.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Set;

/**
 * Represents an encapsulation of information about a managed
 * container's transition: for each child component, its start and
 * end bounds and the kind of change applied to it.
 *
 * @see LayoutApplicator
 */
public abstract class LayoutRequest implements Iterable<LayoutRequest.ComponentContext> {
    private final Container fContainer;
    private final boolean fCoalesce;
    private final boolean fInstantaneous;

    /**
     * Creates a new layout request associated with one managed container.
     *
     * @param container     The managed container.
     * @param coalesce      Whether the request should be coalesced.
     * @param instantaneous Whether the request should be applied
     *                      without animation.
     */
    LayoutRequest(final Container container, final boolean coalesce, final boolean instantaneous) {
        fContainer = container;
        fCoalesce = coalesce;
        fInstantaneous = instantaneous;
    }

    final Container getContainer() {
        return fContainer;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !LayoutRequest.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final LayoutRequest that = (LayoutRequest) o;

        if (!getContainer().equals(that.getContainer())) {
            return false;
        }
        // Only the container's current children are compared, so equality and the hash can change
        // as children are added or removed. Do not keep requests as hash keys while the container
        // changes.
        for (final Component comp : getContainer().getComponents()) {
            if (Utilities.areValuesDifferent(that.getComponentContext(comp), getComponentContext(comp))) {
                return false;
            }
        }
        return true;
    }

    public boolean isCoalesce() {
        return fCoalesce;
    }

    public boolean isInstantaneous() {
        return fInstantaneous;
    }

    @Override
    public int hashCode() {
        // Context hashes are summed, so the result does not depend on child order. A null context
        // adds 0.
        int $result = 31 * getContainer().hashCode();

        for (final Component aComponent : getContainer().getComponents()) {
            final ComponentContext componentContext = getComponentContext(aComponent);

            $result += componentContext != null ? componentContext.hashCode() : 0;
        }
        return $result;
    }

    /**
     * Returns the <code>{@link ComponentContext}</code> state holder
     * associated with the given component.
     *
     * @param component The managed component to inspect.
     * @return The component context.
     */
    public abstract ComponentContext getComponentContext(Component component);

    /**
     * @return the set of components mapped to the context
     */
    public abstract Set<Component> componentSet();

    /**
     * Represents an association between a single managed component
     * and its state descriptors in a transition.
     *
     * @see LayoutRequest
     */
    public static final class ComponentContext {
        private final Component fComponent;
        private final Rectangle fStartBounds;
        private final Rectangle fEndBounds;
        private final ChangeType fChangeType;

        /**
         * Bounds may be null, and equals and hashCode handle that. The component and change type
         * must be non-null, because equals and hashCode dereference them.
         */
        ComponentContext(final Component component, final Rectangle startBounds, final Rectangle endBounds, final ChangeType changeType) {
            fComponent = component;
            fStartBounds = startBounds;
            fEndBounds = endBounds;
            fChangeType = changeType;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof ComponentContext)) {
                return false;
            }
            final ComponentContext that = (ComponentContext) o;
            // Change type and component are compared first, and then the end and start bounds,
            // each as a null-tolerant equality.
            if (fChangeType != that.fChangeType) {
                return false;
            } else if (!fComponent.equals(that.fComponent)) {
                return false;
            } else if (fEndBounds != null ? !fEndBounds.equals(that.fEndBounds) : that.fEndBounds != null) {
                return false;
            } else if (fStartBounds != null ? !fStartBounds.equals(that.fStartBounds) : that.fStartBounds != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int $result = 0;

            $result = 31 * $result + fComponent.hashCode();
            $result = 31 * $result + (fStartBounds != null ? fStartBounds.hashCode() : 0);
            $result = 31 * $result + (fEndBounds != null ? fEndBounds.hashCode() : 0);
            $result = 31 * $result + fChangeType.hashCode();
            return $result;
        }

        public Component getComponent() {
            return fComponent;
        }

        public Rectangle getStartBounds() {
            return fStartBounds;
        }

        public Rectangle getEndBounds() {
            return fEndBounds;
        }

        public ChangeType getChangeType() {
            return fChangeType;
        }
    }

    /**
     * Enumeration specifying the type of action that should be
     * performed on a component during processing of a
     * <code>{@link LayoutRequest}</code>.
     */
    public enum ChangeType {

        /**
         * A new component will be added to the container.
         */
        ADD,

        /**
         * An existing component will be removed from the container.
         */
        REMOVE,

        /**
         * An existing component will be transformed from one state
         * to another.
         */
        TRANSFORM
    }
}

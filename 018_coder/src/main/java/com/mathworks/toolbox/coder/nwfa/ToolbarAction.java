package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A toolbar action is an action subclass capable of specifying the desired
 * toolbar widget to associate with it. This class also allows components (ie
 * toolbar components) to indirectly register with it so that changes made to
 * this action are automatically propagated to the components.
 * 
 * <P>
 * <strong>Important note:<strong/> The supplied {@link ActionListener} is
 * not automatically attached to any {@link ToolbarComponent component}. It is
 * the responsibility of the component adder to properly register the listener.
 */
public abstract class ToolbarAction extends AbstractAction {
    public enum WidgetType {
        /** Basic flat one-action button */
        BUTTON,
        /** Basic flat one-action button with text always shown on right */
        LABEL_BUTTON,
        /** Flat split button with an actionlistener-only ({@link javax.swing.JCheckBox JCheckBox}-like) action button. */
        SPLIT_TOGGLE,
        /** UI-Standard checkbox */
        CHECKBOX,
        /** UI-Standard combobox */
        COMBOBOX,
    }

    /**
     * May be null; per the constructor docs, the action is then fired directly.
     */
    private final ActionListener fIndirectAction;
    private final WidgetType fWidgetType;
    /**
     * Weak references, so registering never keeps a toolbar component reachable. Entries whose
     * referent was collected are dropped by purgeInvalidClients.
     */
    private final Collection<WeakReference<ToolbarComponent>> fClients;

    /**
     * Construct a toolbar action for the given widget type, indirection
     * listener, name, and icon.
     * 
     * @param widgetType
     *            "type" to use when rendering this action
     * @param indirectAction
     *            listener to invoke when this action is fired. If null, this
     *            action will be fired directly.
     * @param name
     *            the action name, displayed as appropriate by the widget
     *            provided
     * @param icon
     *            the icon, displayed as appropriate for the widget provided
     */
    public ToolbarAction(final WidgetType widgetType,
                         final ActionListener indirectAction,
                         final String name,
                         final Icon icon)
    {
        super(name, icon);
        fIndirectAction = indirectAction;
        fWidgetType = widgetType;
        fClients = new LinkedList<WeakReference<ToolbarComponent>>();
    }

    /**
     * Construct a toolbar action for the given widget type, name, and icon.
     * 
     * @param widgetType
     *            "type" to use when rendering this action
     * @param name
     *            the action name, displayed as appropriate by the widget
     *            provided
     * @param icon
     *            the icon, displayed as appropriate for the widget provided
     */
    public ToolbarAction(final WidgetType widgetType, final String name, final Icon icon) {
        this(widgetType, null, name, icon);
    }

    /**
     * Construct a toolbar action for the given widget type and indirection
     * listener.
     * 
     * @param widgetType
     *            "type" to use when rendering this action
     * @param indirectAction
     *            listener to invoke when this action is fired. If null, this
     *            action will be fired directly.
     */
    public ToolbarAction(final WidgetType widgetType, final ActionListener indirectAction) {
        this(widgetType, indirectAction, null, null);
    }

    /**
     * Construct a toolbar action for the given widget type.
     * 
     * @param widgetType
     *            "type" to use when rendering this action
     */
    public ToolbarAction(final WidgetType widgetType) {
        this(widgetType, null);
    }

    /**
     * @return the indirectly fired action, to be called when this action is
     *         invoked by its associated component.
     */
    public ActionListener getIndirectAction() {
        return fIndirectAction;
    }

    /**
     * @return the widget type for this action
     */
    public WidgetType getWidgetType() {
        return fWidgetType;
    }

    /**
     * Draw the user's attention to the client toolbar components associated
     * with this action.
     */
    public void drawAttention() {
        // Runs for every client still reachable, in registration order.
        forEachClient(new ParameterRunnable<ToolbarComponent>() {
            @Override
            public void run(final ToolbarComponent parameter) {
                parameter.drawAttention();
            }
        });
    }

    /**
     * @param widget
     *            to register with this action. Must be nonull.
     */
    final void registerClient(final ToolbarComponent widget) {
        // Removing any existing reference to the same widget first keeps each widget registered at
        // most once.
        purgeInvalidClients(widget);
        fClients.add(new WeakReference<ToolbarComponent>(widget));
    }

    /**
     * @param widget
     *            to deregister with this action. Must be nonull.
     */
    final void removeClient(final ToolbarComponent widget) {
        // Removes the widget and also any entries that were collected.
        purgeInvalidClients(widget);
    }

    /**
     * Run the supplied callback on all registered clients.
     */
    private void forEachClient(final ParameterRunnable<ToolbarComponent> callback) {
        // Purging first drops collected clients before the callbacks run.
        purgeInvalidClients(null);
        for (WeakReference<ToolbarComponent> client : fClients) {
            final ToolbarComponent component = client.get();
            if (component != null) {
                callback.run(component);
            }
        }
    }

    /** Remove all invalid clients and the element to remove. */
    private void purgeInvalidClients(final ToolbarComponent elmToRemove) {
        // A null elmToRemove drops only collected references. Matching uses equals, so a distinct
        // but equal widget is removed too.
        for (Iterator<WeakReference<ToolbarComponent>> clientIt = fClients.iterator(); clientIt.hasNext();) {
            final WeakReference<ToolbarComponent> client = clientIt.next();
            if (client.get() == null || (elmToRemove != null && client.get().equals(elmToRemove))) {
                clientIt.remove();
            }
        }
    }
}

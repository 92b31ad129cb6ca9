package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * <p>Handles Actions whose keybindings will not fire when focus is in HTML
 * component. Example of using this class:
 * <pre>
 * HTMLAcceleratorHelper helper = new HTMLAcceleratorHelper(htmlComponent);
 * helper.addAction(myAction1);
 * helper.addAction(myAction2);
 * ...
 * </pre></p>
 * 
 * <p> This class adds a Action keybinding to an InputMap so that the keybinding
 * will be respected even when the inner-most component does not have focus. This
 * is done by adding the keybinding to the InputMap based on the scope of the component
 * and, once the component has a desktop client ancestor, moving the keybindings to that
 * ancestor's InputMap. When the focus is in the inner-most component, the accelerators
 * will still be respected because a parent component will have the keybinding and
 * event listener.
 * 
 * @see com.mathworks.widgets.desk.Desktop#getClientComponentAncestor(java.awt.Component)
 */
class HTMLAcceleratorHelper
{
    /**
     * The component whose keybindings are managed. Bindings may live on its desktop client
     * ancestor instead.
     */
    private JComponent fComponent;

    /**
     * The maps now holding the bindings. Both stay null until the first addAction or
     * ancestorAdded.
     */
    private InputMap fCurrentInputMap;
    private ActionMap fCurrentActionMap;
    /**
     * Every action added so far, kept so the bindings can be moved when the target maps change. It
     * is null until the first add, and a set, so adding the same action twice keeps one entry.
     */
    private Set<Action> fAcceleratorActions;

    
    HTMLAcceleratorHelper(JComponent component)
    {
        fComponent = component;
        // When the component joins a hierarchy, the listener moves the bindings to its desktop
        // client ancestor.
        fComponent.addAncestorListener(new MyAncestorListener());
    }

    /**
     * <p>Adds the Action to the InputMap so that it can be triggered even when the
     * HTML component does not have focus.</p>
     * 
     * <p>Set the action keybinding in the Action by setting the value in 
     * AcceleratorKey key or by using Action's putValue method.</p>
     * 
     * @param action the action to register
     */
    public void addAction(final Action action)
    {
        if (fCurrentInputMap == null || fCurrentActionMap == null)
        {
            // Before ancestorAdded has picked target maps, bind on the component itself.
            final int componentScope = getComponentScope(fComponent);
            setAcceleratorComponent(fComponent, componentScope);
        }

        //Add Action action to list.
        if (fAcceleratorActions == null)
        {
            fAcceleratorActions = new HashSet<Action>();
        }
        fAcceleratorActions.add(action);

        //Add Action to InputMap.
        addAction(fCurrentInputMap, fCurrentActionMap, action);
    }

    private static int getComponentScope(final JComponent component)
    {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT if a desktop client ancestor already exists,
        // otherwise WHEN_IN_FOCUSED_WINDOW.
        return isValidComponent(getDesktopClientComponentAncestor(component)) ?
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT :
                JComponent.WHEN_IN_FOCUSED_WINDOW;
    }

    private static Component getDesktopClientComponentAncestor(final JComponent component)
    {
        return Desktop.getClientComponentAncestor(component);
    }

    private static boolean isValidComponent(final Component component)
    {
        return (component != null) && (component instanceof JComponent);
    }

    /**
     * Does nothing when the maps are unchanged. Otherwise it wraps the input map if needed and
     * moves every registered action from the old maps to the new ones.
     */
    private void setAcceleratorComponent(final JComponent component, 
                                                final int condition)
    {
        assert component != null : "Component should not be null";
        
        InputMap inputMap = component.getInputMap(condition);
        ActionMap actionMap = component.getActionMap();
        
        if (fCurrentActionMap != actionMap || fCurrentInputMap != inputMap)
        {
            // A wrapper is installed with the original map as parent, so the original bindings
            // still resolve and the manager-driven path gets an ExtendedInputMap.
            if (!(inputMap instanceof ExtendedInputMap))
            {
                InputMap newInputMap;
                // Swing requires a ComponentInputMap bound to the same component for
                // WHEN_IN_FOCUSED_WINDOW, so that kind is kept.
                if (inputMap instanceof ComponentInputMap)
                {
                    newInputMap = new MComponentInputMap(component);
                }
                else
                {
                    newInputMap = new MInputMap();
                }
                newInputMap.setParent(inputMap);
                component.setInputMap(condition, newInputMap);
                inputMap = newInputMap;
            }
            
            if (fAcceleratorActions != null)
            {
                // Move the already registered actions from the previous maps to the new ones.
                for (Action action : fAcceleratorActions)
                {
                    // On the first switch there are no previous maps to clear.
                    if (fCurrentInputMap != null && fCurrentActionMap != null)
                    {
                        removeAction(fCurrentInputMap, fCurrentActionMap, action);
                    }
                    addAction(inputMap, actionMap, action);
                }
            }
            
            // Updated only after the move, so the removal above targets the old maps.
            fCurrentInputMap = inputMap;
            fCurrentActionMap = actionMap;
        }
    }
    
    /**
     * Actions known to the key-binding manager take their bindings from it and must be
     * ExtendedActions. Other actions are bound only by their ACCELERATOR_KEY.
     */
    private static void addAction(final InputMap inputMap,
                                  final ActionMap actionMap,
                                  final Action action)
    {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action))
        {
            //custom action map is an extended-sub-class
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extInputMap = (ExtendedInputMap) inputMap;
            String actionID = ((ExtendedAction) action).getActionID();
            MatlabKeyBindings.getManager().addKeyBindings(((ExtendedAction)action).getContextID(), actionID, extInputMap);
            //update actionmap to make sure all the bindings are added
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction) action, actionMap);
        }
        else
        {
            final KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            // An action with no accelerator gets no binding but stays in fAcceleratorActions.
            if (keyStroke != null)
            {
            	// The action-map key is the class name, so two actions of one class share an entry
            	// and the later one wins.
            	inputMap.put(keyStroke, action.getClass().getName());
            	actionMap.put(action.getClass().getName(), action);
            }
        }
    }

    /**
     * Mirrors addAction so a move leaves no stale bindings in the old maps.
     */
    private static void removeAction(final InputMap inputMap,
                                     final ActionMap actionMap,
                                     final Action action)
    {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action))
        {
            //custom action map is an extended-sub-class
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extInputMap = (ExtendedInputMap) inputMap;
            String actionID = ((ExtendedAction) action).getActionID();
            MatlabKeyBindings.getManager().clearKeyBindings(((ExtendedAction)action).getContextID(), actionID, extInputMap);
            //update actionmap to make sure all the bindings are removed
            MatlabKeyBindings.getManager().removeFromActionMap((ExtendedAction) action, actionMap);
        }
        else
        {
            final KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            if (keyStroke != null)
            {
                inputMap.remove(keyStroke);
                actionMap.remove(action.getClass().getName());
            }
        }
    }
    
    private class MyAncestorListener implements AncestorListener
    {
        public void ancestorAdded(final AncestorEvent event)
        {
            // Runs each time the component is added to a hierarchy. Without a valid client
            // ancestor the bindings stay where they are.
            Component component = getDesktopClientComponentAncestor(fComponent);
            if(isValidComponent(component))
            {
                setAcceleratorComponent((JComponent)component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }

        public void ancestorMoved(final AncestorEvent event)
        {
            // Do nothing.
        }

        /**
         * Bindings stay on the previous ancestor's maps after removal.
         */
        public void ancestorRemoved(final AncestorEvent event)
        {
            // Do nothing.
        }
    }

}

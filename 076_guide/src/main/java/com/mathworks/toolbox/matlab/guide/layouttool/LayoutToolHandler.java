package com.mathworks.toolbox.matlab.guide.layouttool;

import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** 
 * Facade of Layout registry for external tools. 
 * This is the interface class that layout tools can access the guts of 
 * the Layout editor by, via the GUIDE2ToolInterface on the Matlab side.
 */
public class LayoutToolHandler implements ObjectRegistryListener, ItemListener {
    /**
     * Set to null by cleanUp. Every method that uses it must not be called after cleanUp.
     */
    private LayoutEditor fLayout;

    /*
     * Known tool actions
     */
    public static final String START_TOOL = "start";
    public static final String STOP_TOOL = "stop";
    public static final String SELECTION_CHANGE = "select";
    public static final String OBJECT_CHANGE = "update";
    public static final String RECOGNIZABLE = "isRecognizable";
    
    /* MATLAB class names that implement the interfaces */
    public static final String GUIDE_TOOL_INTERFACE = "GUIDE2ToolInterface";
    public static final String TOOL_GUIDE_INTERFACE = "Tool2GUIDEInterface";

    /**
     * LayoutToolHandler constructor
     * @param aLayout LayoutEditor to manage selection for
     */
    public LayoutToolHandler(LayoutEditor aLayout) {
        fLayout = aLayout;
        // Registers with the shared layout registry. The registry keeps this listener until
        // cleanUp removes both registrations.
        ObjectRegistry.getLayoutRegistry().addObjectRegistryListener(this);
        ObjectRegistry.getLayoutRegistry().addItemListener(this);
    }
    
    /** 
     * Cleans up references to dependent layout
     */
    public void cleanUp() {
        ObjectRegistry.getLayoutRegistry().removeObjectRegistryListener(this);
        ObjectRegistry.getLayoutRegistry().removeItemListener(this);
        // Cleared only after both listeners are removed, so registry events no longer reach a
        // handler without a layout.
        fLayout = null;
    }
    
    /**
     * Adds an object to the registry 
     * @param theObjects the object handles to register 
     * @param parent an object under which theObjects are to be 
     *  added (can be null)
     * @param componentSpecific true if theObjects are layout specific components
     */
    public void addObject(Object[] theObjects, Object parent, boolean componentSpecific) {
        ObjectRegistry.getLayoutRegistry().register(theObjects, parent, -1, fLayout, componentSpecific);
    }
    
    /**
     * Removes an object from the registry
     * @param theObjects the object handles to unregister 
     */
    public void removeObject(Object[] theObjects) {
        ObjectRegistry.getLayoutRegistry().unregister(theObjects);
    }
    
    /**
     * Sets the selection state for the given object(s) in the cross-module
     * global registry.
     * @param theObjects the objects to be (de)selected
     * @param isSelected selection state for theObjects
     */
    public void selectObject(Object[] theObjects, boolean isSelected) {
        ObjectRegistry.getLayoutRegistry().setSelected(theObjects, isSelected);
    }
    
    /**
     * Moves object(s) to a new parent
     * @param theChildren the children to be moved 
     * @param newParent the children's new parent
     * @param index position in new parent in which the objects should be placed
     */
    public void moveObject(Object[] theChildren, Object newParent, int index) {
        ObjectRegistry.getLayoutRegistry().move(theChildren, newParent, index);
    }

    /*
     * A tool requested property inspector is launched 
     * for the given object handle.
     */
    public void inspectObject(Object[] theObjects) {
        selectObject(theObjects, true);
        LayoutEditor.showInspector();
    }
    
    /**
     * A tool has changed the property value(s) of the given
     * object handle(s).
     */
    public void changeObject(Object[] theObjects) {
        ObjectRegistry.getLayoutRegistry().change(theObjects);
    }
    
    /**
     * Returns a list of expected tool actions
     * @return array of tool action names (Strings), each followed by its description
     */
    public static String[] getExpectedToolActions() {
        // Flat array that alternates name and description. Even indexes hold action names, odd
        // indexes hold their descriptions, so five actions give length 10.
        return new String[] {
            START_TOOL, "Called by GUIDE to show the tool on screen",
            STOP_TOOL,  "Called by GUIDE when GUIDE closes",
            SELECTION_CHANGE,     "Called by GUIDE when its selected GUI object changed",
            OBJECT_CHANGE,     "Called by GUIDE when the property of certain GUI object changed",
            RECOGNIZABLE, "Called by GUIDE to determine whether a tool can manipulate a given object"
        };
    }

    /**
     * Calls an action on every registered tool: loops through the tool list 
     * and for each entry carries out the specified tool action.
     * Does nothing if the layout has no handle.
     * @param action a registered layout tool action.
     */
    public void doToolAction(String action) {
        // With no layout handle, no tool is called at all.
        if (fLayout.getHandle() != null) {
            LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
            for (int i = 0; i < tools.length; i++) {
                // Each per-tool call fetches the tool list again and checks the handle again.
                doToolAction(i, action);
            }
        }
    }
    
    /**
     * Performs the tool action on the specified tool. Only the start action
     * is sent to a tool that is not running.
     */
    public void doToolAction(int toolIndex, String action) {
        if (fLayout.getHandle() != null) {
            LayoutToolInfo[] tools = LayoutToolRegistry.getTools();
            // START_TOOL goes to any tool. Every other action reaches only running tools.
            // toolIndex must be within the current tool list, or the array access throws.
            if (START_TOOL.equals(action) || tools[toolIndex].isRunning()) {
                // Every action carries the registry's current selection, including actions that
                // are not selection changes.
                LayoutLooper.doToolAction(action, fLayout, fLayout.getHandle(), 
                        tools[toolIndex], ObjectRegistry.getLayoutRegistry().getSelectedObjects());
            }
        }
    }
    
    /** 
     * Object registered
     * Updates the Layout contents thru @link{LayoutEditor#doCommand} interface.
     * @param e request parameters
     */
    public void objectRegistered(ObjectRegistryEvent e) {
      // Every registry change, whatever its kind, asks the layout to refresh all of its contents.
      askLayoutToUpdate();
    }
    
    /** 
     * Object unregistered
     * Updates the Layout contents thru @link{LayoutEditor#doCommand} interface.
     * @param e request parameters
     */
    public void objectUnregistered(ObjectRegistryEvent e) {
      askLayoutToUpdate();
    }
    
    /** 
     * Object changed.
     * Updates the Layout contents thru @link{LayoutEditor#doCommand} interface.
     * and tools via @link{LayoutToolHandler.OBJECT_CHANGE} tool action.
     * @param e request parameters
     */
    public void objectChanged(ObjectRegistryEvent e) {
        /* inform layout window that it's contents have changed. */
        askLayoutToUpdate();
        /* inform the tool that the data has changed */
        doToolAction(OBJECT_CHANGE);
    }
    
    /** 
     * Object moved.
     * Updates the Layout contents thru @link{LayoutEditor#doCommand} interface.
     * @param e request parameters
     */
    public void objectMoved(ObjectRegistryEvent e) {
      askLayoutToUpdate();
    }
    
    /** 
     * Transaction with multiple objects started. Nothing to do.
     * @param e request parameters
     */
    public void transactionStarted(ObjectRegistryEvent e) {
    }
    
    /** 
     * Transaction with multiple objects ended. Nothing to do.
     * @param e request parameters
     */
    public void transactionEnded(ObjectRegistryEvent e) {
    }
    
    /** 
     * Updates the Layout contents thru @link{LayoutEditor#doCommand} interface.
     */
    private void askLayoutToUpdate() { 
        // The same content-change command serves registration, removal, change and move events.
        fLayout.doCommand(LayoutEditor.getContentChangeCommandID());
    }
       
    /*
     * Selection state change in the global ObjectRegistry
     */
    public void itemStateChanged(ItemEvent e) {
        // Only new selections are forwarded. A deselection with nothing newly selected does not
        // notify the tools.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            doToolAction(SELECTION_CHANGE);
        }
    }
}

package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.io.InputStream;
import java.util.List;

/**
 * A class used to read in a set of custom key bindings.
 */
public final class CustomKeyBindingSetReader {
    
    private final CustomKeyBindingSet fCustomSet;
    private final KeyBindingManagerRegistry fRegistry;
    
    /**
     * Parses the whole stream here, so a finished reader always holds a complete set. Contexts and
     * actions the registry does not know are skipped silently rather than rejected.
     */
    public CustomKeyBindingSetReader(String customsetName, String customsetid,
                              InputStream inStream, KeyBindingManagerRegistry registry)
                              throws ReadWriteException {
        if (inStream == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }
        
        if (registry == null) {
            throw new IllegalArgumentException("KeyBindingManagerRegistry cannot be null");
        }
        
        SimpleElement topElement;
        try {
            // The root element must be CustomKeySet. A read failure is rethrown with the set's
            // name added, so the message points at the user's file.
            topElement = KeyBindingReaderUtils.getTopElement(
                                                inStream, "CustomKeySet");
        } catch (ReadWriteException ex) {
            // if there is an error reading, we want to add the user's file to
            // the message
            throw new ReadWriteException(ex, ex.getState(), 
                "reader.error.genericReadingError", customsetName);
        }
        
        // Must be assigned before the context loop, since addContextInfo looks everything up in
        // the registry.
        fRegistry = registry;
        
        // read in parent so a new CustomKeyBindingSet w/ the Default as its parent
        // is formed.
        String parentName = topElement.getAttribute("derivedfrom");
        String modifiedDefaultAttr = topElement.getAttribute(
                                                "modifieddefault");
        // A missing attribute means false. Boolean.valueOf also gives false for any text other
        // than "true", ignoring case.
        boolean shouldBeModifiedDefault = modifiedDefaultAttr == null ? false
                                                  : Boolean.valueOf(modifiedDefaultAttr);
       
        // The parent default set is found by the "derivedfrom" name, which writeToFile fills from
        // the parent's ID.
        fCustomSet = new CustomKeyBindingSet(customsetid, 
                fRegistry.getDefaultKeyBindingSet(parentName), customsetName, 
                shouldBeModifiedDefault);
        
        // now scan contexts and read actions
        SimpleNodeList contextList =
            topElement.getElementsByTagName("Context");
        for (int contextNumber = 0; contextNumber < contextList.getLength(); contextNumber++) {
            SimpleElement context = (SimpleElement)contextList.item(contextNumber);
            addContextInfo(context);
        }
    }

    private void addContextInfo(SimpleElement contextNode) throws ReadWriteException {
        String contextName = contextNode.getAttribute("id");
        // Check to see whether this context is in the KeyBindingManager.
        // If so, we will read in the context action info.
        if (fRegistry.containsContext(contextName)) {
            SimpleNodeList actionList = contextNode.getChildNodes();
            // Applying key bindings to each command in context
            for (int actionNumber = 0; actionNumber < actionList.getLength(); actionNumber++) {
                SimpleElement action = (SimpleElement) actionList.item(actionNumber);
                // Child nodes can include entries that are not Action elements. Only Action
                // elements are read.
                if (action == null || !action.getNodeName().equals("Action")) {
                    continue;
                }
                String actionId = action.getAttribute("id");
                if (fRegistry.containsAction(actionId)) {
                    ActionData act = fRegistry.getActionData(actionId);
                    Context context = fRegistry.getContext(contextName);
                    List keyBindings = KeyBindingReaderUtils.createKeyBindings(action);
                    // Actions in the global context only add global bindings; any "follows"
                    // attribute on them is ignored.
                    if (Context.GLOBAL.getID().equals(contextName)) {
                        fCustomSet.addGlobalBindings(act, keyBindings);
                    } else { // not Global
                        String follows = action.getAttribute("follows");
                        // A missing "follows" means the action keeps following the global
                        // bindings. A value equal to the NONE ID means local bindings only. Any
                        // other value aborts the whole read. This mirrors writeActionToXML, which
                        // writes "follows" only when the action does not follow global.
                        if (follows == null) {
                            fCustomSet.setCustomKeyBindings(context, act, true, keyBindings);
                        } else if (follows.equals(Context.NONE.getID())) {
                            fCustomSet.setCustomKeyBindings(context, act, false, keyBindings);
                        } else {
                            throw new ReadWriteException(ReadWriteException.IOErrorType.READ_UNKNOWN,
                                    "reader.error.customContext", context.getID());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Return the key binding set.
     * 
     * @return key binding set
     */
    public CustomKeyBindingSet getKeyBindingSet() {
        return fCustomSet;
    }
}

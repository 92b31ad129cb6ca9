package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Factory for abstract actions based on class definitions from m-code.  
 */
public class MatlabClassActionFactory {
    
    // shared instances
    private static Matlab sMatlab = null;
    /**
     * Kept only to serve as the enclosing instance for the inner MCAction objects.
     */
    private static MatlabClassActionFactory sThis = null;
    
    /**
     *  @see getClassActions(String[], String[]) 
     */
    private MatlabClassActionFactory() {}
    
    /**
     * Create custom menu items.
     * 
     * @param fullNames - array of full names of the variables
     * @param classNames - array of class names to which the variables belong
     * @return array of abstract action instances containing information 
     *     for user-defined class callbacks
     */
    public static MJAbstractAction[] getClassActions(final String[] fullNames, 
            final String[] classNames) {
        
        // create instance if not yet existing.
        if (sThis == null) {
            sThis = new MatlabClassActionFactory();
        }
        
        // Only respond to single selection of one kind of user-defined class.
        if (fullNames.length != 1 || classNames.length != 1) {
            // Multiple selections yield an empty array, never null, so callers can iterate without
            // a check.
            return new MJAbstractAction[0];
        }
        
        // Get full name of variable.
        String fullName = fullNames[0];
        
        // Get class callbacks information from the registry.
        Object obj = MatlabCustomClassRegistry.getClassCallbacksInformation(
            classNames[0]);
        
        // If no registered class callbacks information found, do not return any 
        // abstract actions.
        if (obj == null) {
            return new MJAbstractAction[0];
        }
        
        // Get information from object.
        Object[] va = (Object[]) obj;
        String[] displayNames = (String[]) va[1];
        String[] callbacks = (String[]) va[2];
        MJAbstractAction[] actions = new MJAbstractAction[displayNames.length];
        
        // Substitute the variable name for every "$1" token in the callback.
        String replaceMe = "$1";
        String call;
        int idx;
        
        for (int i = 0; i < callbacks.length; i++) {
            call = callbacks[i];
            // Every "$1" is replaced, e.g. "plot($1); disp($1)" with fullName "s.a" becomes
            // "plot(s.a); disp(s.a)".
            idx = call.indexOf(replaceMe);
            while (idx != -1) {
                call = new StringBuffer(call.substring(0, idx)).
                    append(fullName).
                    append(call.substring(idx + replaceMe.length())).
                    toString();
                idx = call.indexOf(replaceMe);
            }
            
            // Create action.
            actions[i] = sThis.new MCAction(displayNames[i], call);
        }
        return actions;
    }
    
    /**
     * Retrieve meta description for abstract actions.
     * 
     * @param className - name of class
     * @return description for meta action
     */
    public static String getClassCallbackMetaDescription(String className) {
        
        /* @see comments in getClassActions(String[], String[]) above */
        Object obj = MatlabCustomClassRegistry.getClassCallbacksInformation(
            className);
        
        if (obj == null) {
            return null;
        }
        
        /* return description */
        Object[] va = (Object[]) obj;
        // Index 0 of the same registry layout used in getClassActions.
        String descr = (String) va[0];
        return descr;
    }
    
    /**
     * Class for handling custom user-defined callbacks through a registry.
     */
    class MCAction extends MJAbstractAction {
        
        private String fCallback = null;
        
        /**
         * @param label - label for this action
         * @param callback - string to be evaluated, once invoked
         */
        MCAction(String label, String callback) {
            super(label);
            fCallback = callback;
        }
        
        /**
         * @see com.mathworks.mwswing.MJAbstractAction#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // A single Matlab instance is created on the first invocation and is then shared by
            // every action.
            if (sMatlab == null) {
                sMatlab = new Matlab();
            }
            // Evaluate string.
            sMatlab.evalConsoleOutput(fCallback, (CompletionObserver) null);
        }
    }
}

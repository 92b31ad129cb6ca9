package com.mathworks.mwswing.binding;

/** Class to hold common actions as well as Default context which actions can be defined for */
public class DefaultKeyBindings {
    
    private static final KeyBindingManager sManager;
    public static final String DEFAULT_CONTEXT_ID = "DefaultContext";
    
    public static KeyBindingManager getManager() {
        return sManager;
    }
    
    private DefaultKeyBindings() { }
    
    //Initialize the manager with DefaultCommonActions.xml and DefaultContext.xml
    static {
        // Assigned before the try, so getManager never returns null. A parse failure is printed to
        // standard output and swallowed, leaving whatever was registered before it. Actions are
        // registered before contexts.
        sManager = new KeyBindingManager();
        try {
            sManager.parseAndRegisterActions(DefaultKeyBindings.class.getResourceAsStream(
                    "resources/DefaultCommonActions.xml"));
            
            sManager.parseAndRegisterContexts(DefaultKeyBindings.class
                    .getResourceAsStream("resources/DefaultContext.xml"));    
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}

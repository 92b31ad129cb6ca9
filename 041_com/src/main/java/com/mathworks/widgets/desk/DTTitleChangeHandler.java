package com.mathworks.widgets.desk;

/** Supports changing of DTFrame title. */
public interface DTTitleChangeHandler {
    
    /** Returns the label for the menu item that is added by the default title menu, and that should trigger editing the title. */
    String getEditTitleMenuItemLabel();
    
    /** Updates the title to the given string, if that string satisfies some requirements.
     */
    boolean updateTitle(String newTitle);
    
    /** Checks whether the character is permitted within the title text. 
     */
    boolean isPermissibleTitleCharacter(char c);
    
    
}

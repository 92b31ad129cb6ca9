package com.mathworks.widgets.find;

/**
 * Listener for <code>FindDialog</code> receiving events pertaining to the parent
 * <code>FindClientInterface</code> component.
 */
public interface FindParentListener {

    /** Fires when the parent component gains focus. */
    void focusGained(FindClientInterface c);

    /** Fires when the parent is docked in the desktop. */
    void docked(FindClientInterface c);

    /** Fires when the parent is undocked from the desktop. */
    void undocked(FindClientInterface c);

    /** Fires when the parent is closing, allowing FindDialog to save its state. */
    void closing(FindClientInterface c);

    /** Sets the search string shown in the dialog. */
    void setSearchString(String search);

    /** The window the find dialog shows in, or null while it shows in none. */
    java.awt.Window getWindow();
}

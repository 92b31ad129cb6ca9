package com.mathworks.mwswing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This class listens to the document associated with the text component on which it is called.
 * While the component is showing, every document update is checked to be on the event dispatch
 * thread.  It serves as a diagnostic aid for detecting out-of-thread updates to components.
 *
 */
public class DocumentSafetyListener implements DocumentListener{

    /**
     * Only used to test visibility. The constructor does not register this listener, so the caller
     * must add it to the document.
     */
    JTextComponent fTextComponent;

    /**
     * Constructs a DocumentSafetyListener associated with the text component passed in as
     * a parameter
     * @param comp JTextComponent to associate with a DocumentSafetyListener
     */
    public DocumentSafetyListener(JTextComponent comp){
        fTextComponent = comp;
    }

    /**
     * Gives notification that something was inserted into the document.
     * @param e The DocumentEvent passed by Swing
     */
    public void insertUpdate(DocumentEvent e) { // Whenever text is inserted

        // Only check while the component is showing; components that have been
        //  created but not shown may have their contents updated off the
        //  Event Dispatch Thread.
        if(fTextComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }

    }

    /**
     * Gives notification that something was removed from the document.
     * @param e The DocumentEvent passed by Swing
     */
    public void removeUpdate(DocumentEvent e) {  // Whenever text is removed

        // Removal follows the same rule as insertion: unshown components may change off the event
        // thread.
        if(fTextComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }

    /**
     * Gives notification that an attribute or set of attributes changed
     * in a document.
     * @param e The DocumentEvent passed by Swing
     */
    public void changedUpdate(DocumentEvent e) {  // Whenever attribute is changed

        // Attribute-only changes are held to the same event-thread rule.
        if(fTextComponent.isShowing()) {
            MJUtilities.assertIsEventThread();
        }
    }

}

package com.mathworks.mwswing.desk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Maintains a list of actions managed by the desktop and keeps their accelerator
 * keystrokes bound in the root panes of all desktop frames, including new frames.
 */
class DTActionManager implements PropertyChangeListener {
    private Desktop fDesktop;
    
    /**
     * Actions in insertion order, each at most once; every listed action has this manager as a
     * property change listener.
     */
    private List fActions = new ArrayList();
    
    
    /**
     * Constructor.
     */
    DTActionManager(Desktop desktop)
    {
        fDesktop = desktop;
    }
    
    /**
     * Include the action in our collection and bind the keystroke its given if one has been provided.
     */
    void addAction(Action action)
    {
        // A repeated add is ignored, so the listener is registered once and no frame gets the same
        // binding twice.
        if (fActions.contains(action)) return;
        
        fActions.add(action);
        
        action.addPropertyChangeListener(this);
        
        KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        
        // An action with no accelerator stays listed, so an accelerator set later is bound by
        // doPropertyChange.
        if (keyStroke == null) return;
        
        List frames = fDesktop.getFrames();
        
        for (int index = 0, count = frames.size(); index < count; index++)
            ((DTFrame)frames.get(index)).addRootBinding(keyStroke, action);
    }
    
    /**
     * Remove the action from our collection and unbind the keystroke its given if one has been provided.
     */
    void removeAction(Action action)
    {
        if (!fActions.contains(action)) return;
        
        fActions.remove(action);
        
        action.removePropertyChangeListener(this);
        
        KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
        
        // The accelerator read here is the one that is bound, because doPropertyChange keeps the
        // frames in step with each change.
        if (keyStroke == null) return;
        
        List frames = fDesktop.getFrames();
        
        for (int index = 0, count = frames.size(); index < count; index++)
            ((DTFrame)frames.get(index)).removeRootBinding(keyStroke, action);
    }
    
    /**
     * Bind all keystrokes associated with all the actions we manage to the frame.
     */
    void addActionsToFrame(DTFrame frame)
    {
        // addAction reaches only frames that exist at that time; this brings a new frame up to
        // date with every listed action.
        for (int index = 0, count = fActions.size(); index < count; index++) {

            Action action = (Action)fActions.get(index);
            KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            
            if (keyStroke != null)
                frame.addRootBinding(keyStroke, action);
        }
    }
    
    /**
     * Clear all keystrokes associated with all the actions we manage from the frame.
     */
    void removeActionsFromFrame(DTFrame frame)
    {
        for (int index = 0, count = fActions.size(); index < count; index++) {

            Action action = (Action)fActions.get(index);
            KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            
            if (keyStroke != null)
                frame.removeRootBinding(keyStroke, action);
        }
    }
    
    /**
     * Observe a property change notification from one of our managed actions and update all frames as necessary.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Perform the work only on the event dispatch thread:
        if (SwingUtilities.isEventDispatchThread()) {
            doPropertyChange(e);
        } else {
            // Bindings are changed only on the event dispatch thread; a change fired from another
            // thread is queued with its event.
            SwingUtilities.invokeLater(new DeferredPropertyChange(e));
        }
    }
    
    // Invoke this via an event-dispatch runnable:
    
    private class DeferredPropertyChange implements Runnable {
        PropertyChangeEvent fEvent;
        
        DeferredPropertyChange(PropertyChangeEvent e) {
            fEvent = e;
        }
        
        public void run() {
            doPropertyChange(fEvent);
        }
    }
    
    // Must be invoked on the event-dispatch thread:
    
    private void doPropertyChange(PropertyChangeEvent e)
    {
        if (!e.getPropertyName().equals(Action.ACCELERATOR_KEY)) return;

        Action action = (Action)e.getSource();
        KeyStroke oldKeyStroke = (KeyStroke)e.getOldValue();
        KeyStroke newKeyStroke = (KeyStroke)e.getNewValue();

        List frames = fDesktop.getFrames();

        for (int index = 0, count = frames.size(); index < count; index++) {

            DTFrame frame = (DTFrame)frames.get(index);

            // The old keystroke is unbound before the new one is bound; a null on either side
            // means the accelerator was just set or just cleared.
            if (oldKeyStroke != null) frame.removeRootBinding(oldKeyStroke, action);
            
            if (newKeyStroke != null && fActions.contains(action)) frame.addRootBinding(newKeyStroke, action);
        }
    }
}

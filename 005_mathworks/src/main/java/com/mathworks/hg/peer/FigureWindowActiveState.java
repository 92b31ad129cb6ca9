/*
 * Tracks whether a figure window is open and active, and forwards window events to registered
 * listeners. Each figure event method updates these flags and fires only on the transitions it
 * cares about, so repeated activations fire once until a deactivation clears the active flag. The
 * listener list is copy-on-write: add and remove are synchronized and swap in a fresh copy, while
 * firing reads the current reference without locking.
 */
package com.mathworks.hg.peer;

import java.util.Vector;

public class FigureWindowActiveState {
   
    private boolean fIsActive;
    
    private boolean fWindowOpened;
    
    private boolean fIsWindowActiveSinceLastShow;
    
    /**
     * Backs isActivatedEventReceived and setActivatedEventReceived; isWindowActive reads fIsActive
     * instead.
     */
    private boolean fIsWindowActive;
    
    // The figureBoundsListener is enabled on window opening or activation.
    // Initializing to false.
    private boolean fFigureBoundsListenerEnabled =  false;
    
    /**
     * Listeners for the FigurePeerWindowEvent that is fired.
     */
    private transient Vector figurePeerWindowListeners;
    
    
    public boolean isWindowActive(){
        return this.fIsActive;
    }
    
    public void setWindowActive( boolean fIsActive){
        this.fIsActive = fIsActive;
    }
    
    public boolean isWindowActiveSinceLastShow() {
        return this.fIsWindowActiveSinceLastShow;
    }

    public void setWindowActiveSinceLastShow(boolean windowActiveSinceLastShow) {
        this.fIsWindowActiveSinceLastShow = windowActiveSinceLastShow;
    }
    
    public boolean isWindowOpened()
    {
        return this.fWindowOpened;
    }
    
    public void setWindowOpened( boolean fWindowOpened)
    {
        this.fWindowOpened = fWindowOpened;
    } 
    
    public boolean isActivatedEventReceived() {
        return this.fIsWindowActive;
    }
    
    public void setActivatedEventReceived( boolean fIsActive) {
        this.fIsWindowActive = fIsActive;
    } 
    
    public boolean isFigureBoundsListenerEnabled() {
        return this.fFigureBoundsListenerEnabled;
    }
    
    public void setFigureBoundsListenerEnabled( boolean index) {
        this.fFigureBoundsListenerEnabled = index;
    }
    
 

    public synchronized void removeFigurePeerWindowListener(FigurePeerWindowListener l) {
      
        // A null list or an unregistered listener leaves the list untouched. Otherwise a copy
        // without the listener replaces the list, so a dispatch loop already running keeps its old
        // snapshot.
        if (figurePeerWindowListeners != null && figurePeerWindowListeners.contains(l)) {
            Vector v = (Vector) figurePeerWindowListeners.clone();
            v.removeElement(l);
            figurePeerWindowListeners = v;
        }
    }

    public synchronized void addFigurePeerWindowListener(FigurePeerWindowListener l) {
      
        // A listener already present is not added twice, and the old list is kept in that case.
        Vector v = (figurePeerWindowListeners == null) ? new Vector(2) : (Vector) figurePeerWindowListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            figurePeerWindowListeners = v;
        }
    }

    public void fireFigurePeerWindowEvent(FigurePeerWindowEvent e) {
      
        // The reference is read once, so listeners added or removed during dispatch do not affect
        // this loop; an exception from a listener stops the remaining ones.
        Vector listeners = figurePeerWindowListeners;
        if (listeners != null) {
            final int size = listeners.size();
            for (int index = 0; index < size; index++) {
                FigurePeerWindowListener l = (FigurePeerWindowListener) listeners.elementAt(index);
                l.figurePeerWindowEvent(e);
            }
        }
    }
    
    //events
    
    public void figureOpened(FigurePeerWindowEvent e){
        
        // This method fires every time. The bounds listener is enabled only when the window was
        // already active before it opened, for example after an earlier activation.
        boolean state =isWindowActive();
        setWindowActive(true);
        
        fireFigurePeerWindowEvent(e);
        
        if(state){            
            setFigureBoundsListenerEnabled(true);   
        }
        
        setWindowOpened(true);
         
    }
    
    public void figureActivated(FigurePeerWindowEvent e){ 
        
        assert(false);
        
        setWindowActiveSinceLastShow(true);
        setActivatedEventReceived(true);        
        
        boolean state = isWindowActive();        
        setWindowActive(true);      
        
        if( !state ){
            fireFigurePeerWindowEvent(e);             
        }
        
      
    }
    
 
    
    
    /**
     * Activation handler; when the event is checked but not essential, only
     * the active state is updated.
     *   
     * @param e
     * @param essential
     * @param checked
     */
    public void figureActivatedSpecial(FigurePeerWindowEvent e, boolean essential, boolean checked){
        
  
        // An essential event must also be checked.
        assert(checked || !essential);
        
        setWindowActiveSinceLastShow(true);
                
        boolean state = isWindowActive();        
        setWindowActive(true);
        
        // A checked, non-essential event only updates the active flags; it does not record an
        // activated event, enable the bounds listener or fire.
        if(!essential && checked) {
            return;
        }
         
        setActivatedEventReceived(true);
        
        boolean windowOpened = isWindowOpened();

        // Bounds tracking starts here only if figureOpened has already run.
        if(windowOpened){
            setFigureBoundsListenerEnabled(true);   
        }      
        
        // Fires only on the change from inactive to active.
        if( !state ){
            fireFigurePeerWindowEvent(e);             
        }

    }
    
    public void figureDeactivated(FigurePeerWindowEvent e){    
        boolean windowActive = isWindowActive();       
        setWindowActive(false);
        // Fires only when the window was active, so a second deactivation is silent.
        if(windowActive) { 
            fireFigurePeerWindowEvent(e);                
        }
    }
    
    public void figureClosing(FigurePeerWindowEvent e){
       
        // Closing fires without changing any state.
        fireFigurePeerWindowEvent(e);         
    }
    
    
    public void figureClosed(FigurePeerWindowEvent e){
       
        // Clears the active flag and fires whatever the earlier value was, but leaves the opened
        // flag set.
        setWindowActive(false);
        fireFigurePeerWindowEvent(e);
    }
    
  
        
}

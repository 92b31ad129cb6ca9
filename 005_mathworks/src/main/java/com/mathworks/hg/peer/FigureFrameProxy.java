package com.mathworks.hg.peer;

import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTSingleClientFrame;
import com.mathworks.mwswing.desk.DTToolBarContainer;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A proxy for DockVector desktop API.
 * 
 */
public class FigureFrameProxy implements FigureFrameProxyBase,
        FigureNotificationHandler {

    // DTFrame
    private FigureFrame fFrame;

    // Modal state of the frame
    private boolean fModal;

    // Is the figure resizable
    private boolean fResizable;

    // Desktop.
    private final Desktop fDesktop;

    // Notification event handler implementation.
    private FigureNotificationHandlerImpl fNotificationHandler;

    // Window listener.
    private FigureWindowListener fFigureWindowListener;

    // Figure Frame listener.
    private FigureFrameAdapter fFrameAdapter = new FigureFrameAdapter();

    // Default button
    private JButton fDefaultButton;
    
    /**
     * Constructor.
     * @param desktop_ The desktop in which to create the frame.
     */
    public FigureFrameProxy(Desktop desktop_) {
        // Save the desktop.
        fDesktop = desktop_;

        // Create the notification handler.
        fNotificationHandler = new FigureNotificationHandlerImpl();

        // Create the window listener and set this class as its successor.
        fFigureWindowListener = new FigureWindowListener();
        // Notifications from the window listener come back to this proxy and continue through its
        // own handler chain.
        fFigureWindowListener.setNotificationSuccessor(this);
    }

    /**
     * Set the modal state of this frame.
     * @param modal_ Boolean indicating if this frame is modal (true) or not modal (false)
     */
    public void setModal(boolean modal_) {
        fModal = modal_;
    }

    /**
     * Return the modal state of this proxy.
     * @return True if frame is modal, false otherwise.
     */
    public boolean isModal() {
        return fModal;
    }

    /**
     * Create the peer frame.
     * @param desktop_ The desktop to create this frame in.
     * @param frameTag_ 
     * @param exists_ -
     * @return DTFrame object
     * 
     * Must be called on the event dispatch thread
     */
    public DTSingleClientFrame createFigurePeerFrame(Desktop desktop_, String frameTag_,
            boolean exists_) {
        // The frame and all its listeners are created and attached only on the EDT. Any other
        // thread gets an Error.
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("Must call createFigurePeerFrame from the event thread");
        }
        
        // Later calls return the existing frame and ignore the new desktop and tag. The assertion
        // expects exists_ to be true in that case.
        if (fFrame != null){
            assert exists_;
            return fFrame;
        }
        
        fFrame = new FigureFrame(desktop_, frameTag_);
        fFrame.addComponentListener(fFrameAdapter);
        // Resizability may have been set before any frame existed, so it is applied here.
        fFrame.setResizable(fResizable);
        fFrame.addWindowListener(fFigureWindowListener);
        fFrame.addWindowStateListener(fFigureWindowListener);
        return fFrame;
    }

    /*
     * Remove the frame's HWnd from the native modal stack (Windows only).
     */
    public void demodalize() {
        if(PlatformInfo.isWindows()) {
            // Throws an Error through getClientFrame when no frame has been created.
            NativeJava.removeHWndFromModalStack(getClientFrame().getHWnd());
        }
    }

    /**
     * Indicates whether the frame is maximized.
     */
    public boolean isMaximized() {
        // Returns false when no frame exists, either before createFigurePeerFrame or after
        // dispose.
        return fFrame != null && fFrame.isMaximized();
    }

    /**
     * Maximizes or unmaximizes the frame.
     */
    public void setMaximized(final boolean maximized_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setMaximized must be called on the event thread");
        }        
        // Throws an Error off the EDT, and also when no frame exists.
        getClientFrame().setMaximized(maximized_);
    }

    /**
     * Indicates whether the frame is minimized.
     */
    public boolean isMinimized() {
        return fFrame != null && fFrame.isMinimized();
    }


    /**
     * Follows the same thread and frame-existence rules as setMaximized.
     */
    public void setMinimized(final boolean minimized_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setMinimized must be called on the event thread");
        }

        getClientFrame().setMinimized(minimized_);
    }

    /**
     * Repaints the frame.
     */
    public void repaint() {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.repaint must be called on the event thread");
        }
        
        getClientFrame().repaint();
    }

    /**
     * Moves the component to a new location, the top-left corner of which is specified by x and y.
     */
    public void setLocation(final int x_, final int y_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setLocation must be called on the event thread");
        }
        
        getClientFrame().setLocation(x_, y_);
    }
    
    /**
     * Set location.
     * @param p_ Point in pixels. 
     */
    public void setLocation(Point p_) {
        // p_ must be non-null. The EDT check happens in the int overload.
        setLocation(p_.x, p_.y);        
    }
    
    /**
     * Get the point where this frame is located.
     * @return The location of the frame. 
     */
    public Point getLocation() {
        // Reads fFrame directly, so without a frame this throws NullPointerException rather than
        // the Error from getClientFrame.
        return fFrame.getLocation();
    }

    // Returns the frame to do the operation.
    // This function should be called only after calling the createFigurePeerFrame() function.
    private FigureFrame getClientFrame() {
        // make sure some frame have been created already
        if (fFrame == null) {
            // Because this is an Error, catch blocks for Exception do not intercept it.
            throw new Error("FigureFrame object is NULL");
        }

        return fFrame;
    }

    /**
     * Return the tool bar container for the figure frame.
     * @return The DTToolBarContainer for the figure frame.
     */
    public DTToolBarContainer getToolBarContainer() {
        return getClientFrame().getToolBar();
    }
    
    /**
     * Enable or disable resize
     * @param newValue_
     */
    public void setResizable(boolean newValue_) {
        // The flag is kept even when no frame exists, so createFigurePeerFrame can apply it later.
        fResizable = newValue_;
        if(fFrame!=null){
            FigurePeer.runOnEDT(new Runnable(){
                public void run(){
                    // Reads fFrame and fResizable when the runnable executes, not when it was
                    // created.
                    fFrame.setResizable(fResizable);
                }
            });
        }
    }

    /**
     * Return the resizable state of the frame.
     * @return Returns true if the frame is resizable, false otherwise.
     */
    public boolean isResizable() {
        return fResizable;
    }

    /**
     * Is frame showing.
     */
    public boolean isShowing() {
        // True whenever a frame object exists, whether or not it is visible. Visibility is tracked
        // separately in fFrameShown.
        return fFrame != null;
    }

    /* called on EventDispatch thread */
    private void _dispose(Window frame_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy._dispose must be called on the event thread");
        }
        
        // An IllegalStateException from dispose is swallowed so that dispose() can still clear the
        // frame reference afterwards.
        try {
            frame_.dispose();
        }
        catch (IllegalStateException e_) {
        }
    }

    /**
     * Disposes the frame.
     */
    public void dispose() {
        if (fFrame != null) {
            fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            _dispose(fFrame);
            // FigureFrame.dispose normally clears this already. Clearing it here also covers a
            // dispose that threw before reaching that line.
            fFrame = null;
        }
    }

    /**
     * Brings the frame to front.
     */
    public void toFront() {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.toFront must be called on the event thread");
        }
                
        getClientFrame().toFront();
    }

    /**
     * Validate the frame's root pane.
     */
    public void validate() {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.validate must be called on the event thread");
        }
        
        getClientFrame().getRootPane().validate();
    }

    /**
     * Add component listener.
     */
    public void addComponentListener(ComponentListener listener_) {
        // The listener add and remove methods have no EDT check, but they still require a frame to
        // exist.
        getClientFrame().addComponentListener(listener_);
    }


    public void removeComponentListener(ComponentListener listener_) {
        getClientFrame().removeComponentListener(listener_);
    }


    /**
     * Add window listener.
     */
    public void addWindowListener(WindowListener listener_) {
        getClientFrame().addWindowListener(listener_);
    }

    /**
     * Add window state listener.
     */
    public void addWindowStateListener(WindowStateListener listener_) {
        getClientFrame().addWindowStateListener(listener_);
    }

    /**
     * Remove window listener.
     */
    public void removeWindowListener(WindowListener listener_) {
        getClientFrame().removeWindowListener(listener_);
    }
    
    /**
     * Set title.
     */
    public void setTitle(String title_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setTitle must be called on the event thread");
        }
        
        getClientFrame().setTitle(title_);
    }

    /**
     * Set bounds.
     */
    public void setBounds(Rectangle bounds_) {
        // bounds_ must be non-null. The EDT check happens in the int overload.
        setBounds(bounds_.x, bounds_.y, bounds_.width, bounds_.height);
    }    

    /**
     * Set bounds.
     */
    public void setBounds(final int x_, final int y_, final int width_, final int height_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setBounds must be called on the event thread");
        }        

        getClientFrame().setBounds(x_, y_, width_, height_);
    }    

    /**
     * Get bounds.
     */
    public Rectangle getBounds() {
        return getClientFrame().getBounds();
    }    

    /**
     * Set component size.
     */
    public void setSize(final int width_, final int height_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setSize must be called on the event thread");
        }
                
        getClientFrame().setSize(width_, height_);
    }    

    /**
     * Get size.
     */
    public Dimension getSize() {
        return getClientFrame().getSize();
    }
    
    /**
     * pack().
     */
    public void pack() {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.pack must be called on the event thread");
        }
                
        getClientFrame().pack();
    }    

    /**
     * set default button.
     */
    void setDefaultButton(JButton newButton_) {
        if (!SwingUtilities.isEventDispatchThread()){
            throw new Error("FigureFrameProxy.setDefaultButton must be called on the event thread");
        }
        
        // isShowing only checks that a frame exists. So the button is deferred to
        // FigureFrame.addNotify only when this runs before createFigurePeerFrame. A created but
        // undisplayed frame takes the immediate branch.
        if (isShowing()) {
            // If the frame is already in showing state, set it immediately
            getClientFrame().getRootPane().setDefaultButton(newButton_);        
        }
        else {
            // Otherwise keep it until the frame's addNotify
            fDefaultButton = newButton_;
        }            
    }    
        
    /**
     * Get insets.
     */
    public Insets getInsets() {
        return getClientFrame().getInsets();
    }    
    
    /**
     * Handles the notification event.
     */
    public void handleNotification(FigureNotification notifyEvent_) {
        fNotificationHandler.handleNotification(notifyEvent_);
    }

    /**
     * Returns the successor in the event handling chain.
     */
    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    /**
     * Sets the notification successor in the chain.
     */
    public void setNotificationSuccessor(FigureNotificationHandler successor_) {
        fNotificationHandler.setNotificationSuccessor(successor_);
    }

    /**
     * Fires a toolbar notification with the given height.
     */
    protected void fireToolbarContainerEvent(int height_) {
        // Create the notification event.
        FigureToolBarNotification notifyEvent = new FigureToolBarNotification(height_);

        // Send the notification.
        handleNotification(notifyEvent);
    }

    /**
     * Fires a toolbar notification with the current toolbar container height.
     */
    protected void fireToolbarContainerEvent() {
        // Reports 0 when the frame has no toolbar container. getToolBarContainer still throws an
        // Error if no frame exists.
        int height = 0;
        DTToolBarContainer toolbarContainer = getToolBarContainer();

        if (toolbarContainer != null) {
            // Get the host frame's toolbar height.
            height = toolbarContainer.getHeight();
        }
        // Send the notification to the HG core.
        fireToolbarContainerEvent(height);
    }

    /**
     * Fires a toolbar notification with the preferred toolbar height.
     */
    protected void fireToolbarPreferredHeight(JToolBar[] toolBars, boolean spacer) {
        // With a frame, toolBars is ignored and the container's preferred height is sent. Without
        // a frame, the height is estimated from toolBars. Nothing is sent when there is no frame
        // and toolBars is null or empty.
        int barHeight = 0;
        if (isShowing()) {
            if (getToolBarContainer() != null) {
                fireToolbarContainerPreferredHeight();
            }
        }
        else if (toolBars != null && toolBars.length > 0) {
            // capture the preferred sizes of the toolbars before the window becomes visible
            for (int i = 0; i < toolBars.length; i++) {
                // For example, toolbars with preferred heights 24, 24 and 30 sum to 78. Two row
                // gaps of 2 make 82, and the spacer makes 84.
                barHeight += toolBars[i].getPreferredSize().height;
            }
            // The value returned above has no row separators.
            barHeight += (2 * (toolBars.length - 1)); // spaces between rows is 2.
            // add bottom rows spacer
            // magic number 2 is the bottom spacer between toolbars and layout (figure) area
            if (spacer) {
                barHeight += 2;
            }
            // Send notification
            fireToolbarContainerEvent(barHeight);
        }

    }
    
    /**
     * Sends nothing when the frame has no toolbar container.
     */
    protected void fireToolbarContainerPreferredHeight(){
        DTToolBarContainer toolBar = getToolBarContainer();
        if(toolBar!=null)
            fireToolbarContainerEvent(toolBar.getPreferredSize().height);
    }
    
    // Sends resize notifications and tracks whether the frame is shown.
    private class FigureFrameAdapter extends ComponentAdapter {

        /**
         * Every frame resize sends FRAME_RESIZED with the resized component, independent of
         * fFrameShown.
         */
        public void componentResized(ComponentEvent e) {
            fNotificationHandler
                    .handleNotification(new FigureFrameNotification(
                                            FigureFrameNotification.FRAME_RESIZED, e.getComponent()));
        }
        public void componentShown(ComponentEvent e) {
            fFrameShown = true;
        }
        public void componentHidden(ComponentEvent e) {
            fFrameShown = false;
        }
    }
    // toolbar resize notifications are only sent while the frame is shown
    private boolean fFrameShown = false;

    private class ToolbarContainerAdapter extends ComponentAdapter {
        public void componentResized(ComponentEvent e){
            // Sends the container's current height, not the preferred height that addNotify sends.
            if(fFrameShown) fireToolbarContainerEvent();
        }
    }
    
    /**
     * 
     * Extended DTSingleClientFrame override to allow greater control over peer frame during creation.
     *
     */
    class FigureFrame extends DTSingleClientFrame {
    	
    	private ToolbarContainerAdapter fToolbarContainerAdapter = null;
    	
        public FigureFrame(Desktop desktop_, String frameTag_) {
            super(desktop_, frameTag_);
            // Tell frame to not use the toFront DV method.
            super.useToFront(false);
        }
        
        public void dispose() {
            // The modal flag is reset and the listeners are removed before super.dispose. After
            // this point, window and resize events from this frame no longer reach the proxy.
            FigureFrameProxy.this.setModal(false);
            removeWindowListener(fFigureWindowListener);
            removeComponentListener(fFrameAdapter);
            super.dispose();
            // Null FigureFrame reference used to reflect necessary change of state.
            FigureFrameProxy.this.fFrame = null; 
        }       		   	   
    	
		public DTToolBarContainer getToolBar(){
			return getToolBarContainer();
		}
		
		/**
		 * Package-level access to the inherited fClient field.
		 */
		DTClient getDTClient(){
			return fClient;
		}
		
		public void addNotify() {
			super.addNotify();
			// The native handle exists only after super.addNotify has created the peer. The
			// proxy's modal flag at this moment is the one passed.
			NativeJava.enableNativeDialogEvents(this, getHWnd(), FigureFrameProxy.this.fModal);
			DTToolBarContainer toolBar = getToolBar();
			if(toolBar != null){
				fireToolbarContainerPreferredHeight(); // add a preferred sized event
				// The null check stops repeated addNotify calls from registering the adapter
				// twice. removeNotify clears the field again.
				if(fToolbarContainerAdapter == null){
					fToolbarContainerAdapter = new ToolbarContainerAdapter();
					toolBar.addComponentListener(fToolbarContainerAdapter);
				}
			}
			
            if (fDefaultButton != null) {
                // Apply the default button stored before the frame was shown
                getRootPane().setDefaultButton(fDefaultButton);
                fDefaultButton = null;  // release it
            }
		}
		
		
		public void removeNotify() {
			if(fToolbarContainerAdapter != null){
				DTToolBarContainer toolBar = getToolBar();
				if(toolBar != null){
					toolBar.removeComponentListener(fToolbarContainerAdapter);
					fToolbarContainerAdapter = null;
				}
			}
			// Detaches the toolbar adapter before the peer is removed, in the reverse order of
			// addNotify.
			super.removeNotify();
		}
		
		/**
		 * set bounds
		 */
	    public void setBounds(int x_, int y_, int width_, int height_) {
	        super.setBounds(x_, y_, width_, height_);
	    }    
		
		/**
		 * Override of pack.
		 */
	    public void pack() {
	    	super.pack();
	    }    
	}
	
}

package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.NativeMacObjC;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Random;

public class MWDialog extends Dialog
    implements PlatformInfoListener, ComponentListener, ContainerListener,
               FloaterContainer,
               KeyListener, WindowListener, MWFocusChain,
               HWndProvider
{
    private long hWnd;                  // Windows only
    
    private boolean                 fNativeEventsEnabled = false;   // Windows-only flag
    private MatlabWindowBlocker     fBlocker;
    private boolean                 fActive;
    private boolean                 fUsePlatformBG = true;
    private int                     fBackgroundType = 1;
    private MWButton                fDefaultButton;
    /**
     * While true, processKeyEvent does not forward to super.
     */
    private boolean                 fDefaultBehavior;
    /**
     * This is set only while processKeyEvent runs.
     */
    private boolean                 fIsKeyEvent;
    /**
     * This holds the focus owner seen at the last paint or floater update.
     */
    private Component               fFocus;
    private Component               fUnixFocus;     // UNIX only
    private String                  fTitle;
    private boolean                 fHasUniqueTitle;
    private MWFrame                 fFrame;
    private boolean                 fUsePrivateFrame = false;
    private boolean                 fInHide = false;
    /**
     * This is true between addNotify and removeNotify.
     */
    private boolean                 fHasPeer;
    
    public MWDialog(Frame owner, boolean modal)
    {
        this(owner, (String) null, modal);
    }

    public MWDialog(Dialog owner, boolean modal)
    {
        this(owner, (String) null, modal);
    }

    public MWDialog(Frame owner, String title, boolean modal)
    {
        super(owner, uniqueTitle(title), modal);
        fTitle = title;
        // This compares references, not contents. On Windows with the native library, uniqueTitle
        // builds a separate string from the number, so the flag is set even when title is null.
        // Elsewhere it returns the very reference it was given, so the flag stays false. This
        // second call also uses up one more id.
        fHasUniqueTitle = (title != uniqueTitle(title));
        InitMWDialog();
    }


	//------------------------------------------------------------------------
	//	Ignores the given owner and, like MWDialog(String, boolean), creates
    //  a hidden private frame as the dialog's owner.
	//------------------------------------------------------------------------
    public MWDialog(Dialog owner, String title, boolean modal)
    {
        // The given owner is never used.
        this(title, modal);
    }


	//------------------------------------------------------------------------
	//	Creates a hidden private MWFrame as the dialog's owner.
	//------------------------------------------------------------------------
    public MWDialog(String title, boolean modal)
    {
        this(new MWFrame(), title, modal);
        // The owner passed to the chained constructor becomes the parent, so this is the new
        // MWFrame. fUsePrivateFrame is still false while InitMWDialog runs.
        fFrame = (MWFrame) getParent();
        fUsePrivateFrame = true; 
    }

    private void InitMWDialog()
    {
        enableEvents(AWTEvent.KEY_EVENT_MASK);
        setLayout(new MWBorderLayout());
        
        // Ensure that the background color is set correctly
        setBackground(Decorations.getColor(fBackgroundType));
        
        // Setup listener to handle focus, key & display events
        addComponentListener(this);
        addContainerListener(this);
        addWindowListener(this);
        
        if (isModal()) {
            fBlocker = new MatlabWindowBlocker();
        }
    }


    /**
     * This is synchronized because sUniqueId is shared by every dialog and may be advanced from
     * several threads.
     */
    private static synchronized String uniqueTitle(String pTitle) {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())  {
            // Use a unique placeholder title until addNotify() sets the real one
            return Integer.toString(sUniqueId++);
        } else {
            return pTitle;
        }
    }

    /**
     * The counter starts at a random value and wraps on overflow, so Integer.MAX_VALUE is followed
     * by Integer.MIN_VALUE.
     */
    private static int sUniqueId = new Random().nextInt();

    // This method is for Windows users only.
    public long getHWnd()
    {
        // This stays 0 until addNotify runs on Windows with the native library, and also when the
        // lookup returns 0.
        return hWnd;
    }

    public String getTitle() 
    {
        // While the peer carries the placeholder, the real title lives only in fTitle.
        return fHasUniqueTitle ? fTitle : super.getTitle();
    }
    
    public void setTitle(String pTitle)
    {
        // The title is always recorded. It reaches the peer only once no placeholder is in use.
        fTitle = pTitle;
        
        if (!fHasUniqueTitle)
            super.setTitle(pTitle);
    }

	//------------------------------------------------------------------------
	//	Our custom key handling code is placed here so that mnemonic
    //  processing will occur before all other key events.
	//------------------------------------------------------------------------
	public void processKeyEvent(KeyEvent e)
	{
	    // This is a re-entrancy guard. A key event that arrives while one is already being handled
	    // here is dropped, and it is not passed to super either.
	    if (fIsKeyEvent)
	        return;
	        
        try
        {
            fIsKeyEvent = true;
		
            if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed())
		    {
		        // Only Shift may accompany the key. Ctrl, Meta or Alt combinations skip the Enter,
		        // Escape and mnemonic handling.
		        if ((e.getModifiers() & ~InputEvent.SHIFT_MASK) == 0)
		        {
                    int keyCode = e.getKeyCode();
                    
                    if (keyCode == KeyEvent.VK_ENTER && fDefaultButton != null)
                    {
                        // When the default button is the source or has focus, Enter is left to the
                        // button's own handling. A default button that is not showing is never
                        // triggered.
                        if (!fDefaultButton.equals(e.getSource()) &&
                            !fDefaultButton.equals(getFocusOwner()) &&
                            fDefaultButton.isShowing())
                        {
                            doDefaultButtonBehavior();
                        }
                    }
                    
                    else if (keyCode == KeyEvent.VK_ESCAPE)
                    {
                        e.consume();
                        
                        // If the dialog is modal, hide it.  Otherwise,
                        // post a window-closing event.
                        
                        if (isModal())
                        {
                            // setVisible(false) reaches the overridden hide(). Off the MATLAB
                            // thread, that disposes a modal dialog rather than only hiding it.
                            setVisible(false);
                        }
        
                        else
                        {
                            WindowEvent windowEvent = 
                                new WindowEvent(this, WindowEvent.WINDOW_CLOSING);

                            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(windowEvent);
                        }
                    }
                    
                    else
                    {
                        Component focusedComponent = getFocusOwner();

                        // If an MWButton has focus, give it 
                        // first crack at handling the key event.
                        
                        if (focusedComponent != null && focusedComponent instanceof MWButton)
                            ((MWButton) focusedComponent).processKeyEvent(e);
                        
                        // If there are any other buttons on this page
                        // that have a mnemonic assigned to them, process
                        // that mnemonic.
                        
                        if (!e.isConsumed()) { processMnemonic(this, e); }
                    }
                }
                
                // Alt or Alt-Shift combined with another key: process mnemonics.
                else if ((e.getModifiers() & ~InputEvent.SHIFT_MASK) == InputEvent.ALT_MASK)
                {
                    processMnemonic(this, e);
                }
            }
        }
        
        finally
        {
            fIsKeyEvent = false;
        }
        
        // While fDefaultBehavior is set, by doDefaultButtonBehavior or by keyPressed, the event is
        // not passed to the dialog's own key listeners.
        if (!fDefaultBehavior)
		    super.processKeyEvent(e);
	}
    
	//------------------------------------------------------------------------
	//	Passes the key event to the visible buttons in the specified container
    //  and its subcontainers until one of them consumes it.
	//------------------------------------------------------------------------
    private void processMnemonic(Container container, KeyEvent e)
    {
        // The count is read once. Recursion covers any Container, and the search stops at the
        // first button that consumes the event.
        int numComponents = container.getComponentCount();
        
        for (int i = 0; i < numComponents; i++)
        {
            Component component = container.getComponent(i);
            
            if (component instanceof MWButton &&
                component.isVisible())
            {
                ((MWButton) component).processKeyEvent(e);
            }
            
            else if (component instanceof Container)
            {
                processMnemonic((Container) component, e);
            }
            
            // Exit on first hit
            
            if (e.isConsumed()) { break; }
        }
    }

	//------------------------------------------------------------------------
	//	Sends a synthetic Enter key press to the default button.
	//------------------------------------------------------------------------
	private void doDefaultButtonBehavior()
	{
	    // A default button that has lost its default marking to another focused button ignores
	    // Enter, because of the rule kept in focusEvent.
	    if (fDefaultButton != null && fDefaultButton.isDefault())
        {   
            fDefaultBehavior = true;
            // The synthetic press has time 0 and no modifiers, and its source is the button
            // itself.
            KeyEvent fakeKeyEvent = new KeyEvent(fDefaultButton, KeyEvent.KEY_PRESSED,
                                                0, 0, KeyEvent.VK_ENTER, '\r');
            fDefaultButton.processKeyEvent(fakeKeyEvent);
            fDefaultBehavior = false;
        }                               
    }
    
	//------------------------------------------------------------------------
	//	Sets the Dialog's default button.
	//------------------------------------------------------------------------
    public void setDefaultButton(MWButton defaultButton)
    {
        // The old default button is unmarked only when a different button, or null, replaces it.
        if (fDefaultButton != null && fDefaultButton.isDefault() && defaultButton != fDefaultButton)
        {
            fDefaultButton.setDefault(false);
            fDefaultButton.repaint();
        }
        
        fDefaultButton = defaultButton;
        
        // The new button is marked only when no button holds focus. This is the same rule
        // focusEvent applies when focus changes.
        if ((defaultButton != null) && !defaultButton.isDefault())
        {
            Component focusOwner = getFocusOwner();
            
            if (focusOwner == null ||
                !(focusOwner instanceof MWButton))
            {
                defaultButton.setDefault(true);
                defaultButton.repaint();
            }
        }
    }
    
	//------------------------------------------------------------------------
	//	Sets the MWDialog's LayoutManager.
	//------------------------------------------------------------------------
	public void setLayout(LayoutManager manager)
	{
		// Any BorderLayout that is not an MWBorderLayout, including the one java.awt.Window
		// installs while the superclass constructor runs, is ignored without error, so
		// construction does not throw. InitMWDialog then installs the MWBorderLayout. Any other
		// manager, or null, throws.
		if (manager instanceof MWBorderLayout)
			super.setLayout(manager);
		else
		{
		    if (!(manager instanceof BorderLayout))
		        throw new IllegalArgumentException("MWDialog's layout manager must be MWBorderLayout");
		}
	}
    
    private boolean isMatlabThread()
    {
        // Any thread whose name is "main" counts as the MATLAB thread.
        return (Thread.currentThread().getName().equals("main"));
    }
    
	//------------------------------------------------------------------------
	//	Activates the MWDialog.
    //  Special case:
    //  If this is a modal MWDialog on the Windows platform with a private
    //  owner, first show the owner iconified with this dialog's title, and
    //  dispose the owner once the dialog's show() returns.
	//------------------------------------------------------------------------
	protected void superShow()
	{
        // Windows modal dialogs with a private owner show that owner iconified, carrying this
        // dialog's title, before the dialog itself.
        if (PlatformInfo.isWindows() && isModal() && fUsePrivateFrame)
        {
            fFrame.surrogateSetState(Frame.ICONIFIED);
            fFrame.setTitle(getTitle());
            fFrame.superShow();
        }

        // Detach thread input while the dialog is being shown.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
            NativeJava.detachThreadInput();
        
        try
        {
            // For a modal dialog this call blocks until the dialog is hidden. Everything after it
            // therefore runs once the dialog has closed.
            super.show();  // Native (non-MWT), Dialog.show();
        }
        
        finally
        {
            // Reattach thread input.
            if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
                NativeJava.attachThreadInput();
        }
        
        // The private owner is disposed only after a modal show returns. It is not disposed if
        // show throws.
        if (PlatformInfo.isWindows() && isModal() && fUsePrivateFrame)
            fFrame.dispose();
        
        
        if (PlatformInfo.isMacintosh())
        {
            NativeMacObjC.macActivateIgnoringOtherApps();
        }
	}
    
	//------------------------------------------------------------------------
	//	Activates the MWDialog.
	//------------------------------------------------------------------------    
    public void show()
    {
        // On the MATLAB thread, a modal dialog is shown through a
        // synchronous event on the event queue.
        
        if (isModal() && isMatlabThread())
        {
            DoShow showNow = new DoShow();
            
            SynchronousInvokeUtility.SynchronousEventAdapter wrapper =
                new SynchronousInvokeUtility.SynchronousEventAdapter(showNow);
            SynchronousInvokeUtility.queueSynchronousEvent(wrapper);

            // If an interrupt is pending after the queued show, the dialog is hidden again through
            // hide().
            if (wrapper.isInterruptPending())
            {
                // An interrupt is pending: hide the dialog again.
                setVisible(false);  
            }
        }
        
        else
        {
            superShow();
        }
    }
    
    //------------------------------------------------------------------------
    // Wrappers for MWDialog show
    //------------------------------------------------------------------------
    private class DoShow extends QueueEvent implements Runnable
    {
        private boolean fDone = false;
        
        public boolean isDone()
        {
            return fDone;
        }
        
        public void run()
        {
            dispatch();
        }
        
        public void dispatch()
        {
            try
            {
                superShow();
            }
            
            finally
            {
                // fDone is set in finally, so it becomes true even when the operation throws.
                fDone = true;
            }
        }
    }
    
	//------------------------------------------------------------------------
	//	Disposes the window's native peer.
	//------------------------------------------------------------------------
    protected void superDispose()
    {
        super.dispose();
    }
    
	//------------------------------------------------------------------------
	//	Disposes the window's native peer.
	//------------------------------------------------------------------------
    public void dispose()
    {
        if (isModal() && isMatlabThread())
        {
            DoDispose disposeNow = new DoDispose();
            SynchronousInvokeUtility.SynchronousEventAdapter wrapper =
                new SynchronousInvokeUtility.SynchronousEventAdapter(disposeNow);
            SynchronousInvokeUtility.queueSynchronousEvent(wrapper);
        }
        
        else
        { 
            superDispose();
        }
    }
    
    //------------------------------------------------------------------------
    // Wrappers for MWDialog dispose
    //------------------------------------------------------------------------
    private class DoDispose extends QueueEvent implements Runnable
    {
        private boolean fDone = false;
        
        public boolean isDone()
        {
            return fDone;
        }
        
        public void run()
        {
            dispatch();
        }
        
        public void dispatch()
        {
            try
            {
                superDispose();
            }
            
            finally
            {
                fDone = true;
            }
        }
    }
    
	//------------------------------------------------------------------------
	//	Hides and disables the Dialog.
	//------------------------------------------------------------------------
    protected void superHide()
    {
        super.hide();
    }
    
	//------------------------------------------------------------------------
	//	Hides and disables the Dialog.
	//------------------------------------------------------------------------    
    public void hide()
    {
        // On the Blackdown VM, hiding an already hidden dialog is skipped.
        if ((! isVisible()) && PlatformInfo.isBlackdownVM())
            return;

        // On the MATLAB thread, a modal dialog is hidden through a
        // synchronous event on the event queue.  Otherwise a modal dialog
        // is disposed, unless this is a nested call during that disposal.
        if (isModal() && isMatlabThread())
        {
            DoHide hideNow = new DoHide();
            SynchronousInvokeUtility.SynchronousEventAdapter wrapper =
                new SynchronousInvokeUtility.SynchronousEventAdapter(hideNow);
            SynchronousInvokeUtility.queueSynchronousEvent(wrapper);
        }
        
        else if (isModal() && !fInHide)
        {
            // superDispose can lead back into hide(). While fInHide is set, such a nested call
            // falls through to superHide instead of starting a second disposal.
            fInHide = true;
            superDispose();
            fInHide = false;
        }
        
        else
        {
            superHide();
        }
    }
    
    //------------------------------------------------------------------------
    // Wrappers for MWDialog hide
    //------------------------------------------------------------------------
    private class DoHide extends QueueEvent implements Runnable
    {
        private boolean fDone = false;
        
        public boolean isDone()
        {
            return fDone;
        }
        
        public void run()
        {
            dispatch();
        }
        
        public void dispatch()
        {
            try
            {
                // A nested call during disposal only hides the dialog
                if (fInHide)
                {
                    superHide();
                }
                
                else
                {
                    fInHide = true;
                    superDispose();
                    fInHide = false;
                }
            }
            
            finally
            {
                fDone = true;
            }
        }
    }
    
	//------------------------------------------------------------------------
    //  Shows the dialog later by posting a queue event; hides it directly.
	//------------------------------------------------------------------------
	public void setNonBlockingVisible(boolean fVisible)
	{
        // The caller does not run setVisible(true) itself, so showing a modal dialog does not
        // block this call. Hiding still happens at once.
        if (fVisible)
            QueueEvent.postQueueEvent(new QueueEvent() { public void dispatch() { setVisible(true); }});
        else
            setVisible(false);
    }
    
	//------------------------------------------------------------------------
	//	Creates the peer for the MWDialog.
	//------------------------------------------------------------------------
    public void addNotify()
    {
        // The peer must exist before its native handle can be looked up.
        super.addNotify();
        FullWindowRegistry.register(this);
        PlatformInfo.addPlatformInfoListener(this);
        
        // execute platform-dependent native handshaking.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {
            hWnd = NativeJava.getHWnd(this);
            
            // A zero handle leaves native events off, but the real title is still restored below.
            if (hWnd != 0)
            {
                // If this is not our first time through, then
                // the native events are still turned on.  Turn
                // them off and then back on so that the correct
                // HWND is associated with decoded events.
                if (fNativeEventsEnabled)
                    NativeJava.disableNativeEvents(hWnd);
                
                if (isModal())
                    NativeJava.enableNativeDialogEvents(this, hWnd);
                else
                    NativeJava.enableNativeEvents(this, hWnd);
            
                // Now, we have native events.
                fNativeEventsEnabled = true;
            }
            
            // Replace the unique placeholder title with the real one
            fHasUniqueTitle = false;
            // fHasUniqueTitle must be cleared first. Otherwise setTitle would only store the title
            // and the placeholder would stay on the peer.
            setTitle(fTitle);
        }
        
        // Now that the peer exists, tell the blocker that the
        // dialog is showing.
        fHasPeer = true;
        // Only modal dialogs have a blocker. fHasPeer ensures removeNotify reports hidden at most
        // once for each addNotify.
        if (fBlocker != null)
        {
            fBlocker.componentShown(null);
        }
    }
    
	//------------------------------------------------------------------------
	//	Destroys the peer for the MWDialog.
	//------------------------------------------------------------------------
    public void removeNotify()
    {
        // Native events are turned off while the handle still belongs to a live peer, that is,
        // before super.removeNotify destroys it.
        if (hWnd != 0 && fNativeEventsEnabled)
        {
            NativeJava.disableNativeEvents(hWnd);
            fNativeEventsEnabled = false;
        }
        
        // Now that the peer is going away, tell the blocker that
        // the dialog is hidden.
        if (fBlocker != null && fHasPeer)
            fBlocker.componentHidden(null);
        fHasPeer = false;
        
        // Cleanup runs in the reverse order of addNotify.
        PlatformInfo.removePlatformInfoListener(this);
        FullWindowRegistry.unregister(this);
        super.removeNotify();
    }
    
	//------------------------------------------------------------------------
	//	Decodes the given native event and processes it.
	//------------------------------------------------------------------------
	protected void processNativeEvent(NativeEvent e)
	{
	    if (NativeEvent.WM_IME_CHAR == e.getNativeMessage())
	    {
	        Component focusOwner = getFocusOwner();
	        
	        if (focusOwner != null && focusOwner instanceof MWComponent)
	        {
	            // The lParam value serves as both key code and character. The char cast keeps its
	            // low 16 bits.
	            int keyCode = (int) e.getLParam();
	            KeyEvent keyEvent = new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, 0, 0,
		                                         keyCode, (char) keyCode);
		        ((MWComponent) focusOwner).processKeyEvent(keyEvent);
            }
        }
                
        else if (NativeEvent.WM_MOUSEWHEEL == e.getNativeMessage())
        {
	        Component focusedComponent = getFocusOwner();
	        
	        // We need to seek upwards to see next MouseWheelTarget
	        while (focusedComponent != null)
	        {
		        // The wheel goes to the nearest MWMouseWheelTarget at or above the focus owner.
		        // With no such ancestor, or no focus owner, it is dropped.
		        if (focusedComponent instanceof MWMouseWheelTarget)
                {
                    long wParam = e.getWParam();
                    // Only the bits above the low 16 count for the direction, and the low 16 bits
                    // are passed on as the key state. For example, wParam 0x00780008 has 0x78
                    // above bit 16, so it gives -3 notches with keys 8. A wParam whose upper part
                    // is zero gives 3.
                    int notches = ((short) (wParam >> 16) > 0) ? -3 : 3;
                    int keys = (int)(wParam & 0xFFFF);
			        ((MWMouseWheelTarget) focusedComponent).mouseWheelTurned(notches, keys);
  		            return;
		        }
		        
		        focusedComponent = focusedComponent.getParent();
            }
        }
	}
    
	//------------------------------------------------------------------------
	//	Intercepts events sent to the MWDialog.
	//------------------------------------------------------------------------ 
    protected void processEvent(AWTEvent e)
    {
        // Native events are handled here and are never passed to super.processEvent.
        if ((Object) e instanceof NativeEvent) {
            processNativeEvent((NativeEvent) (Object) e);
        } else {
            super.processEvent(e);
        }
    }
    
    /**
     * Only MWContainer children are descended into. Plain Containers are skipped here, unlike in
     * processMnemonic.
     */
    private void traverseContainer(MWContainer container, boolean addListeners)
    {
        // Add or remove this dialog's listeners on the container
        // and its subcomponents.
        
        if (addListeners)
            container.addContainerListener(this);
        else
            container.removeContainerListener(this);
        
        int componentCount = container.getComponentCount();
		
		for (int i = 0; i < componentCount; i++)
		{
			Component component = container.getComponent(i);
			
			if (component instanceof MWTextField)
			{
				if (addListeners)
					((MWTextField) component).addKeyListener(this);
				else
					((MWTextField) component).removeKeyListener(this);
			}
			
			else if (component instanceof MWButton)
			{
			    MWButton b = (MWButton) component;
			    
				// On removal, any button other than the dialog's default button loses its default
				// marking.
				if (b != fDefaultButton && addListeners == false)
					b.setDefault(false);
			}
			
			else if (component instanceof MWContainer)
			{
			    traverseContainer((MWContainer) component, addListeners);
			}
		}
	}
    
	//------------------------------------------------------------------------
	//	Adds key listeners to MWTextField subcomponents.
	//------------------------------------------------------------------------ 
	public void componentAdded(ContainerEvent e) 
	{
		Component component = e.getChild();
			
		if (component instanceof MWTextField)
			((MWTextField) component).addKeyListener(this);
			
		else if (component instanceof MWContainer)
		    traverseContainer((MWContainer) component, true);
		    
		else if (component instanceof MWButton)
		{
		    // The last added button that is already marked default becomes the dialog's default
		    // button. A previous default button is not unmarked.
		    if (((MWButton) component).isDefault())
		        fDefaultButton = (MWButton) component;
		}
	}
    
	//------------------------------------------------------------------------
	//	Removes key listeners to MWTextField subcomponents.
	//------------------------------------------------------------------------    
	public void componentRemoved(ContainerEvent e)
	{
		Component component = e.getChild();
			
		if (component instanceof MWTextField)
			((MWTextField) component).removeKeyListener(this);
			
		else if (component instanceof MWContainer)
		    traverseContainer((MWContainer) component, false);
		    
		else if (component instanceof MWButton)
		{
		    // Removing the default button clears the reference. Any other removed button is
		    // unmarked.
		    if ((MWButton) component == fDefaultButton)
		        fDefaultButton = null;
		    else
		        ((MWButton) component).setDefault(false);
		}
	}

	//------------------------------------------------------------------------
	//	Keeps MWFloater windows from being repositioned.
	//------------------------------------------------------------------------    
	public void componentHidden(ComponentEvent e) 
	{
	    // Hiding, moving, resizing or showing the dialog hides every floater.
	    hideFloaters(null);
	}
    
	//------------------------------------------------------------------------
	//	Keeps MWFloater windows from being repositioned.
	//------------------------------------------------------------------------
    public void componentMoved(ComponentEvent e) 
    {
        hideFloaters(null);
    }
    
	//------------------------------------------------------------------------
	//	Keeps MWFloater windows from being repositioned.
	//------------------------------------------------------------------------
    public void componentResized(ComponentEvent e) 
    {
        hideFloaters(null);
    }
    
	//------------------------------------------------------------------------
	//	Keeps MWFloater windows from being repositioned.
	//------------------------------------------------------------------------
    public void componentShown(ComponentEvent e) 
    {
        hideFloaters(null);
    }
    
	//------------------------------------------------------------------------
	//	Records that the dialog is active.
	//------------------------------------------------------------------------
    public void windowActivated(WindowEvent e) 
    {
    	fActive = true;
    }
    
	//------------------------------------------------------------------------
	//	Records that the dialog is inactive.
	//------------------------------------------------------------------------
	public void windowDeactivated(WindowEvent e) 
	{
	    fActive = false;
	}

	public void windowClosed(WindowEvent e) {}
	
	public void windowClosing(WindowEvent e) {}
	
	public void windowDeiconified(WindowEvent e) {}
	
	public void windowIconified(WindowEvent e) {}
	
	public void windowOpened(WindowEvent e) {}
	
    public boolean isFrameActive()
    {
    	return fActive;
    }
    
	//------------------------------------------------------------------------
	//	To change default button background
	//------------------------------------------------------------------------
    public void focusEvent(FocusEvent e)
    {
        // The default marking follows focus. Another button gaining focus removes it, and any
        // non-button gaining focus restores it.
        if (fDefaultButton != null && e.getID() == FocusEvent.FOCUS_GAINED)
        {
            // When another button gains focus, take default
            // status away from the default button.
            if (e.getSource() instanceof MWButton)
            {
                MWButton button = (MWButton) e.getSource();
                
                if (!fDefaultButton.equals(button))
                {
                    fDefaultButton.setDefault(false);
                    fDefaultButton.repaint();
                }
            }

            // When a non button gains focus return default 
            // status to the original default button.
            else
            {
                if (!fDefaultButton.isDefault())
                {
                    fDefaultButton.setDefault(true);
                    fDefaultButton.repaint();
                }
            }
        }
    }
    
    public void focusSwitch(KeyEvent e) {}
    
    public void focusMousePressed(MouseEvent e) {}

	//------------------------------------------------------------------------
	//	Handles Escape pressed in a text field as a dialog key event.
	//------------------------------------------------------------------------
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && fDefaultButton != null)
        {
        }
        
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        { 
    	    // Escape typed in a text field arrives here through its key listener. Setting the flag
    	    // keeps processKeyEvent from passing it on to super again. If processKeyEvent is
    	    // already running, the nested call returns at once.
    	    fDefaultBehavior = true;
            processKeyEvent(e);
		    fDefaultBehavior = false;
        }
    }
    
    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}

	//------------------------------------------------------------------------
	//	Erases the MWDialog and resets the background color
	//------------------------------------------------------------------------
    public void appearanceChanged(PlatformInfoEvent e)
    {
        if (fUsePlatformBG)
        {
    	    // erase everything: {base window|stringArray|xtv} and {floater|popup}
            setBackground(Decorations.getColor(fBackgroundType));
            Rectangle bounds = getBounds();
            // getBounds is relative to the parent. Zeroing x and y clears the whole dialog in its
            // own coordinates.
            bounds.y = 0;
            bounds.x = 0;
            Graphics g = this.getGraphics();
            g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.dispose();
            // This repaint is requested within 5 milliseconds.
            repaint(5);
        }
    }
    
	//------------------------------------------------------------------------
	//	Keeps MWFloater windows from being repositioned.
	//------------------------------------------------------------------------
    public void hideFloaters(FloaterOwner excludingOwner)
    {
        FloaterContainerSupport.hideFloaters(this, excludingOwner);
    }
    
	//------------------------------------------------------------------------
	//	Set for dialog vs. backgound color
	//------------------------------------------------------------------------
    public void setBackgroundType(int backgroundType)
    {
    	if (backgroundType != fBackgroundType)
		{
	    	// The type is stored even when the platform background is off, and
	    	// setUsePlatformBG(true) applies it later.
	    	fBackgroundType = backgroundType;
	
	    	if (fUsePlatformBG)
			{
	    		setBackground(Decorations.getColor(fBackgroundType));
	
				// erase everything: {base window|stringArray|xtv} and {floater|popup}
	    		repaint(5);
	    	}
    	}	
    }
    
	//------------------------------------------------------------------------
	//	Use the appropriate platform-dependent dialog (i.e. background) color.
	//------------------------------------------------------------------------
    public void setUsePlatformBG(boolean usePlatformBG)
    {
    	if (usePlatformBG != fUsePlatformBG)
		{
	    	// With a null background, AWT falls back to the parent's background.
	    	fUsePlatformBG = usePlatformBG;

	    	if (fUsePlatformBG)
	    	    setBackground(Decorations.getColor(fBackgroundType));
	    	else
				setBackground(null);
				
			// redraw everything
    		repaint(5);
    	}	
    }
    
	//------------------------------------------------------------------------
	//	Remove the blue outline from the current focus owner.
	//------------------------------------------------------------------------
    private Component eraseFocusOutline(Graphics g)
    {
        Component focus = getFocusOwner();
        
        if (focus != fFocus && fFocus != null)
        {
            // Get only the bounds of the focus ring outline.

            Rectangle bounds = MWUtils.getFocusBounds(fFocus);
            
            // Now, clip only that region.
            
            if (bounds != null)
            {
                Rectangle clip = g.getClipBounds();
                // This grows the clip to cover the previous focus owner's ring, so the following
                // paint overwrites and erases it.
                clip = MWUtils.unionRect(clip, bounds, clip);
                g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }
        
        // This is updated on every call, including when focus has not changed, so the old ring is
        // erased only once.
        fFocus = focus;
        return focus;
    }
    
	//------------------------------------------------------------------------
	//	Draws the blue outline around the given component.
	//------------------------------------------------------------------------
    private void drawFocusOutline(Graphics g, Component component)
    {
        if (component != null)
        {
            Rectangle bounds = MWUtils.getFocusBounds(component);
     
            if (bounds != null)
            {
                // This replaces any earlier clip, so the outline can never be drawn outside the
                // focus bounds.
                g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor(Decorations.getColor(4));
                
                // Rounded outline for appearance 0, square outline otherwise.
                
                if (PlatformInfo.getAppearance() == 0)
                {
                    g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 4, 4);
                    g.drawRoundRect(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3, 4, 4);
                }
                
                else
                {
                    // Two one-pixel rectangles form a ring two pixels thick. drawRect covers width
                    // + 1 pixels, hence the -1 and -3. For bounds (0,0,100,20), the outer ring
                    // spans x 0..99 and the inner ring spans x 1..98.
                    g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                    g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3);
                }
            }
        }
    }
    
	//------------------------------------------------------------------------
	//	Paints the dialog, drawing a blue outline if focus owner has changed.
	//------------------------------------------------------------------------
    public void paint(Graphics g)
    {
        // The order matters. The clip is widened over the old ring before the children paint, so
        // they paint over it. The new ring is drawn after super.paint so it stays on top.
        Component focus = eraseFocusOutline(g);
                
        // This is a UNIX hack to get around problems with
        // focus-follows-mouse in the Toolbox dialogs.  Find
        // the focus owner in the MWTextView if the focus
        // owner has changed.
        
        if (PlatformInfo.getAppearance() == 2 &&
            isFrameActive())
        {
            if (focus != this)
            {
                // The last focus owner other than the dialog itself is remembered, so it can get
                // focus back when focus lands on the dialog.
                fUnixFocus = focus;
                
                if (focus != null)
                {
                    Component parent = focus.getParent();
            
                    if (parent != null)
                        parent = parent.getParent();
                
                    // This applies only when the focus owner's grandparent is an MWTextView.
                    if (parent != null && parent instanceof MWTextView)
                    {
                        if (!((MWTextView) parent).hasFocus())
                        {
                            focus.requestFocus();
                            focus.dispatchEvent(new FocusEvent(parent, FocusEvent.FOCUS_GAINED));
                        }
                    }
                }
            }
            
            if (focus == this && fUnixFocus != null)
            {
                fUnixFocus.requestFocus();
            }
        }
        
        super.paint(g);
        drawFocusOutline(g, focus);
    }
    
	//------------------------------------------------------------------------
	//	Updates the dialog.  If the designated region is completely within a
    //  floater, only the floater is updated.
	//------------------------------------------------------------------------
    public void update(Graphics g)
    {
        Component floater = null;
        Rectangle clipRect = null;
        
        // Calling paint directly skips the background clear that AWT's default update does for a
        // heavyweight container.
        if (getLayout() instanceof MWBorderLayout)
        {
            MWBorderLayout layout = (MWBorderLayout) getLayout();
            
            if (layout.getFloaterCount() > 0)
            {
                clipRect = g.getClipBounds();
                // Only a clip lying wholly inside one floater repaints just that floater. Any
                // other clip repaints the whole dialog.
                floater = layout.getFloaterContainingRect(clipRect);
            }
        }
        
        if (floater == null)
        {
            paint(g);
        }
        
        else
        {
            Graphics floaterGraphics = floater.getGraphics();
            
            if (floaterGraphics != null)
            {
                Rectangle floaterBounds = floater.getBounds();
                // The clip is moved into the floater's own coordinates. For example, clip
                // (110,60,20,10) with the floater at (100,50) becomes (10,10,20,10).
                clipRect.translate(-floaterBounds.x, -floaterBounds.y);
                floaterGraphics.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                Component focusOwner = eraseFocusOutline(g);
                floater.update(floaterGraphics);
                drawFocusOutline(g, focusOwner);
                floaterGraphics.dispose();
            }
        }
    }
    
    public void toFront()
    {
        super.toFront();
        
        // Raising alone does not restore a minimized dialog, so it is un-minimized afterwards.
        if (isMinimized())
            setMinimized(false);
    }
    
    public boolean isMinimized()
    {
        return NativeJava.isMinimized(this);
    }
    
    public void setMinimized(boolean isMinimized)
    {
        NativeJava.setMinimized(this, isMinimized);
    }
    
    public boolean isMaximized()
    {
        return NativeJava.isMaximized(this);
    }
    
    public void setMaximized(boolean isMaximized)
    {
        NativeJava.setMaximized(this, isMaximized);
    }
    
    public Dimension getRestoredSize()
    {
        return NativeJava.getRestoredSize(this);
    }
    
    public void setRestoredSize(Dimension size)
    {
        NativeJava.setRestoredSize(this, size);
    }
    
    public void setRestoredSize(int width, int height)
    {
        NativeJava.setRestoredSize(this, width, height);
    }
    
    public Point getRestoredLocation()
    {
        return NativeJava.getRestoredLocation(this);
    }
    
    public void setRestoredLocation(Point p)
    {
        NativeJava.setRestoredLocation(this, p);
    }
    
    public void setRestoredLocation(int x, int y)
    {
        NativeJava.setRestoredLocation(this, x, y);
    }
}

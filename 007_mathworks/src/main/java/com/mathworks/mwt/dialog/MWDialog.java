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
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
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

public class MWDialog
    extends Dialog
    implements ComponentListener, ContainerListener, FloaterContainer,
               KeyListener, WindowListener, MWFocusChain, HWndProvider
{
    private long  hWnd    = 0;
    private boolean fNativeEventsEnabled = false;

    private boolean fActive;
    private boolean fUsePlatformBG = true;
    private int     fBackgroundType = 1;
    private MWButton      fDefaultButton;
    private boolean   fDefaultBehavior;
    private boolean   fIsKeyEvent;
    private Component fFocus;
    private Component fUnixFocus;
    private String    fTitle;
    private boolean fHasUniqueTitle;
    private MWFrame fFrame;
    private boolean fUsePrivateFrame = false;
    private boolean fInHide = false;
    private boolean fHasPeer;
    private static int sUniqueId = new Random().nextInt();

    public MWDialog(Frame frame, boolean modal) {
        this(frame, null, modal);
    }

    public MWDialog(Dialog dialog, boolean modal) {
        this(dialog, null, modal);
    }

    public MWDialog(Frame frame, String title, boolean modal) {
        super(frame, uniqueTitle(title), modal);
	fTitle = title;
	// This is a reference comparison. On Windows with the native library, uniqueTitle returns a
	// new generated string, so the flag is true there; otherwise it returns the argument itself
	// and the flag is false.
	fHasUniqueTitle = title != uniqueTitle(title);
        InitMWDialog();
    }

    public MWDialog(Dialog dialog, String title, boolean modal) {
	this(title, modal);
    }

    public MWDialog(String title, boolean modal) {
	// Force a Frame creation if one doesn't exist
	this(new MWFrame(), title, modal);
	fFrame = (MWFrame) getParent();
	fUsePrivateFrame = true;
    }

    private void InitMWDialog() {
        enableEvents(AWTEvent.KEY_EVENT_MASK);
        setLayout(new MWBorderLayout());
        setBackground(Decorations.getColor(fBackgroundType));
        addComponentListener(this);
        addContainerListener(this);
        addWindowListener(this);
    }

    // On Windows with the native library the peer is created with a
    // unique title; the real title is applied in addNotify.
    private synchronized static String uniqueTitle(String title)
    {
	if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
	    return Integer.toString(sUniqueId++);
	else
	    return title;
    }

    public long getHWnd() {
        return hWnd;
    }

    public String getTitle()
    {
	return(fHasUniqueTitle ? fTitle : super.getTitle());
    }

    public void setTitle(String aTitle)
    {
	fTitle = aTitle;
	if(!fHasUniqueTitle)
	    super.setTitle(aTitle);
    }
    
    public void processKeyEvent(KeyEvent evt) {
        // Events forwarded to buttons or mnemonics can come back here. While one event is being
        // handled, nested calls return at once.
        if (fIsKeyEvent) return;
        
        try {
            fIsKeyEvent = true;
            if (evt.getID() == KeyEvent.KEY_PRESSED && !evt.isConsumed() ){
                // Shift is the only modifier allowed here. Any other modifier sends the key to the
                // Alt branch or drops it.
                if ((evt.getModifiers() & ~InputEvent.SHIFT_MASK) == 0) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER && 
                            fDefaultButton != null) 
                    {
                        // Enter fires the default button only when that button is neither the
                        // source nor the focus owner, since a focused button handles Enter itself,
                        // and only when it is showing.
                        if (!fDefaultButton.equals(evt.getSource()) && 
                            !fDefaultButton.equals(getFocusOwner())
                            && fDefaultButton.isShowing()
                           )
                            doDefaultButtonBehavior();
                    } else 
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        evt.consume();
                        // A modal dialog hides itself. A modeless one posts WINDOW_CLOSING, so its
                        // window listeners decide whether it closes.
                        if (isModal()) {
                            setVisible(false);
                        } else {
                            //
                            // Otherwise, post closing event to the system queue
                            //
                            WindowEvent newEvt = new WindowEvent(this,
                                                      WindowEvent.WINDOW_CLOSING);
                            Toolkit.getDefaultToolkit().
                                getSystemEventQueue().postEvent(newEvt);
                        }
                    }
		    else{
			Component focusOwner = getFocusOwner();
			if(focusOwner!=null && 
			   focusOwner instanceof MWButton)
			    ((MWButton)focusOwner).processKeyEvent(evt);
			
        		if (!evt.isConsumed()) processMnemonic(this, evt);
		    }
                } else if ((evt.getModifiers() & ~InputEvent.SHIFT_MASK) == 
                                KeyEvent.ALT_MASK) {
                    processMnemonic(this, evt);
                }
            }
        } finally {
            fIsKeyEvent = false;
        }
        
        // The superclass dispatch is skipped while fDefaultBehavior is set, that is, when the
        // event arrived through keyPressed.
        if (!fDefaultBehavior) super.processKeyEvent(evt);
    }
        
    /**
     * Depth-first search for a visible MWButton that consumes the key. It stops at the first
     * consumer. Nested containers are searched whatever their visibility.
     */
    private void processMnemonic(Container container, KeyEvent evt) {
        for (int i = 0, j = container.getComponentCount(); i < j; i++) {
            Component comp = container.getComponent(i);
            if (comp instanceof MWButton && comp.isVisible()) 
                ((MWButton)comp).processKeyEvent(evt);
            else if (comp instanceof Container) 
                processMnemonic((Container) comp, evt);
            if (evt.isConsumed()) break;
        }
    }
    
    private void doDefaultButtonBehavior() {
        if (fDefaultButton != null && fDefaultButton.isDefault()) {
            fDefaultBehavior = true;
            // The synthetic Enter press has no timestamp and no modifiers, so the button takes it
            // as a plain Enter.
            KeyEvent evt = new KeyEvent(fDefaultButton, KeyEvent.KEY_PRESSED,
                0, 0, KeyEvent.VK_ENTER, '\r');
            fDefaultButton.processKeyEvent(evt);
            fDefaultBehavior = false;
        }
    }

    public void setDefaultButton(MWButton defButton) {
        if (fDefaultButton != null && 
            fDefaultButton.isDefault() &&
            defButton != fDefaultButton) {
            fDefaultButton.setDefault(false);
            fDefaultButton.repaint();
        }
        fDefaultButton = defButton;
	// The new button is flagged default only when focus is not on a button, because a focused
	// button already shows as the default (see focusEvent).
	if (defButton != null && !defButton.isDefault())
        {
            Component focusOwner = getFocusOwner();
            if(focusOwner==null || !(focusOwner instanceof MWButton)){
		defButton.setDefault(true);
		defButton.repaint();
	    }
        }
    }
    
    /**
     * Dialog's own constructor installs a plain BorderLayout before this class is initialised.
     * That call is ignored silently, so only MWBorderLayout is ever kept, and any other layout
     * throws.
     */
    public void setLayout(LayoutManager layout) {
        if (layout instanceof MWBorderLayout)
            super.setLayout(layout);
        else if (!(layout instanceof BorderLayout))
            throw new IllegalArgumentException( 
            "MWDialog's layout manager must be MWBorderLayout");
    }

    /**
     * Determine if the execution is taking place on the MATLAB main thread.
     *
     * @return true iff the currently executing thread is named "main".
     */   
    private boolean isMatlabThread()
    {
	return Thread.currentThread().getName().equals("main");
    }
    
    /**
     * superShow is nothing more than a call to Dialog.show, wrapped
     * with the platform specific handling of the private frame and the
     * native thread input.
     */
    protected void superShow()
    {
	// The private frame exists only when the dialog was built without an owner. It is disposed
	// once show returns, which for a modal dialog is after the dialog closes.
	if(PlatformInfo.isWindows() && isModal() && fUsePrivateFrame){
	    // Show the private frame iconified, carrying the dialog's title
	    fFrame.surrogateSetState(Frame.ICONIFIED); 
            fFrame.setTitle(getTitle());
            fFrame.superShow();
	}

	// Thread input is detached for the duration of show. The finally block reattaches it even if
	// show throws.
	if(NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()){
	    NativeJava.detachThreadInput();
	}

    	try{
	    super.show();
	}finally{
	    if(NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()){
		NativeJava.attachThreadInput();
	    }
	}
        
	if(PlatformInfo.isWindows() && isModal() && fUsePrivateFrame){
	    fFrame.dispose();
	}

        if(PlatformInfo.isMacintosh())
            NativeJava.macActivateIgnoringOtherApps();
    }
  
    /**
     * MWDialog.show ensures that if the current thread is the MATLAB
     * thread, and the Dialog is modal, a Java event is posted to the
     * queue, and the procedure waits for the event to complete.  If
     * the called thread is not the MATLAB thread, or the dialog is
     * modeless, then the action is simply executed.
     */
    public void show()
    {
	if(isModal() && isMatlabThread()){
	    DoShow queueObj = new DoShow();
	    Runnable task = queueObj;
	    SynchronousInvokeUtility.SynchronousEventAdapter evt = 
		new SynchronousInvokeUtility.SynchronousEventAdapter(task);
	    SynchronousInvokeUtility.queueSynchronousEvent(evt);
	    // If the event is interrupted then hide the dialog.
	    if (evt.isInterruptPending()) this.setVisible(false);
        } else {
            superShow();
        }
    }
    
    /**
     * A Runnable queue event to allow MWDialog's show method to be executed
     * via the EDT.
     */
    private class DoShow extends QueueEvent implements Runnable
    {
	/**
	 * fDone is set in a finally block, so isDone turns true even when the dispatched call throws.
	 */
	private boolean fDone = false;

	public boolean isDone()
	{
	    return(fDone);
	}

	public void run() {
	    dispatch();
	}
	
	public void dispatch() {
	    try{
		superShow();
	    }finally{
		fDone = true;
	    }
	}
    }

    /**
     * superDispose is nothing more than a call to Dialog.dispose.
     */
    protected void superDispose()
    {
	super.dispose();
    }
    
    /**
     * MWDialog.dispose ensures that if the current thread is the
     * MATLAB thread, and the Dialog is modal, a Java event is posted
     * to the queue, and the procedure waits for the event to
     * complete.  If the called thread is not the MATLAB thread, or
     * the dialog is modeless, then the action is simply executed.
     */
    public void dispose()
    {
	if(isModal() && isMatlabThread()){
	    DoDispose queueObj = new DoDispose();
	    Runnable task = queueObj;
	    SynchronousInvokeUtility.SynchronousEventAdapter evt = 
		new SynchronousInvokeUtility.SynchronousEventAdapter(task);
	    SynchronousInvokeUtility.queueSynchronousEvent(evt);
	}else{
	    superDispose();
	}
    }

    /**
     * A Runnable queue event to allow MWDialog's dispose method to be
     * executed via the EDT.
     */
    private class DoDispose extends QueueEvent implements Runnable
    {
	private boolean fDone = false;

	public boolean isDone()
	{
	    return(fDone);
	}

	public void run() {
	    dispatch();
	}
	
	public void dispatch() {
	    try{
		superDispose();
	    }finally{
		fDone = true;
	    }
	}
    }

    /**
     * superHide is nothing more than a call to Dialog.hide.
     */
    protected void superHide()
    {
	super.hide();
    }

    /**
     * MWDialog.hide ensures that if the current thread is the MATLAB
     * thread, and the Dialog is modal, a Java event is posted to the
     * queue, and the procedure waits for the event to complete.  If
     * the called thread is not the MATLAB thread, or the dialog is
     * modeless, then the action is simply executed.
     */
    public void hide()
    {
	// On the Blackdown VM, hiding a dialog that is already hidden does nothing at all.
	if(!isVisible() && PlatformInfo.isBlackdownVM()) return;

	if(isModal() && isMatlabThread()){
	    DoHide queueObj = new DoHide();
	    Runnable task = queueObj;
	    SynchronousInvokeUtility.SynchronousEventAdapter evt = 
		new SynchronousInvokeUtility.SynchronousEventAdapter(task);
	    SynchronousInvokeUtility.queueSynchronousEvent(evt);
	}else if(isModal() && !fInHide){
	    // A modal dialog is disposed rather than hidden, so that
	    // its private frame is released as well.
	    fInHide = true;
	    superDispose();
	    fInHide = false;
        }else{
	    superHide();
        }
    }
    
    /**
     * A Runnable queue event to allow MWDialog's hide method to be
     * executed via the EDT.
     */
    private class DoHide extends QueueEvent implements Runnable
    {
	private boolean fDone = false;

	public boolean isDone()
	{
	    return(fDone);
	}

	public void run() {
	    dispatch();
	}
	
	public void dispatch() {
	    try{
		// Dispose instead of hide, unless a hide is already
		// in progress.
		if(fInHide){
		    superHide();
		}else{
		    fInHide = true;
		    superDispose();
		    fInHide = false;
		}
	    }finally{
		fDone = true;
	    }
	}
    }

    /**
     * Makes the dialog visible through an event posted to the queue,
     * so that the caller does not block; hiding happens immediately.
     */
    public void setNonBlockingVisible(boolean visible)
    {
	if(visible){
	    QueueEvent.postQueueEvent(new QueueEvent() {
	        public void dispatch() {
		    setVisible(true);
	        }
	    });
        }else{
	    setVisible(false);
        }
    }

    public void addNotify() {
	super.addNotify();
	
	FullWindowRegistry.register(this);
	
	if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
	    hWnd = NativeJava.getHWnd(this);
	    
	    // A zero handle means no native window was found, and native events stay off.
	    if (hWnd != 0) {
		// Any earlier native event registration is dropped before a new one is made, so a second
		// addNotify does not register twice.
		if (fNativeEventsEnabled) {
		    NativeJava.disableNativeEvents(hWnd);
		}
		
		// Modal dialogs get their own native event servicing.
		if(isModal()){
		    NativeJava.enableNativeDialogEvents(this, hWnd);
		}else{
		    NativeJava.enableNativeEvents(this, hWnd);
		}
		fNativeEventsEnabled = true;
	    }

	    // In the case of the Windows native we need to take the
	    // opportunity to set the title appropriately.
	    fHasUniqueTitle = false;
	    setTitle(fTitle);
	}

	fHasPeer = true;
    }
    
    public void removeNotify() {
        // Native events are disabled while the peer, and so the handle, still exists, before
        // super.removeNotify destroys it.
        if (hWnd != 0 && fNativeEventsEnabled) {
            NativeJava.disableNativeEvents(hWnd);
            fNativeEventsEnabled = false;
        }

	fHasPeer = false;
        FullWindowRegistry.unregister(this);
        super.removeNotify();
    }

    protected void processNativeEvent(NativeEvent nevt) {
        if (NativeEvent.WM_IME_CHAR == nevt.getNativeMessage()){
	    Component focusOwner = getFocusOwner();
	    if(focusOwner!=null && focusOwner instanceof MWComponent){
		// The character is taken from lParam and narrowed to 16 bits for the key char.
		int keyCode = nevt.getLParam();
		char ch = (char)keyCode;
		KeyEvent evt = new KeyEvent(focusOwner , 
					    KeyEvent.KEY_PRESSED,
					    0, 0, keyCode, ch); 
		((MWComponent)focusOwner).processKeyEvent(evt);
	    }
	}else if (NativeEvent.WM_MOUSEWHEEL == nevt.getNativeMessage()){
	    Component focusOwner = getFocusOwner();

	    // search focus owner for a mouse wheel target
	    while(focusOwner!=null){
		if(focusOwner instanceof MWMouseWheelTarget){
		    long wParam = nevt.getWParam();
		    int wheelRotation = 0;
		    // A positive high word turns into a rotation of -3, and anything else into 3.
		    if((short)(wParam >> 16) > 0){
			wheelRotation = -3;
		    }else{
			wheelRotation = 3;
		    }

		    // The high word of wParam gives the wheel direction,
		    // the low word is passed on as the second argument.
		    ((MWMouseWheelTarget)focusOwner).
			mouseWheelTurned(wheelRotation, (int)(wParam & 0xFFFF));
		    break;
		}
		focusOwner = focusOwner.getParent();
	    }
	}
    }
    
    protected void processEvent(AWTEvent e) {
        if (e instanceof NativeEvent) {
            processNativeEvent((NativeEvent)e);
        } else {
            super.processEvent(e);
        }
    }
    
    /**
     * Mirrors componentAdded and componentRemoved for a whole subtree. It also (un)registers this
     * dialog on each MWContainer, so later additions deep inside it are seen. Plain Containers are
     * not descended into.
     */
    private void traverseContainer(MWContainer container, boolean add) {
        if (add) 
            container.addContainerListener(this);
        else
            container.removeContainerListener(this);
        int j = container.getComponentCount();
        for (int i = 0; i < j; i++) {
            Component comp = container.getComponent(i);
            if (comp instanceof MWTextField) {
                if (add)
                    ((MWTextField)comp).addKeyListener(this);
                else
                    ((MWTextField)comp).removeKeyListener(this);
            } else if (comp instanceof MWButton) {
                // On removal, every button except the current default loses its default flag.
                if (((MWButton)comp) != fDefaultButton && !add)
                    ((MWButton)comp).setDefault(false);
            } else if (comp instanceof MWContainer) {
                traverseContainer((MWContainer)comp, add);
            }
        }
    }
    
    public void componentAdded(ContainerEvent e) {
        Component comp = e.getChild();
        if (comp instanceof MWTextField)
            ((MWTextField)comp).addKeyListener(this);
        else if (comp instanceof MWContainer) 
            traverseContainer((MWContainer)comp, true);
        else if (comp instanceof MWButton && ((MWButton)comp).isDefault()) 
            fDefaultButton = (MWButton)comp;
    }
    
    public void componentRemoved(ContainerEvent e) {
        Component comp = e.getChild();
        if (comp instanceof MWTextField)
            ((MWTextField)comp).removeKeyListener(this);
        else if (comp instanceof MWContainer)
            traverseContainer((MWContainer)comp, false);
        else if (comp instanceof MWButton) {
            // Removing the default button leaves the dialog with no default.
            if (((MWButton)comp) == fDefaultButton) 
                fDefaultButton = null;
            else
                ((MWButton)comp).setDefault(false);
        }
    }
    
    /**
     * Any move, resize, show or hide of the dialog closes its floaters.
     */
    public void componentHidden(ComponentEvent e) {
        hideFloaters(null);
    }
    
    public void componentMoved(ComponentEvent e) {
        hideFloaters(null);
    }

    public void componentResized(ComponentEvent e) {
        hideFloaters(null);
    }
    
    public void componentShown(ComponentEvent e) {
        hideFloaters(null);
    }
    
    public void windowActivated(WindowEvent e) {
        fActive = true;
    }
    
    public void windowDeactivated(WindowEvent e) {
        fActive = false;
    }
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowClosing(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    public boolean isFrameActive() {
        return fActive;
    }

    public void focusEvent(FocusEvent evt) {
        if (fDefaultButton != null) {
            if (evt.getID() == FocusEvent.FOCUS_GAINED) {
                // Focus on another button takes the default look away from the default button.
                // Focus on anything other than a button gives it back.
                if (evt.getSource() instanceof MWButton) {
                    MWButton src = (MWButton)evt.getSource();
                    if (!fDefaultButton.equals(src)) {
                        fDefaultButton.setDefault(false);
                        fDefaultButton.repaint();
                    }
                } else if (!fDefaultButton.isDefault()) {
                    fDefaultButton.setDefault(true);
                    fDefaultButton.repaint();
                }
            }
        }    
    }
    
    public void focusSwitch(KeyEvent evt) {}
    
    public void focusMousePressed(MouseEvent evt) {}
    
    public void keyPressed(KeyEvent evt) {
        // Enter with a default button is left alone here. Escape is forwarded to the dialog, with
        // its superclass dispatch suppressed.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER &&
            fDefaultButton != null) { 
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            fDefaultBehavior = true;
            processKeyEvent(evt);
            fDefaultBehavior = false;
        }
    }
    
    public void keyReleased(KeyEvent evt) {}
    
    public void keyTyped(KeyEvent evt) {}
    
    public void hideFloaters(FloaterOwner owner) {
        FloaterContainerSupport.hideFloaters(this, owner);
    }

    public void setBackgroundType(int type) {    
        if (type != fBackgroundType) {
            fBackgroundType = type;
            if (fUsePlatformBG) {
                setBackground(Decorations.getColor(fBackgroundType));
                // repaint(5) asks for a repaint within 5 milliseconds.
                repaint(5);
            }
        }
    }

    public void setUsePlatformBG (boolean usePlatformBG) {
        // Turn on or off platform-specific background color.
        
        if (usePlatformBG != fUsePlatformBG) {
            fUsePlatformBG = usePlatformBG;
 	    if (fUsePlatformBG)
		setBackground (Decorations.getColor (fBackgroundType));
	    else
		setBackground (null);
	    repaint(5);
	}    
    }
    
    private Component eraseFocusOutline(Graphics g) {
        Component comp = getFocusOwner();
        // When focus has moved, the clip grows to cover the old focus bounds, so the paint that
        // follows erases the old outline.
        if (comp != fFocus && fFocus != null) {
            Rectangle bounds =
                MWUtils.getFocusBounds(fFocus);
            if (bounds != null) {
                Rectangle oldClip = g.getClipBounds();
                Rectangle newClip = MWUtils.unionRect(oldClip, bounds, oldClip);
                g.setClip(newClip.x, newClip.y, newClip.width, newClip.height);
            }
        }
        // fFocus always records the focus owner at the last paint.
        fFocus = comp;
	return(comp);
    }
    
    private void drawFocusOutline(Graphics g, Component comp) {
        if (comp != null) {
            Rectangle bounds = 
                MWUtils.getFocusBounds(comp);
            if (bounds != null) {
                // Draws two nested rectangles for a 2-pixel outline. drawRect covers width+1
                // pixels, hence the -1. For bounds 100x20 the outer is 99x19 and the inner sits at
                // +1,+1 with 97x17.
                g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor(Decorations.getColor(4));
                if (PlatformInfo.getAppearance() == 0) {
                    g.drawRoundRect(bounds.x, bounds.y, bounds.width-1, bounds.height-1, 4, 4);
                    g.drawRoundRect(bounds.x+1, bounds.y+1, bounds.width-3, bounds.height-3, 4, 4);
                } else {
                    g.drawRect(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
                    g.drawRect(bounds.x+1, bounds.y+1, bounds.width-3, bounds.height-3);
                }
            }
        }
    }
    
    public void paint(Graphics g) {
	Component comp = eraseFocusOutline(g);
        if (PlatformInfo.getAppearance() == 2 && isFrameActive()) 
        {
            // Remembers the last focused child while the dialog is active. If the dialog itself
            // later owns focus, focus goes back to that child.
            if (comp != this) {
                fUnixFocus = comp;
                if (comp != null) {
                    Component parent = comp.getParent();
                    if (parent != null) parent = parent.getParent();
                    // The grandparent is checked because the focused component sits two levels
                    // inside the MWTextView.
                    if (parent != null && 
                        parent instanceof MWTextView &&
                        !((MWTextView)parent).hasFocus()) 
                    {   // Re-request focus inside a text view that lacks it,
                        // so its focus indication gets painted.
                        comp.requestFocus();
                        comp.dispatchEvent(
                            new FocusEvent(parent, FocusEvent.FOCUS_GAINED));
                    }
                }
            }
            
            if (comp == this && fUnixFocus != null) fUnixFocus.requestFocus();
        }
        super.paint(g);   
        drawFocusOutline(g, comp);
    }
    
    public void update(Graphics g) {
        Component floater = null;
        Rectangle bounds = null;
        
        if (getLayout() instanceof MWBorderLayout) {
            MWBorderLayout layout = (MWBorderLayout)getLayout();
            // When a floater fully contains the clip, only that floater is repainted, on its own
            // graphics.
            if (layout.getFloaterCount() > 0) { // Don't wanna do this unless we have to.
                bounds = g.getClipBounds();
                floater = layout.getFloaterContainingRect(bounds);
            }
        }
        
        if (floater == null) {
            paint(g);
        } else {
            Graphics fg = floater.getGraphics();
            if (fg != null) {
                Rectangle fb = floater.getBounds();
                // The clip is moved into floater coordinates. A clip at (50,40) with the floater
                // at (30,20) becomes (20,20).
                bounds.translate(-fb.x, -fb.y);
                fg.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		Component comp = eraseFocusOutline(g);
                floater.update(fg);
		drawFocusOutline(g, comp);
                // getGraphics creates a new context, so it is released here.
                fg.dispose();
            }
        }
    }

    public void toFront() 
    {
	super.toFront();

	// Raising a minimized dialog also restores it.
	if(isMinimized())
	    setMinimized(false);
    }

    // Methods for minimizing/maximizing and restoring the window.

    public boolean isMinimized()
    {
	return(NativeJava.isMinimized(this));
    }

    public void setMinimized(boolean minimize)
    {
	NativeJava.setMinimized(this, minimize);
    }

    public boolean isMaximized()
    {
	return(NativeJava.isMaximized(this));
    }

    public void setMaximized(boolean maximize)
    {
	NativeJava.setMaximized(this, maximize);
    }

    public java.awt.Dimension getRestoredSize()
    {
	return(NativeJava.getRestoredSize(this));
    }

    public void setRestoredSize(java.awt.Dimension size)
    {
	NativeJava.setRestoredSize(this, size);
    }

    public void setRestoredSize(int width, int height)
    {
	NativeJava.setRestoredSize(this, width, height);
    }

    public java.awt.Point getRestoredLocation()
    {
	return(NativeJava.getRestoredLocation(this));
    }

    public void setRestoredLocation(java.awt.Point location)
    {
	NativeJava.setRestoredLocation(this, location);
    }

    public void setRestoredLocation(int x, int y)
    {
	NativeJava.setRestoredLocation(this, x, y);
    }
}

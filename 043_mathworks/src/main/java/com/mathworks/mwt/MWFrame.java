package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.HWndProvider;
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
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * <p>
 * Frame with support for MWMenuBar menus, floaters and native window events.
 */
public class MWFrame extends Frame
                        implements PlatformInfoListener,
                                   ComponentListener,
                                   WindowListener,
                                   FloaterContainer,
                                   HWndProvider {

    /**
     * Added to the screen size to put the measuring frame well off screen.
     */
    private static final int WAY_OFF_SCREEN = 8192;
    private static int sStructureLeftInset = 0;
    private static int sStructureTopInset = 0;
    private static int sStructureMenuTopInset = 0;
    private static int sStructureWidth = 0;
    private static int sStructureHeight = 0;
    private static int sStructureMenuHeight = 0;
    private static boolean sOffsetsCalculated = false;
    /**
     * Loaded once and shared by all frames; not used on Macintosh.
     */
    private static Image sMatlabIcon = null;
    // 'Randomly seeded' int is sufficient as only need a 
    // unique title string, not a guaranteed-unique token.
    private static int sUniqueId = (new Random()).nextInt();

    /**
     * Set by window activation events; paint repairs focus only while this is true.
     */
    private boolean fActive = false;
    private boolean fUsePlatformBG = true;
    private int fBackgroundType = 1;
    private MWMenuBar fMenuBar;
    
    private boolean fDragInProgress = false;
    private DragItem fCurrentDrag = null;

    /**
     * The component whose focus outline was drawn last, kept so the outline can be erased when
     * focus moves.
     */
    private Component fFocus;
    private Component fUnixFocus;

    // Native window handle, set in addNotify()
    private long hWnd;

    // On Windows the frame is created with a unique title; the specified
    // title is applied in addNotify().
    private String fTitle;
    private boolean fHasUniqueTitle;

    private Rectangle fBogusBounds;

    /**
     * Constructs a MWFrame.
     *
     * @param title the title for the frame
     */
    public MWFrame(String title) {
        super(uniqueTitle(title));
        fTitle = title;
        // Reference comparison, not equals. uniqueTitle returns the very same object when it
        // substitutes nothing, and a new numeric string otherwise, so this is true only on Windows
        // with the native library. This second call also advances the shared counter.
        fHasUniqueTitle = (title != uniqueTitle(title));
        
        setLayout(new MWBorderLayout());
        setBackground(Decorations.getColor(fBackgroundType));
        addComponentListener(this);
        addWindowListener(this);
        if (!PlatformInfo.isMacintosh()) {
            if (sMatlabIcon == null) {
                String name;
                if (PlatformInfo.isWindows())
                    name = "/com/mathworks/mwt/resources/matlabicon.gif";
                else
                    name = "/com/mathworks/mwt/resources/matlabicon48.gif";
                MWImageResource icon = new MWImageResource(name, this);
                sMatlabIcon = icon.getImage();
            }
            setIconImage(sMatlabIcon);
        }

        // Register 'full' windows with FullWindowRegistry, so we can
        // step through them without looking at the Toolkit.
        FullWindowRegistry.register(this);
	}

    /**
     * Constructs a MWFrame.
     */
    public MWFrame() {
        // An empty title still gets a numeric title where uniqueTitle substitutes one.
        this("");
    }
    
    /*
     * With native support on Windows, returns a unique numeric title;
     * otherwise returns the given title.
     */            
    private static synchronized String uniqueTitle(String title) {
        // Synchronized so concurrent constructors do not read the same counter value. The counter
        // wraps on overflow, so titles may be negative numbers. Without the native library or off
        // Windows, the argument is returned unchanged.
        return (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) ?
                    (Integer.toString(sUniqueId++)) : title;
    }
    
    public long getHWnd() {
        return this.hWnd;
    }
    
    public String getSpecifiedTitle() {
        return fTitle;    
    }

    public void setTitle(String title) {
        fTitle = title;
        // While the numeric title is in place only fTitle changes; the visible title is applied in
        // addNotify.
        if (!fHasUniqueTitle) super.setTitle(title);
    }
	
    public void addNotify() {
        // Paired with the removal in removeNotify, so appearance changes reach only frames that
        // have a peer.
        PlatformInfo.addPlatformInfoListener(this);
        super.addNotify();
        
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            hWnd = NativeJava.getHWnd(this);
            // A zero handle means none was obtained. Native events are then not enabled, and
            // dispose skips the matching teardown.
            if (hWnd != 0) {
                NativeJava.enableNativeEvents(this, hWnd);
            }
            
            // Apply the specified title now that the native window exists
            fHasUniqueTitle = false;
            // fHasUniqueTitle was cleared just above, so this call now reaches Frame.setTitle. It
            // replaces the numeric title with the one last given to setTitle or the constructor.
            setTitle(fTitle);    
        }
    }

    public void dispose() {
        // Unregister 'full' windows from FullWindowRegistry.
        FullWindowRegistry.unregister(this);

        // Let the native side know that the window is going away.
        if (hWnd != 0 && isDisplayable()) {
            NativeJava.disableNativeEvents(hWnd);
            // Cleared so a repeated dispose does not disable native events on the same handle
            // twice.
            hWnd = 0;
        }

        // If we're on AWT thread, let parent dispose synchronously.
        // If not, post to AWT thread.
        if (MWUtils.isAWTEventQueueThread()) {
            super.dispose();
        }
        else {
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    // Goes through superDispose because calling dispose() here would rerun the
                    // registry removal and native teardown of this override.
                    MWFrame.this.superDispose();
                }
            });
        }
    }
    
    private void superDispose() {
        super.dispose();
    }
	
	/**
	 * Sets the menu bar in this <code>MWFrame</code>.
	 *
	 * @param menubar the menu bar to be set in this frame
	 * @see MWMenuBar
	 * @see #getMWMenuBar
	 */
    public synchronized void setMWMenuBar(MWMenuBar menubar) {
        // Setting the same bar again does nothing. The old bar is always disconnected before the
        // new one is connected, and null just detaches.
        if (menubar != fMenuBar) {
            if (fMenuBar != null)
                fMenuBar.disconnect();
            fMenuBar = menubar;
            if (fMenuBar != null)
                fMenuBar.connect(this);
        }
    }

	/**
	 * Gets the mw menu bar of this <code>MWFrame</code>.
	 *
	 * @return the mw menu bar of this frame, or <code>null</code> if none
	 * @see MWMenuBar
	 * @see #setMWMenuBar
	 */
    public final MWMenuBar getMWMenuBar() {
        return fMenuBar;
    }

	/**
	 * Sets the layout manager of this <code>MWFrame</code>.  The layout
	 * manager for a frame must be an instance of the MWBorderLayout class;
	 * a plain BorderLayout is ignored.
	 *
	 * @param mgr the layout manager for this frame
	 * @see MWBorderLayout
	 * @see java.awt.Container#getLayout
	 */
    public void setLayout(LayoutManager mgr) {
        // A plain BorderLayout is ignored and the current layout kept; any other manager,
        // including null, throws.
        if (mgr instanceof MWBorderLayout)
            super.setLayout(mgr);
        else if (mgr instanceof BorderLayout)
            ;
        else
            throw new IllegalArgumentException("MWFrame's layout manager must be MWBorderLayout");
    }

    /**
     * Shows the frame on the screen and brings it to the front.
     *
     * @see java.awt.Window#show
     */
    public void show() {
        final boolean inject = NativeJava.nativeLibraryExists()
            && PlatformInfo.isWindows();

        // Detach thread input around showing the frame on Windows.
        if (inject) NativeJava.detachThreadInput();
        // The finally reattaches thread input even if showing throws. toFront here is this class's
        // override, which also restores a minimized frame.
        try {
            super.show();        
            if (inject) toFront();
        }       
        finally {
            if (inject) NativeJava.attachThreadInput();
        }
        
        // If running on Mac OS X, activate the application
        if (PlatformInfo.isMacintosh())
            NativeMacObjC.macActivateIgnoringOtherApps();       
    }

    /**
     * Shows the frame on the screen without bringing it to the front.
     *
     * @see java.awt.Window#show
     */
    public void superShow() {
        // Same thread-input handling as show(), but without toFront, so the frame is not raised.
        final boolean detach = NativeJava.nativeLibraryExists()
            && PlatformInfo.isWindows();

        if (detach) NativeJava.detachThreadInput();
        try {
            super.show();
        }       
        finally {
            if (detach) NativeJava.attachThreadInput();
        }
        
        // If running on Mac OS X, activate the application
        if (PlatformInfo.isMacintosh())
            NativeMacObjC.macActivateIgnoringOtherApps();       
    }
    
    /**
     * Shows or hides the Frame; on Blackdown VMs the frame state is
     * preserved when hiding.
     */
     public void setVisible(boolean b) {
         // Hiding can change the frame state on these VMs, so the state read before hiding is put
         // back if it differs. When reflection fails both reads give -1 and nothing is restored.
         if (!b && PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118()) {
            int state = surrogateGetState();
            super.setVisible(b);
            int newState = surrogateGetState();
            if (newState != state) surrogateSetState(state);
         }
         else {
            super.setVisible(b);         
         }
     }

    protected void processNativeEvent(NativeEvent e) {
        Component focusComponent = null;
        // The character code from lParam serves as both key code and key char; the char cast keeps
        // its low 16 bits. The synthetic KEY_PRESSED has zero time and modifiers, and is dropped
        // unless the focus owner is an MWComponent.
        if ( NativeEvent.WM_IME_CHAR == e.getNativeMessage() ) {
            focusComponent = this.getFocusOwner();
            if ( focusComponent != null && focusComponent instanceof MWComponent ) {
                int charInt = e.getLParam();
                KeyEvent ke = new KeyEvent(focusComponent, KeyEvent.KEY_PRESSED, 0, 0, 
                                            charInt, (char)charInt);
                ((MWComponent) focusComponent).processKeyEvent(ke);
            }
        }
        else if ( NativeEvent.WM_MOUSEWHEEL == e.getNativeMessage() ) {
            focusComponent = this.getFocusOwner();
            // Walks from the focus owner up through its parents and delivers only to the first
            // MWMouseWheelTarget; with none, the event is dropped.
            while ( focusComponent != null ) {
                if ( focusComponent instanceof MWMouseWheelTarget ) {
                    // Example: low 32 bits 0x00780000 give delta>>16 = 120 > 0, so units = -3.
                    // 0xFF880000 is negative as an int and gives -120, so units = 3; a zero high
                    // word also gives 3. The low 16 bits are passed on unchanged.
                    long packed = e.getWParam();
                    int delta = (int) packed;
                    int units = (delta>>16>0)?-3:3;
                    ((MWMouseWheelTarget)focusComponent).mouseWheelTurned(units,(int) (packed&0x0000FFFF));
                    break;
                }
                focusComponent = focusComponent.getParent();
            }
        }
    }
    
    protected void processEvent(AWTEvent e) { 
        // Native events are handled here alone and never reach Frame.processEvent, so registered
        // AWT listeners do not see them.
        if ( e instanceof NativeEvent ) {
            processNativeEvent( (NativeEvent) e);
        }
        else {
            super.processEvent(e);
        }
    }

    /* Notification that our underlying peer is going away, so we remove
     * this frame from PlatformInfo's listener list, then pass the message on. 
     */
    public void removeNotify() {
        PlatformInfo.removePlatformInfoListener(this);
        super.removeNotify();
    }

    /**
     * Any hide, move or resize of the frame hides all floaters; null skips none.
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
        // Read once into a local because setMWMenuBar is synchronized and this method is not, so
        // the field could change between the check and the call.
        MWMenuBar menuBar = fMenuBar;
        if (menuBar != null)
            menuBar.restore();
    }

    public void windowActivated(WindowEvent e) {
        fActive = true;
        if (PlatformInfo.isMacintosh()) {
            Component focusOwner = getFocusOwner();
            if (focusOwner == null) {
                // With no focus owner, focus is transferred onward from the first child; a frame
                // with no children is left alone.
                if (getComponentCount() > 0)
                    getComponent(0).transferFocus();
            }
            else {
                // Focus is moved on, then requested back at the end of this branch. In between, if
                // the component that took focus lies in an MWTextView inside an MWCombobox, that
                // text view's selection is set to the end of its model.
                focusOwner.transferFocus();
                Component newFocus = getFocusOwner();
                if (newFocus != focusOwner) {
                    while (newFocus != null) {
                        if (newFocus instanceof MWTextView) {
                            MWTextView textView = (MWTextView)newFocus;
                            while (newFocus != null) {
                                if (newFocus instanceof MWCombobox) {
                                    textView.setSel(
                                      textView.getModel().length());
                                    break;
                                }
                                newFocus = newFocus.getParent();
                            }
                            break;
                        }
                        newFocus = newFocus.getParent();
                    }
                }
                focusOwner.requestFocus();
            }
        }
    }

    public void windowDeactivated(WindowEvent e) {
        fActive = false;
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
        // Calls Frame.toFront directly. This class's toFront on Macintosh posts WINDOW_DEICONIFIED
        // when the frame is not minimized, which would re-enter this handler and repeat.
        if (PlatformInfo.isMacintosh() && isVisible()) {
            super.toFront();
            NativeMacObjC.macActivateIgnoringOtherApps();
        }
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

// UTILITY STUFF

    /**
     * Returns true if this is the active (focused) frame.
     */
    public boolean isFrameActive() {
        return fActive;
    }

    public void hideFloaters(FloaterOwner skip) {
        FloaterContainerSupport.hideFloaters(this, skip);
    }

    public void appearanceChanged(PlatformInfoEvent e) {
        if (fUsePlatformBG) {
            // The whole area is cleared at once so the old colour does not linger until the
            // repaint within 5 ms. Nothing happens while the platform background is off.
            setBackground(Decorations.getColor(fBackgroundType));
            Rectangle r = new Rectangle(getBounds());
            r.y = r.x = 0;
            Graphics g = getGraphics();
            g.clearRect(r.x, r.y, r.width, r.height);
            g.dispose();
            repaint(5);
        }
    }

    /** Changes the size of this frame so that the interior
     *  is the specified size.
     */
    public void setContentSize(int width, int height) {
        if (!sOffsetsCalculated)
            calculateOffsets();
        // Example: with structure width 8 and height 30, setContentSize(400, 300) makes the frame
        // 408x330. The menu case is chosen by the AWT getMenuBar(), not by the MWMenuBar.
        width += sStructureWidth;
        if (getMenuBar() != null)
            height += sStructureMenuHeight;
        else
            height += sStructureHeight;
        setSize(width, height);
    }

    /** Changes the size of this frame so that the interior
     *  is the specified size.
     */
    public void setContentSize(Dimension insideSize) {
        setContentSize(insideSize.width, insideSize.height);
    }

    /** Changes the location of this frame so that the interior
     *  is at the specified x,y location.
     */
    public void setContentLocation(int x, int y) {
        if (!sOffsetsCalculated)
            calculateOffsets();
        x -= sStructureLeftInset;
        if (getMenuBar() != null)
            y -= sStructureMenuTopInset;
        else
            y -= sStructureTopInset;
        // Inverse of getContentLocation. An interior wanted at (104,73) with insets 4 and 26 puts
        // the frame at (100,47).
        setLocation(x, y);
    }

    /** Gets the location on screen of the upper left corner of the client area.
     *
     */
    public Point getContentLocation() {
        if (!sOffsetsCalculated)
            calculateOffsets();
        Point p = getLocation();
        if (getMenuBar() != null)
            p.translate(sStructureLeftInset, sStructureMenuTopInset);
        else
            p.translate(sStructureLeftInset, sStructureTopInset);
        return p;
    }

    /**
     * Measures decoration sizes once with a throwaway plain Frame and stores them in statics
     * shared by all frames. The frame is placed beyond the screen edge, or on X at its
     * bottom-right corner.
     */
    private static void calculateOffsets() {
        // Build a frame, stick a panel in it, and see how insets treat it.
        Frame frame = new Frame("");
        Panel panel = new Panel();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.add(panel, "Center");
        if (PlatformInfo.isXWindows())
            // On X, place the frame at the bottom right corner of the screen
            frame.setLocation(screen.width - 1, screen.height - 1);
        else
            frame.setLocation(screen.width + WAY_OFF_SCREEN,
                screen.height + WAY_OFF_SCREEN);
        frame.setSize(100, 100);
        frame.setVisible(true);

        // Now compute insets.
        Dimension frameSize = frame.getSize();
        Dimension panelSize = panel.getSize();
        Point p = panel.getLocation();
        // Example: a 100x100 frame whose panel is 92x70 at (4,26) gives width 8, height 30, left
        // inset 4 and top inset 26.
        sStructureWidth  = frameSize.width - panelSize.width;
        sStructureHeight = frameSize.height - panelSize.height;
        sStructureLeftInset  = p.x;
        sStructureTopInset   = p.y;

        // Measure again with a menu bar attached.
       if (PlatformInfo.getPlatform() != 0) {
           // Repeats the measurement with a one-menu AWT MenuBar. When getPlatform() returns 0
           // this is skipped, and the menu height and top inset stay 0. setContentSize and
           // setContentLocation then add nothing for a menu bar.
           MenuBar mb  = new MenuBar();
           mb.add(new Menu("Tmp"));
           frame.setMenuBar(mb);
           frame.setSize(100, 100);
           frame.validate();
           frameSize = frame.getSize();
           panelSize = panel.getSize();
           p = panel.getLocation();
           sStructureMenuHeight = frameSize.height - panelSize.height;
           sStructureMenuTopInset = p.y;
       }

       // If this is AWT thread, dispose immediately.
       if (MWUtils.isAWTEventQueueThread())
           frame.dispose();
       // Otherwise, dispose on the AWT thread.
       else
           QueueEvent.postQueueEvent(new DisposeEvent(frame));

       // Set last, after every inset has been stored.
       sOffsetsCalculated = true;
   }
   
    static class DisposeEvent extends QueueEvent {
        Frame fFrame;
        DisposeEvent(Frame frame) {
            fFrame = frame;
        }
        public void dispatch() {
            fFrame.dispose();
        }
    }

   /**
     * Returns the size taken up by the frame's decorations, without a menu bar.
     */

    public static java.awt.Dimension getStructureSize() {
        if (!sOffsetsCalculated)
            calculateOffsets();
        // A new Dimension each call, so callers may modify it.
        return new Dimension(sStructureWidth, sStructureHeight);
    }
    
    public void setBackgroundType(int backgroundType) {
        if (backgroundType != fBackgroundType) {
            fBackgroundType = backgroundType;
            // The new type is always stored; with the platform background off it takes effect only
            // when setUsePlatformBG(true) is called.
            if (fUsePlatformBG) {
                setBackground(Decorations.getColor(fBackgroundType));
                repaint(5);
            }
        }
    }
    
    public void setUsePlatformBG(boolean use) {
        if (use != fUsePlatformBG) {
            fUsePlatformBG = use;
            if (fUsePlatformBG)
                setBackground(Decorations.getColor(fBackgroundType));
            else
                setBackground(null);
            repaint(5);
        }
    }
    
    public void startDrag(DragItem dragItem) {
        fDragInProgress = true;
        // update() calls setDragVisible on this item whenever a drag is in progress, so it must
        // not be null.
        fCurrentDrag = dragItem;
    }
    
    public void stopDrag() {
        fDragInProgress = false;
        fCurrentDrag = null;
    }
    
    private Component eraseFocusOutline(Graphics g) {
        Component newFocus = getFocusOwner();
        // When focus has left the component outlined last time, the clip is widened over its old
        // focus bounds so painting erases that outline. fFocus then records the current owner.
        if (newFocus != fFocus && fFocus != null) {
            Rectangle bounds = MWUtils.getFocusBounds(fFocus);
            if (bounds != null) {
                Rectangle clip = g.getClipBounds();
                clip = MWUtils.unionRect(clip, bounds, clip);
                g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }
        fFocus = newFocus;
        return newFocus;
    }
    
    private void drawFocusOutline(Graphics g, Component focusOwner) {
        if (focusOwner != null) {
            Rectangle bounds = MWUtils.getFocusBounds(focusOwner);
            if (bounds != null) {
                // The clip is narrowed to the focus bounds and left that way on g. Example: bounds
                // (10,10,50,20) give an outer ring over x 10..59, y 10..29, and an inner ring one
                // pixel in, making a two-pixel outline inside the bounds.
                g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor(Decorations.getColor(4));
                if (PlatformInfo.getAppearance() == 0) {
                    g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1,
                                    bounds.height - 1, 4, 4);
                    g.drawRoundRect(bounds.x + 1, bounds.y + 1,
                                    bounds.width - 3, bounds.height - 3, 4, 4);
                }
                else {
                    g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                    g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 3,
                               bounds.height - 3);
                }
            }
        }
    }

    public void paint(Graphics g) {
        Component focusOwner = eraseFocusOutline(g);
        if (isFrameActive()) {
            if (focusOwner != this) {
                // fUnixFocus keeps the last focus owner other than the frame seen while active.
                // With appearance 2, focus that falls back to the frame is handed back to it.
                fUnixFocus = focusOwner;
                if (focusOwner != null) {
                    // A focus owner two levels below an MWTextView that lacks focus is re-focused
                    // and sent a FOCUS_GAINED whose source is that text view.
                    Component ancestor = focusOwner.getParent();
                    if (ancestor != null)
                        ancestor = ancestor.getParent();
                    if (ancestor != null && ancestor instanceof MWTextView &&
                        !((MWTextView)ancestor).hasFocus()) {
                        // Re-focus a component nested in a text view that
                        // does not have the focus
                        focusOwner.requestFocus();
                        focusOwner.dispatchEvent(new FocusEvent(ancestor, FocusEvent.FOCUS_GAINED));
                    }
                }
            }
            if (PlatformInfo.getAppearance() == 2 && focusOwner == this && fUnixFocus != null)
                fUnixFocus.requestFocus();
        }
        super.paint(g);
        // The outline is skipped for an MWButton whose behavior is 1. Every other focus owner gets
        // one after the frame has painted.
        if (!(focusOwner instanceof MWButton) || ((MWButton) focusOwner).getBehavior() != 1)
            drawFocusOutline(g, focusOwner);
    }

    public void update(Graphics g) {
        // Where possible, redirect the update to a single component
        // that contains the clip area instead of painting the frame.
        Component userForUpdate = null;
        Rectangle clip = null;
        if (!isShowing()) return;

        if (getLayout() instanceof MWBorderLayout) {
            MWBorderLayout layout = (MWBorderLayout) getLayout();
            if (layout.getFloaterCount() > 0) {
                // If floaters are in use, look for a floater containing
                // the clip rectangle.
                clip = g.getClipBounds();
                userForUpdate = layout.getFloaterContainingRect(clip);
                if (userForUpdate != null) {
                    Rectangle bounds = userForUpdate.getBounds();
                    // Moves the clip from frame coordinates into the floater's own coordinates.
                    clip.translate(-bounds.x, -bounds.y);
                }
            }
        }

        if (userForUpdate == null) {
            // Otherwise use the focus owner, or its enclosing scroll panel.
            userForUpdate = getFocusOwner();
            // The frame itself and hidden components are never update targets. The nearest
            // MWScrollPanel between the focus owner and the frame replaces it.
            if (userForUpdate != null && (userForUpdate == this || !userForUpdate.isShowing()))
                userForUpdate = null;

            if (userForUpdate != null) {
                for (Container a = userForUpdate.getParent(); a != null && a != this; a = a.getParent()) {
                    if (a instanceof MWScrollPanel) {
                        userForUpdate = a;
                        break;
                    }
                }
            }

            // Only redirect if the update rectangle lies entirely within
            // the visible area of that component.
            if (userForUpdate != null) {
                if (clip == null)
                    clip = g.getClipBounds();
                // If the clip cannot be mapped, this update paints nothing.
                try {
                    clip = MWUtils.mapFromComponentToComponent(clip, this,
                                                       userForUpdate);
                    Rectangle aperture = calculateAperture(userForUpdate);
                    // Redirect only when the clip, in the target's coordinates, lies wholly inside
                    // its visible aperture; otherwise the whole frame is painted.
                    if (!MWUtils.contains(aperture, clip))
                        userForUpdate = null;
                }
                catch (Exception e) {
                    // Unable to map the clip rectangle; skip this update
                    return;
                }
            }
        }

        if (userForUpdate == null) {
            // The drag image is hidden around a full paint and shown again afterwards.
            if (fDragInProgress)
                fCurrentDrag.setDragVisible(false);
            paint(g);
            if (fDragInProgress)
                fCurrentDrag.setDragVisible(true);
        }
        else {
            // getGraphics gives a new context, disposed below; if it is null nothing is painted.
            // The outline is erased and drawn through the frame's g, while the component paints
            // through ug.
            Graphics ug = userForUpdate.getGraphics();
            if (ug != null) {
                ug.setClip(clip);
                Component focusOwner = eraseFocusOutline(g);
                userForUpdate.update(ug);
                drawFocusOutline(g, focusOwner);
                ug.dispose();
            }
        }
    }

    // Returns the part of the component's bounds that is visible within
    // all of its ancestors, in the component's own coordinates.
    private static Rectangle calculateAperture(Component component) {
        // Example: a 200x100 component whose parent rectangle, in its coordinates, is
        // (0,-30,200,80) gets aperture (0,0,200,50). Ancestors that already cover the aperture
        // leave it unchanged.
        Dimension mySize = component.getSize();
        Rectangle aperture = new Rectangle(0, 0, mySize.width, mySize.height);
        for (Container a = component.getParent(); a != null; a = a.getParent()) {
            Rectangle r = MWUtils.boundsInOtherComponent(a, component);
            if (r.x > aperture.x ||
                r.y > aperture.y ||
                r.x + r.width < aperture.x + aperture.width ||
                r.y + r.height < aperture.y + aperture.height)
                aperture = aperture.intersection(r);
        }
        return aperture;
    }

	/**
	 * Ensures that this <code>MWFrame</code> comes to the front of the
	 * screen and gives it the input focus.
	 *
	 * @see java.awt.Window#toFront
	 */
    public void toFront() {
        if (!PlatformInfo.isMacintosh()) {
            // Off Macintosh a minimized frame is restored first, then raised.
            if (isMinimized())
                setMinimized(false);
            super.toFront();
        } else {
            // On Mac OS, restore a minimized frame through Frame.setState
            // looked up by reflection.
            if (isMinimized()) {
                // Frame.NORMAL and setState(int) are looked up by reflection; on any failure the
                // frame stays minimized.
                try {
                    Class[] params = new Class[1];
                    params[0] = Integer.TYPE;
                    Field normal = Frame.class.getField("NORMAL");
                    Method method = Frame.class.getMethod("setState", params);
                    if (method != null) {
                        Object[] args = new Object[1];
                        args[0] = normal.get(null);
                        method.invoke(this, args);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            } else {
                // On Macintosh a frame that is not minimized is raised only through this queued
                // event. windowDeiconified then calls Frame.toFront and activates the application,
                // provided the frame is visible.
                WindowEvent windowEvent = new WindowEvent(this,
                    WindowEvent.WINDOW_DEICONIFIED);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    windowEvent);
            }

        }
        
    }
    
	/**
	 * Returns TRUE if this <code>MWFrame</code> object is in a minimized state.
	 *
	 * @return TRUE if this <code>MWFrame</code> is minimized, else
	 * FALSE.
	 * @see java.awt.Frame#getState
	 * @see java.awt.Frame#setState
	 */
    public boolean isMinimized() {
        return NativeJava.isMinimized(this);
    }

	/**
	 * Sets whether this <code>MWFrame</code> is minimized.
	 *
	 * @see java.awt.Frame#getState
	 * @see java.awt.Frame#setState
	 */
    public void setMinimized(boolean set) {
        NativeJava.setMinimized(this, set);
    }


	/**
	 * Returns TRUE if this <code>MWFrame</code> object is in a maximized state.
	 *
	 * @return TRUE if this <code>MWFrame</code> is maximized, else
	 * FALSE.
	 * @see java.awt.Frame#getState
	 * @see java.awt.Frame#setState
	 */
    public boolean isMaximized() {
        return NativeJava.isMaximized(this);
    }

	/**
	 * Sets whether this <code>MWFrame</code> is maximized.
	 *
	 * @see java.awt.Frame#getState
	 * @see java.awt.Frame#setState
	 */
    public void setMaximized(boolean set) {
        NativeJava.setMaximized(this, set);
    }
	/**
	 * Returns the restored width/height of this <code>MWFrame</code>.
	 *
	 * @see #setRestoredSize
	 */
    public Dimension getRestoredSize() {
        return NativeJava.getRestoredSize(this);
    }
    
	/**
	 * Sets the restored width/height of this <code>MWFrame</code>.
	 *
	 * @see #getRestoredSize
	 */
    public void setRestoredSize(Dimension dim) {
        NativeJava.setRestoredSize(this, dim);
    }
    
	/**
	 * Sets the restored width/height of this <code>MWFrame</code>.
	 */
    public void setRestoredSize(int width, int height) {
        NativeJava.setRestoredSize(this, width, height);
    }

	/**
	 * Returns the restored left/top of this <code>MWFrame</code>.
	 */
    public Point getRestoredLocation() {
        return NativeJava.getRestoredLocation(this);
    }
    
	/**
	 * Sets the restored left/top of this <code>MWFrame</code>.
	 */
    public void setRestoredLocation(Point p) {
        NativeJava.setRestoredLocation(this, p);
    }
        
	/**
	 * Sets the restored left/top of this <code>MWFrame</code>.
	 */
    public void setRestoredLocation(int left, int top) {
        NativeJava.setRestoredLocation(this, left, top);
    }
    
    public void falsifyBounds(Rectangle falseBounds) {
        fBogusBounds = falseBounds;
    }
    
    public Rectangle getBounds() {
        // The stored rectangle itself is returned, not a copy. Passing null to falsifyBounds
        // restores the real bounds; only getBounds() is overridden here.
        if (fBogusBounds != null)
            return fBogusBounds;
        return super.getBounds();
    }
    
    // The following methods call Frame.getState/setState through reflection
    // and do nothing useful where those methods are not available.
    public int surrogateGetState() {
        // Returns -1 when getState cannot be found or invoked.
        try {
            Method method = Frame.class.getMethod("getState", null);
            return ((Integer)method.invoke(this, null)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }
    
    public void surrogateSetState(int state) {
        try {
            Method method = Frame.class.getMethod("setState", new Class[] { Integer.TYPE });
            Object[] args = new Object[1];
            args[0] = new Integer(state);
            method.invoke(this, args);
        } catch (Exception e) {
        }
    }
}
